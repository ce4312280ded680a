/*
 * GetInstance creates the single instance on its first call and returns that instance afterwards;
 * the constructor and both package-private methods have empty bodies.
 */
package com.galvirix.qmzsmarket.shortcut;

public class ShortcutIconHelper {
    /**
     * 类说明：合成shortcut icon
     */
    private static ShortcutIconHelper sInstance = null;
    public static ShortcutIconHelper GetInstance() {
        if (sInstance == null) {
            sInstance = new ShortcutIconHelper();
        }
        return sInstance;
    }
    private ShortcutIconHelper() {

    }
    void FindOutGamesPakges() {

    }
    void DrawIcon() {

    }
}
