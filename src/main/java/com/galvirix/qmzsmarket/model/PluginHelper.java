/*
 * Holds process-wide static state for plugin code: plugin and host Resources, a Context, a
 * permission flag and a Handler that other classes post UI work to. initPluginHelper sets up the
 * context and flag, starts the local-games refresh thread when one is returned, and creates
 * sMainHandler, so it must be called before code that posts through that handler.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;

import com.galvirix.qmzsmarket.shortcut.RefushLocalGamesThread;

public class PluginHelper {

    private static Resources sResources = null;
    private static Resources sHostResources = null;
    private static Context sContext = null;
    /**
     * After initialisation this is true only below API 23, but setPermission can override it
     * later.
     */
    private static boolean sPermission = false;
    public static Handler sMainHandler = null;

    public PluginHelper() {

    }

    public static void initPluginHelper(Context context) {
        sContext = context;
        // 适配android6.0 只有非6.0才能使用该方法
        sPermission = Build.VERSION.SDK_INT < 23;
        Thread thread = RefushLocalGamesThread.GetAnalyzeThread();
        // No thread is started when the refresh thread getter returns null.
        if(thread != null) {
            thread.start();
        }
        // A Handler built with no arguments binds to the calling thread's Looper, so this must be
        // called on the main thread for posted updates to reach the UI.
        sMainHandler = new Handler();
    }

    public static void setResources(Resources resource) {
        sResources = resource;
    }

    public static Resources getsResources() {
        return sResources;
    }

    public static void setHostResources(Resources resources) {
        sHostResources = resources;
    }

    public static Resources getHostResources() {
        return sHostResources;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static boolean getPermission() {
        return sPermission;
    }

    public static void setPermission(boolean permission) {
        sPermission = permission;
    }
}
