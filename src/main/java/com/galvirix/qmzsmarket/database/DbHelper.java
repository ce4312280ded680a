/*
 * Keeps search history in the qmzs.db file, apart from DataBaseHelper's database, in a table with
 * an autoincrement _id. The constructor creates the table if needed; each method then opens its
 * own connection, does one job, closes it in finally and logs any exception through LogUtil
 * instead of throwing. Reading the list first trims the table to the newest MAX_SEARCH_HISTORYS
 * rows, and adding a text already present only refreshes its date, moving it to the front.
 */
package com.galvirix.qmzsmarket.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvirix.qmzsmarket.Utils.DateUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.model.SearchHistory;

import java.util.ArrayList;
import java.util.Date;

public class DbHelper {
    private Context context;

    private static final String DB_NAME = "qmzs.db";

    private static final String TABLE_SEARCH_HISTORY = "search_history";

    public DbHelper(Context context) {
        this.context = context;
        create();
    }

    private void create() {
        SQLiteDatabase database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH_HISTORY + "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER, " +
                "_date DATETIME, " +
                "_text TEXT, " +
                "extra TEXT" +
                "); ");
        database.close();
    }

    private SQLiteDatabase getDatabase() {
        return context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
    }

    public static final int MAX_SEARCH_HISTORYS = 10;

    public ArrayList<SearchHistory> getSearchHistoryList(int max) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays null if opening or querying throws before any row is read; a query with no rows
        // gives an empty list.
        ArrayList<SearchHistory> list = null;
        String limit = null;

        // A max of 0 or less means no LIMIT; for example max 5 becomes the limit string "5".
        if (max > 0) {
            limit = String.valueOf(max);
        }

        try {
            db = getDatabase();
            // 清理历史记录
            trimSearchHistory(db);

            // The trim just before keeps the table at MAX_SEARCH_HISTORYS rows, so even an
            // unlimited query returns at most that many unless trimming failed. _date holds
            // yyyy-MM-dd HH:mm:ss text, so string order is time order, newest first here.
            cursor = db.query(TABLE_SEARCH_HISTORY, null, null, null, null, null, "_date DESC", limit);
            if (cursor != null) {
                list = new ArrayList<SearchHistory>();

                SearchHistoryBuilder shBuilder = new SearchHistoryBuilder();
                while (cursor.moveToNext()) {
                    list.add(shBuilder.build(cursor));
                }
            }
        } catch (Exception e) {
            LogUtil.logE(context, e.toString(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return list;
    }

    public boolean addToSearchHistory(SearchHistory searchHistory) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();

            ContentValues values = new ContentValues();

            // 如果有历史记录，则修改时间后直接返回，将历史记录移动至前端
            values.put(SearchHistory.COLUMN_DATE, DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // values holds only the date at this point, so the update rewrites just that column on
            // rows with the same text; type, text and extra are added only for the insert that
            // follows when nothing matched.
            int rows = db.update(TABLE_SEARCH_HISTORY, values, "_text = ?",
                    new String[]{searchHistory.mText});

            if (rows != 0) {
                return true;
            }

            values.put(SearchHistory.COLUMN_TYPE, searchHistory.mType);
            values.put(SearchHistory.COLUMN_TEXT, searchHistory.mText);
            values.put(SearchHistory.COLUMN_EXTRA, searchHistory.mExtra);

            long _id = db.insert(TABLE_SEARCH_HISTORY, null, values);
            // db.insert returns -1 when the row could not be written, which leads to false.
            if (_id != -1) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.logE(context, e.toString(), e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    public boolean removeFromSearchHistory(int id) {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            // Returns true only when a row with this id existed and was deleted.
            int rows = db.delete(TABLE_SEARCH_HISTORY, "_id = ?", new String[]{String.valueOf(id)});
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.logE(context, e.toString(), e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    public boolean removeAllFromSearchHistory() {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            // An already empty table gives 0 rows and so false, even though nothing failed.
            int rows = db.delete(TABLE_SEARCH_HISTORY, null, null);
            if (rows > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.logE(context, e.toString(), e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return false;
    }

    private void trimSearchHistory(SQLiteDatabase db) {
        try {
            // Oldest first by date: with 13 rows, needDel is 13 - 10 = 3 and the loop deletes the
            // first three ids, one statement each.
            Cursor cursor = db.query(TABLE_SEARCH_HISTORY, new String[]{"_id"}, null, null, null, null, "_date ASC");
            if (cursor != null) {
                int needDel = cursor.getCount() - MAX_SEARCH_HISTORYS;
                if (needDel > 0) {
                    int idIndex = cursor.getColumnIndexOrThrow("_id");
                    // 从最旧的记录开始删除多出的部分
                    for (; needDel > 0 && cursor.moveToNext(); needDel--) {
                        db.delete(TABLE_SEARCH_HISTORY, "_id = ?",
                                new String[]{cursor.getString(idIndex)});
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // A failed trim is only logged, so getSearchHistoryList still goes on to read.
            LogUtil.logE(context, e.toString(), e);
        }
    }
}
