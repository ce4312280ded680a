/*
 * Persists small game-card settings in one multi-process SharedPreferences file: a first-install
 * flag, the last refresh time in minutes, and a key summarising the games behind the shortcut
 * icon. Int and string values get separate key prefixes. IconKeyBuildBy derives the icon key from
 * installed packages, and the icon getter and setter compare it with or store it under the string
 * key. String access uses PluginHelper's context, so PluginHelper must be initialised first.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.encrypt.info.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class UpdateShareDatas {

    public static final String KEY_CURRENT_SHORTCUT_ICON_VALUE = "CURRENT_SHORTCUT_ICON_VALUE";
    public static final String KEY_LAST_REFRUSHED_TIME = "LAST_REFRUSH_TIME";
    public static final String KEY_IS_FIRST_INSTALL = "FIRST_INSTALL";

    /**
     * For example, "FIRST_INSTALL" is stored as "KEY_GAMES_CARD_INT_FIRST_INSTALL".
     */
    private static final String KEY_INT_PREFIX = "KEY_GAMES_CARD_INT_";

    private static final String KEY_STRING_PREFIX = "KEY_GAMES_CARD_STRING_";

    private static final String SETTINGS_DATA_CONFIG = "GamesCardConfig";

    public static boolean setKeyInstalled(Context context) {
        return SetIntByKey(context, KEY_IS_FIRST_INSTALL, 1);
    }

    public static boolean getKeyFirstInstall(Context context) {
        // When nothing is stored, the default 0 applies, so this returns true until
        // setKeyInstalled has written 1.
        return GetIntByKey(context, KEY_IS_FIRST_INSTALL, 0) == 0;
    }


    public static boolean setKeyLastRefrushedTime(Context context) {
        long lTimeNew = System.currentTimeMillis();
        // Converts milliseconds to whole minutes so the time fits the int preference.
        lTimeNew = lTimeNew / 1000 / 60;
        int nTimeNow = (int) lTimeNew;
        return SetIntByKey(context, KEY_LAST_REFRUSHED_TIME, nTimeNow);
    }

    public static int getKeyLastRefrushedTime(Context context) {
        return GetIntByKey(context, KEY_LAST_REFRUSHED_TIME, 0);
    }

    public static boolean getGamesListShoudbeRefrush(Context context) {
        int ntime = UpdateShareDatas.getKeyLastRefrushedTime(context);
        long lTimeNew = System.currentTimeMillis();
        lTimeNew = lTimeNew / 1000 / 60;
        int nTimeNow = (int) lTimeNew;
        // 720 minutes is 12 hours. With no stored time ntime is 0, so the gap is huge and a
        // refresh is due. The absolute value also triggers when the clock moved back over 12
        // hours.
        return (Math.abs(nTimeNow - ntime) > 720);
    }

    /**
     * IconKeyBuildBy prunes and sorts the caller's list as a side effect of this check.
     */
    public static boolean getIsGamesShortcutIconExsit(
            ArrayList<AppInfo> al) {
        String strValue = UpdateShareDatas.IconKeyBuildBy(
                PluginHelper.getContext(), al);

        // An empty key, from a null list or no installed packages, never matches, so this returns
        // false.
        if ((!TextUtils.isEmpty(strValue))
                && (strValue
                .compareToIgnoreCase(UpdateShareDatas.GetStringByKey(
                        KEY_CURRENT_SHORTCUT_ICON_VALUE, "")) == 0)) {
            return true;
        }

        return false;
    }

    public static boolean setIsGamesShortcutIconExsit(
            ArrayList<AppInfo> al) {
        String strValue = UpdateShareDatas.IconKeyBuildBy(
                PluginHelper.getContext(), al);
        // An empty key is not stored, and false is returned instead.
        if (!TextUtils.isEmpty(strValue)) {
            return UpdateShareDatas.SetStringByKey(
                    KEY_CURRENT_SHORTCUT_ICON_VALUE, strValue);
        }
        return false;
    }

    /**
     * Falls back to the given default when the preferences object is null or the key is absent.
     */
    private synchronized static int GetIntByKey(Context context, String Key,
                                                int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SETTINGS_DATA_CONFIG, Context.MODE_MULTI_PROCESS);

        if (sharedPreferences != null) {
            return sharedPreferences.getInt(KEY_INT_PREFIX + Key, value);
        }
        return value;
    }

    private synchronized static boolean SetIntByKey(Context context,
                                                    String Key, int nvalue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                SETTINGS_DATA_CONFIG, Context.MODE_MULTI_PROCESS);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putInt(KEY_INT_PREFIX + Key, nvalue);
                // commit writes synchronously. True is returned whatever commit reports, as long
                // as an editor existed.
                editor.commit();
                return true;
            }
        }
        return false;
    }

    private synchronized static String GetStringByKey(String Key, String value) {
        SharedPreferences sharedPreferences = PluginHelper.getContext()
                .getSharedPreferences(SETTINGS_DATA_CONFIG,
                        Context.MODE_MULTI_PROCESS);

        if (sharedPreferences != null) {

            return sharedPreferences.getString(KEY_STRING_PREFIX + Key, value);
        }
        return value;
    }

    private synchronized static boolean SetStringByKey(String Key,
                                                       String nvalue) {
        SharedPreferences sharedPreferences = PluginHelper.getContext()
                .getSharedPreferences(SETTINGS_DATA_CONFIG,
                        Context.MODE_MULTI_PROCESS);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(KEY_STRING_PREFIX + Key, nvalue);
                editor.commit();
                return true;
            }
        }
        return false;
    }

    /**
     * Mutates the caller's list: it drops entries with an empty search package name and those not
     * installed, then sorts by package name. It then concatenates name plus versionName for at
     * most the first four. Example: installed "b.x" at "2.0" and "a.x" at "1.1" give
     * "a.x1.1b.x2.0".
     */
    public static String IconKeyBuildBy(Context context,
                                        ArrayList<AppInfo> al) {
        String strResult = "";
        if ((al != null) && (al.size() != 0)) {
            Map<String, String> mapOfNameandVersion = new HashMap<String, String>();

            int i;
            for (i = 0; i < al.size(); i++) {
                if (TextUtils.isEmpty(al.get(i).getSearchPkgName())) {
                    // Stepping back re-examines the element that shifted into slot i after the
                    // removal.
                    al.remove(i);
                    i--;
                }
            }

            PackageManager pm = context.getPackageManager();
            for (i = 0; i < al.size(); i++) {
                try {
                    PackageInfo pi = pm.getPackageInfo(al.get(i).getSearchPkgName(), 0);
                    // A null versionName is appended as the text "null" by the string
                    // concatenation below.
                    mapOfNameandVersion.put(al.get(i).getSearchPkgName(), pi.versionName);
                } catch (PackageManager.NameNotFoundException e) {
                    al.remove(i);
                    i--;
                }
            }

            // Sorting makes the key independent of the order the games arrived in.
            Collections.sort(al, new ComparatorAppInfos());

            strResult = "";
            for (i = 0; (i < al.size()) && (i < 4); i++) {
                strResult += al.get(i).getSearchPkgName()
                        + mapOfNameandVersion.get(al.get(i).getSearchPkgName());
            }
            return strResult;
        }
        return strResult;
    }

    public static final class ComparatorAppInfos implements Comparator<AppInfo> {
        public int compare(AppInfo ai1, AppInfo ai2) {
            // The comparison needs non-null names, which the earlier pruning of empty names
            // provides.
            return ai1.getSearchPkgName().compareTo(ai2.getSearchPkgName());
        }

    }
}
