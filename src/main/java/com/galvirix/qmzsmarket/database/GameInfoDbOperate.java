/*
 * Stores app records in the games table of the shared SQLite database and reads them back. Each
 * write builds a row from an AppInfo: search package name, app name, version, PC-play flag, and
 * the object's toString text in the details column. Reads rebuild AppInfo objects from that
 * details text with AppInfo.toAppInfo and keep only those that pass bCanUse. Each method that
 * opens the database holds DB_LOCK, gets the database from DataBaseHelper and closes it if it is
 * still open before returning, so no open handle outlives a call.
 */
package com.galvirix.qmzsmarket.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.encrypt.info.AppInfo;

import java.util.ArrayList;

/**
 * app数据库操作类
 */

public class GameInfoDbOperate {
	private static final String TABLE_OPERATE = DataBaseHelper.db_table_games;
	// The lock of AppInfosDbOperate: both tables lie in one database that each operation closes.
	private static final Object DB_LOCK = AppInfosDbOperate.DB_LOCK;

	/**
	 * Returns 0 for a null or unusable AppInfo or when no writable database is available;
	 * otherwise returns whatever DatasOperateHelper.insert reports for the single row.
	 */
	public static long insert(AppInfo gi) {
		synchronized (DB_LOCK) {
			if (null == gi || !gi.bCanUse()) {
				return  0;
			}
			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getWritableDatabase();
			if (null == db) {
				return 0;
			}
			ContentValues cv = new ContentValues();
			cv.put(DataBaseHelper.db_games_item_packagename, gi.getSearchPkgName());
			cv.put(DataBaseHelper.db_games_item_appname, gi.getAppName());
			cv.put(DataBaseHelper.db_games_item_packageversion, gi.getVer());
			cv.put(DataBaseHelper.db_games_item_may_pcplay, gi.getGameCanPcPlay());
			// The query methods parse this column back with AppInfo.toAppInfo, so AppInfo.toString
			// and AppInfo.toAppInfo must stay compatible or stored rows stop loading.
			cv.put(DataBaseHelper.db_games_item_detials, gi.toString());

			long insertcount = DatasOperateHelper.insert(db,
					TABLE_OPERATE, cv, false);
			// Closing here means the next operation reopens the database through DataBaseHelper.
			if (db.isOpen()) {
				db.close();
			}

			return insertcount;
		}
	}

	/**
	 * A null or empty list returns 0 before the lock is taken; otherwise one database handle
	 * serves the whole batch and the result is the sum of the per-row insert results.
	 */
	public static long insert(ArrayList<AppInfo> gl) {
		long insertcount = 0;
		if (null == gl || gl.size() <= 0) {
			return insertcount;

		}
		synchronized (DB_LOCK) {

			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getWritableDatabase();
			if (null == db) {
				return 0;
			}

			for (int i = 0; i < gl.size(); i++) {
				AppInfo gi = gl.get(i);

				ContentValues cv = new ContentValues();
				cv.put(DataBaseHelper.db_games_item_packagename, gi.getSearchPkgName());
				cv.put(DataBaseHelper.db_games_item_appname, gi.getAppName());
				cv.put(DataBaseHelper.db_games_item_packageversion, gi.getVer());
				cv.put(DataBaseHelper.db_games_item_may_pcplay, gi.getGameCanPcPlay());
				cv.put(DataBaseHelper.db_games_item_detials, gi.toString());
				insertcount += DatasOperateHelper.insert(db,
						TABLE_OPERATE, cv, false);

			}

			if (db.isOpen()) {
				db.close();
			}
		}
		return insertcount;
	}

	/**
	 * Sums the results of delete(AppInfo) for each element, so null or unusable elements add 0.
	 * The lock is taken once per element, so other operations can run between two deletions of the
	 * batch.
	 */
	public static long delete(ArrayList<AppInfo> ai) {
		if (null == ai || ai.size() <= 0) {
			return 0;
		}
		long deletecount = 0;
		for (int i = 0; i < ai.size(); i++) {
			deletecount += delete(ai.get(i));
		}
		return deletecount;
	}

	/**
	 * Same per-element pattern keyed by package name; null or empty strings add 0.
	 */
	public static long deletebystrings(ArrayList<String> si) {
		if (null == si || si.size() <= 0) {
			return 0;
		}
		long deletecount = 0;
		for (int i = 0; i < si.size(); i++) {
			deletecount += delete(si.get(i));
		}
		return deletecount;
	}

	/**
	 * Deletes by getSearchPkgName, the same value that insert writes to the package name column,
	 * so a record is removed by the key it was stored under.
	 */
	public static long delete(AppInfo gi) {
		if (null == gi || !gi.bCanUse()){
			return 0;

		}
		return delete(gi.getSearchPkgName());
	}

	/**
	 * The argument is checked inside the lock, and the count comes straight from
	 * DatasOperateHelper.delete.
	 */
	public static long delete(String packagename) {
		synchronized (DB_LOCK) {
			if (null == packagename || TextUtils.isEmpty(packagename)) {
				return 0;
			}

			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getWritableDatabase();
			if (null == db) {
				return 0;
			}

			long deletecount = DatasOperateHelper.delete(db,
					TABLE_OPERATE, packagename);
			if (db.isOpen()) {
				db.close();
			}

			return deletecount;
		}
	}

	/**
	 * packagename is handed to DatasOperateHelper.update to pick the target, while all five new
	 * column values come from gi, including the package name column. For example, update("a", gi)
	 * where gi's search name is "b" rewrites the package name column of the targeted row to "b".
	 * Returns 0 on bad input or no database.
	 */
	public static long update(String packagename, AppInfo gi) {
		synchronized (DB_LOCK) {
			if (null == packagename || TextUtils.isEmpty(packagename)
					|| (null == gi || !gi.bCanUse())) {
				return 0;
			}

			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getWritableDatabase();
			if (null == db) {
				return 0;
			}

			ContentValues cv = new ContentValues();
			cv.put(DataBaseHelper.db_games_item_packagename, gi.getSearchPkgName());
			cv.put(DataBaseHelper.db_games_item_appname, gi.getAppName());
			cv.put(DataBaseHelper.db_games_item_packageversion, gi.getVer());
			cv.put(DataBaseHelper.db_games_item_may_pcplay, gi.getGameCanPcPlay());
			cv.put(DataBaseHelper.db_games_item_detials, gi.toString());

			long upcount = DatasOperateHelper.update(db,
					TABLE_OPERATE, packagename, cv);
			if (db.isOpen()) {
				db.close();
			}
			return upcount;
		}
	}

	public static boolean isexist(SQLiteDatabase sqlDatabase, String strTable,
								  String packagename) {
		return false;
	}

	/**
	 * Returns null for a null or empty package name or when no database is available. Otherwise it
	 * returns a list, which can be empty when no row parses into a usable AppInfo.
	 */
	public static ArrayList<AppInfo> query(String packagename) {
		if (null == packagename || TextUtils.isEmpty(packagename)) {
			return null;
		}

		synchronized (DB_LOCK) {
			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getWritableDatabase();
			if (null == db) {
				return null;
			}

			ArrayList<AppInfo> al = new ArrayList<AppInfo>();
			Cursor cr = DatasOperateHelper.query(db, TABLE_OPERATE,
					packagename);
			if (null != cr) {
				while (cr.moveToNext()) {
					AppInfo ai = null;
					String strdetials = "";
					int nIndex = -1;
					// getColumnIndex yields -1 when the cursor lacks the details column; ai then
					// stays null and the row is skipped.
					nIndex = cr.getColumnIndex(DataBaseHelper.db_games_item_detials);
					if (-1 != nIndex) {
						strdetials = cr.getString(nIndex);
						ai = AppInfo.toAppInfo(strdetials);
					}
					if (null != ai && ai.bCanUse()) {
						al.add(ai);
					}
				}
				// The cursor is closed before the database that produced it is closed.
				cr.close();
			}

			if (db.isOpen()) {
				db.close();
			}

			return al;
		}
	}

	/**
	 * Same row parsing and bCanUse filtering as query, but over every row of the table and with a
	 * readable database.
	 */
	public static ArrayList<AppInfo> queryall() {
		synchronized (DB_LOCK) {
			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getReadableDatabase();
			if (null == db) {
				return null;
			}

			ArrayList<AppInfo> al = new ArrayList<AppInfo>();
			Cursor cr = DatasOperateHelper.queryall(db, TABLE_OPERATE);
			if (null != cr) {
				while (cr.moveToNext()) {
					AppInfo ai = null;
					int nIndex = -1;
					nIndex = cr.getColumnIndex(DataBaseHelper.db_games_item_detials);
					if ( -1 != nIndex) {
						String strdetials = cr.getString(nIndex);
						ai = AppInfo.toAppInfo(strdetials);
					}
					if (null != ai && ai.bCanUse()) {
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

	/**
	 * Reads only the package name column. Values for which TextUtils.isEmpty is true, null
	 * included, are left out, so the list holds only non-empty names.
	 */
	public static ArrayList<String> queryall_pkgname() {
		synchronized (DB_LOCK) {
			SQLiteDatabase db = DataBaseHelper.GetInstance()
					.getReadableDatabase();
			if (null == db) {
				return null;
			}

			ArrayList<String> al = new ArrayList<String>();
			Cursor cr = DatasOperateHelper.queryall(db, TABLE_OPERATE);
			if (null != cr) {
				while (cr.moveToNext()) {
					String pkgname = "";
					int nIndex = -1;
					nIndex = cr.getColumnIndex(DataBaseHelper.db_games_item_packagename);
					if (-1 != nIndex) {
						pkgname = cr.getString(nIndex);
					}
					if (!TextUtils.isEmpty(pkgname)) {
						al.add(pkgname);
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
