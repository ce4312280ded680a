/*
 * Runs the SQL behind the package-keyed tables: insert-or-update, delete, update, an existence
 * check and queries, each filtering on the item_packagename column of whatever table is passed.
 * The caller opens the connection; delete closes it after deleting, insert closes it after a plain
 * insert when bnoNext is true, and the other methods leave it open. Null or empty arguments make a
 * method return 0, false or null without running SQL. Query methods return a cursor the caller
 * must close.
 */
package com.galvirix.qmzsmarket.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public class DatasOperateHelper {
    public static long insert(SQLiteDatabase db, String strTable, ContentValues cValue) {
        return insert(db, strTable, cValue, true);
    }

    public static long insert(SQLiteDatabase db, String strTable, ContentValues cValue, boolean bnoNext) {
        long result = 0;
        if (db != null && cValue != null && !TextUtils.isEmpty(strTable)) {
            // The package name is read from the values; if it is absent or empty, isexist reports
            // false and a new row is inserted.
            String strpkgname = cValue.getAsString(DataBaseHelper.db_apps_item_packagename);
            //已有项目，更新操作
            if (isexist(db, strTable, strpkgname)) {
                // Returns the count of rows updated here, whereas the insert branch returns the
                // new row id.
                result = update(db, strTable, strpkgname, cValue);
            } else {
                //执行插入操作
                result = db.insert(strTable, null, cValue);
                // Only the insert branch closes the connection; after an update it stays open, so
                // callers close it themselves.
                if (bnoNext) {
                    db.close();
                }
            }
        }
        return result;
    }

    public static long delete(SQLiteDatabase db, String strTable, String packagename) {
        long result = 0;
        if (db != null && !TextUtils.isEmpty(strTable) && !TextUtils.isEmpty(packagename)) {
            // Every row with this package name is removed, and the return value is that count.
            String whereClause = DataBaseHelper.db_apps_item_packagename + "=?";
            String[] whereArgs = {packagename};
            result = db.delete(strTable, whereClause, whereArgs);
            db.close();
        }
        return result;
    }

    public static long update(SQLiteDatabase db, String strTable, String packagename, ContentValues cValue) {
        long result = 0;
        if (db != null && !TextUtils.isEmpty(strTable) && !TextUtils.isEmpty(packagename) && cValue != null) {
            String whereClause = DataBaseHelper.db_apps_item_packagename + "=?";
            String[] whereArgs = {packagename};
            // All rows with this package name get the new values; the result is how many changed.
            result = db.update(strTable, cValue, whereClause, whereArgs);
        }
        return result;
    }

    public static boolean isexist(SQLiteDatabase db, String strTable, String packagename) {
        if (db == null) {
            return false;
        } else if (TextUtils.isEmpty(strTable)) {
            return false;
        } else if (TextUtils.isEmpty(packagename)) {
            return false;
        } else {
            //数据库查找
            String selection = DataBaseHelper.db_apps_item_packagename + "=?";
            String[] selectionArgs = {packagename};
            Cursor cursor = db.query(strTable, null, selection, selectionArgs, null, null, null);
            // The cursor is used only for its row count and is closed before returning.
            boolean exist = !((cursor == null) || (cursor.getCount() <= 0));
            if (cursor != null) {
                cursor.close();
            }
            return exist;
        }
    }

    public static Cursor query(SQLiteDatabase db, String strTable, String packagename) {
        if (db == null) {
            return null;
        } else if (TextUtils.isEmpty(strTable)) {
            return null;
        } else if (TextUtils.isEmpty(packagename)) {
            return null;
        } else {
            //数据库查找
            Cursor cursor = null;
            String selection = DataBaseHelper.db_apps_item_packagename + "=?";
            String[] selectionArgs = {packagename};
            cursor = db.query(strTable, null, selection, selectionArgs, null, null, null);
            // A zero-row cursor is closed and returned as null. Callers therefore see no difference
            // between no matches and invalid arguments.
            if (cursor != null && cursor.getCount() <= 0) {
                cursor.close();
                cursor = null;
            }
            return cursor;
        }
    }

    public static Cursor queryall(SQLiteDatabase db, String strTable) {
        return queryall(db, strTable, null);
    }

    /**
     * A null or empty column selects every column; otherwise only that one column is read. Zero
     * rows give null, as in query, so callers must close only a non-null cursor.
     */
    public static Cursor queryall(SQLiteDatabase db, String strTable, String column) {
        if (db == null) {
            return null;
        } else if (TextUtils.isEmpty(strTable)) {
            return null;
        }
        {
            //数据库查找
            Cursor cursor = null;
            String[] columns = null;
            if (!TextUtils.isEmpty(column)) {
                columns = new String[]{column};
            }
            cursor = db.query(strTable, columns, null, null, null, null, null);
            if (cursor != null && cursor.getCount() <= 0) {
                cursor.close();
                cursor = null;
            }
            return cursor;
        }
    }
}
