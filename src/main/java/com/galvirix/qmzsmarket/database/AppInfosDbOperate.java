/*
 * Stores and reads app records (package name, app name, version) in the app table of the
 * DataBaseHelper database. Every method that touches the database takes DB_LOCK, opens a
 * connection from the DataBaseHelper singleton, maps App_Info fields to columns through
 * ContentValues and hands the SQL to DatasOperateHelper. It then closes the connection if the
 * helper has not already closed it. Reads turn each cursor row back into an App_Info and keep only
 * rows that pass bCanUse. Rows are matched by package name, and insert updates the existing row
 * for a package instead of adding a second one.
 */
package com.galvirix.qmzsmarket.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

//TODO:封装应用数据的操作
public class AppInfosDbOperate {
    /**
     * Every method in this class and in GameInfoDbOperate holds this lock while it opens, uses and
     * closes the shared database.
     */
    static final Object DB_LOCK = new Object();
    private static final String TABLE_OPERATE = DataBaseHelper.db_table_apps;

    /**
     * Returns the helper's result: the new row id when no row has this package name, or the number
     * of rows rewritten when one does. Returns 0 for a null or unusable record or when no database
     * is available.
     */
    public static long insert(App_Info ai) {
        long result = 0L;
        synchronized (DB_LOCK) {
            if (ai != null && ai.bCanUse()) {
                SQLiteDatabase db = DataBaseHelper.GetInstance().getWritableDatabase();
                if (db != null) {
                    ContentValues cv = new ContentValues();
                    cv.put(DataBaseHelper.db_apps_item_packagename, ai.m_AppsPacakgeName);
                    cv.put(DataBaseHelper.db_apps_item_appname, ai.m_AppsName);
                    cv.put(DataBaseHelper.db_apps_item_packageversion, ai.m_AppsPacakgeVersion);
                    result = DatasOperateHelper.insert(db, TABLE_OPERATE, cv);
                    // The helper closes the connection itself after a plain insert but not after
                    // an update, so this check closes it only when it is still open.
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Takes the lock only for a non-null, non-empty list; otherwise returns 0 without touching the
     * database. Each element goes through the same insert-or-update path as the single-record
     * insert, and the helper results are added together.
     */
    public static long insert(ArrayList<App_Info> al) {
        long insertcount = 0L;
        if (al != null && al.size() > 0) {
            synchronized (DB_LOCK) {
                SQLiteDatabase db = DataBaseHelper.GetInstance().getWritableDatabase();
                if (db != null) {
                    for (int i = 0; i < al.size(); i++) {
                        final App_Info ai = al.get(i);
                        ContentValues cv = new ContentValues();
                        cv.put(DataBaseHelper.db_apps_item_packagename, ai.m_AppsPacakgeName);
                        cv.put(DataBaseHelper.db_apps_item_appname, ai.m_AppsName);
                        cv.put(DataBaseHelper.db_apps_item_packageversion, ai.m_AppsPacakgeVersion);
                        // Passing false keeps the connection open after each plain insert so the
                        // loop can reuse it; it is closed once after the loop.
                        insertcount = insertcount + DatasOperateHelper.insert(db, TABLE_OPERATE, cv, false);
                    }
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
        return insertcount;
    }

    /**
     * A record that is usable only through its app name has an empty package name, so the
     * delegated call deletes nothing and returns 0.
     */
    public static long delete(App_Info ai) {
        if (ai != null && ai.bCanUse()) {
            return delete(ai.m_AppsPacakgeName);
        } else {
            return 0;
        }
    }

    public static long delete(String packagename) {
        long result = 0L;
        synchronized (DB_LOCK) {
            if (packagename != null && !TextUtils.isEmpty(packagename)) {
                SQLiteDatabase db = DataBaseHelper.GetInstance().getWritableDatabase();
                if (db != null) {
                    result = DatasOperateHelper.delete(db, TABLE_OPERATE, packagename);
                    // DatasOperateHelper.delete closes the connection after deleting, so this
                    // check normally finds it already closed; the result is the number of rows
                    // removed for that package.
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
            return result;
        }
    }

    /**
     * Rows are matched by the packagename argument, and every column, package name included, is
     * rewritten from ai, so a different package name in ai renames the matching rows. Returns the
     * number of rows changed, or 0 when a check fails.
     */
    public static long update(String packagename, App_Info ai) {
        long result = 0L;
        synchronized (DB_LOCK) {
            if (packagename != null && !TextUtils.isEmpty(packagename) && ai != null && ai.bCanUse()) {
                SQLiteDatabase db = DataBaseHelper.GetInstance().getWritableDatabase();
                if (db != null) {
                    ContentValues cv = new ContentValues();
                    cv.put(DataBaseHelper.db_apps_item_packagename, ai.m_AppsPacakgeName);
                    cv.put(DataBaseHelper.db_apps_item_appname, ai.m_AppsName);
                    cv.put(DataBaseHelper.db_apps_item_packageversion, ai.m_AppsPacakgeVersion);
                    result = DatasOperateHelper.update(db, TABLE_OPERATE, packagename, cv);
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
            return result;
        }
    }

    public static boolean isexist(SQLiteDatabase db, String strTable, String packagename) {
        return false;
    }

    /**
     * Runs under DB_LOCK. Returns null for an empty packagename or a missing database. Returns
     * an empty list when nothing matches, because the helper gives a null cursor for zero rows.
     */
    public static ArrayList<App_Info> query(String packagename) {
        ArrayList<App_Info> al = null;
        synchronized (DB_LOCK) {
            if (packagename != null && !TextUtils.isEmpty(packagename)) {
                SQLiteDatabase db = DataBaseHelper.GetInstance().getWritableDatabase();
                if (db != null) {
                    al = new ArrayList<>();
                    final Cursor cr = DatasOperateHelper.query(db, TABLE_OPERATE, packagename);
                    if (cr != null) {
                        while (cr.moveToNext()) {
                            App_Info ai = new App_Info();
                            // A column missing from the cursor leaves the field at its default
                            // empty string.
                            int nIndex = -1;
                            nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_packagename);
                            if (nIndex != -1) {
                                ai.m_AppsPacakgeName = cr.getString(nIndex);
                            }
                            nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_appname);
                            if (nIndex != -1) {
                                ai.m_AppsName = cr.getString(nIndex);
                            }
                            nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_packageversion);
                            if (nIndex != -1) {
                                ai.m_AppsPacakgeVersion = cr.getString(nIndex);
                            }

                            // Rows whose package name and app name are both empty are dropped
                            // rather than returned.
                            if (ai.bCanUse()) {
                                al.add(ai);
                            }
                        }
                        cr.close();
                    }
                    if (db.isOpen()) {
                        db.close();
                    }
                }
            }
        }
        return al;
    }

    /**
     * Unlike query, this reads through getReadableDatabase and returns null only when no database
     * is available; an empty table gives an empty list because the helper returns a null cursor
     * for zero rows.
     */
    public static ArrayList<App_Info> queryall() {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = DataBaseHelper.GetInstance().getReadableDatabase();
            if (db == null) {
                return null;
            } else {
                ArrayList<App_Info> al = new ArrayList<>();
                final Cursor cr = DatasOperateHelper.queryall(db, TABLE_OPERATE);
                if (cr != null) {
                    while (cr.moveToNext()) {
                        App_Info ai = new App_Info();
                        int nIndex = -1;
                        nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_packagename);
                        if (nIndex != -1) {
                            ai.m_AppsPacakgeName = cr.getString(nIndex);
                        }
                        nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_appname);
                        if (nIndex != -1) {
                            ai.m_AppsName = cr.getString(nIndex);
                        }
                        nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_packageversion);
                        if (nIndex != -1) {
                            ai.m_AppsPacakgeVersion = cr.getString(nIndex);
                        }

                        if (ai.bCanUse()) {
                            al.add(ai);
                        }
                    }
                    cr.close();
                }
                if (db.isOpen()) {
                    db.close();
                }
                return al;
            }
        }
    }

    public static HashMap<String, App_Info> queryallmap() {
        synchronized (DB_LOCK) {
            SQLiteDatabase db = DataBaseHelper.GetInstance().getReadableDatabase();
            if (db == null) {
                return null;
            } else {
                HashMap<String, App_Info> map = new HashMap<>();
                final Cursor cr = DatasOperateHelper.queryall(db, TABLE_OPERATE);
                if (cr != null) {
                    while (cr.moveToNext()) {
                        App_Info ai = new App_Info();
                        int nIndex = -1;
                        nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_packagename);
                        if (nIndex != -1) {
                            ai.m_AppsPacakgeName = cr.getString(nIndex);
                        }
                        nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_appname);
                        if (nIndex != -1) {
                            ai.m_AppsName = cr.getString(nIndex);
                        }
                        nIndex = cr.getColumnIndex(DataBaseHelper.db_apps_item_packageversion);
                        if (nIndex != -1) {
                            ai.m_AppsPacakgeVersion = cr.getString(nIndex);
                        }

                        if (ai.bCanUse()) {
                            // Rows sharing a package name collapse into one map entry, and the row
                            // read last wins.
                            map.put(ai.m_AppsPacakgeName, ai);
                        }
                    }
                    cr.close();
                }
                if (db.isOpen()) {
                    db.close();
                }
                return map;
            }
        }
    }
}
