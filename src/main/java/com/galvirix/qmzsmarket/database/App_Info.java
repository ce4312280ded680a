/*
 * Holds one app record of package name, app name and package version, each starting empty.
 */
package com.galvirix.qmzsmarket.database;

import android.text.TextUtils;

//TODO:存放:包名、包名对应的应用名、包名版本
public class App_Info {
    public App_Info() {
    }

    public App_Info(String strPackagename, String AppName, String appVersion) {
        m_AppsPacakgeName = strPackagename;
        m_AppsName = AppName;
        m_AppsPacakgeVersion = appVersion;
    }

    //应用包名
    public String m_AppsPacakgeName = "";
    //应用包名的版本
    public String m_AppsPacakgeVersion = "";
    //应用名称
    public String m_AppsName = "";

    /**
     * Usable when package name or app name is non-empty; version is ignored.
     */
    public boolean bCanUse() {
        return (!TextUtils.isEmpty(m_AppsPacakgeName) || !TextUtils.isEmpty(m_AppsName));
    }
}
