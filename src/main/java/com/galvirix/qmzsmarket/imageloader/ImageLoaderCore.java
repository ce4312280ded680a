/*
 * Shared string and directory checks used when the disk cache and the downloader initialise.
 */
package com.galvirix.qmzsmarket.imageloader;

import java.io.File;

public class ImageLoaderCore {
    private static String m_szCacheRootDir;

    //===============================
    public static boolean IsEmptyString(String str) {
        return (str == null || str.length() <= 0);
    }
    //===============================
    public static boolean CheckAndPrepairDir(String szDir) {
        // Returns true only if the path ends up as a directory. mkdir creates only the last level,
        // so the parent must already exist, which is why both Init methods create the root first.
        if (szDir == null || szDir.length() <= 0) {
            return false;
        }
        File file = new File(szDir);
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return file.mkdir();
        }
        if (file.isFile()) {
            // a plain file occupies the path: replace it with a directory
            if (file.delete()) {
                return file.mkdir();
            }
            return false;
        }
        return true;
    }
    //===============================
    public String GetCacheRootDir() {
        return m_szCacheRootDir;
    }
    //===============================
}
