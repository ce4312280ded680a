/*
 * Remembers signed-in accounts in two SQLite databases opened through DBHelper. The private one
 * has a history table holding id, qt token, status and last login time. The public one is opened
 * only when external storage was mounted at init, and its game table lists accounts per game id.
 * All reads and writes go through the private query, update, delete and insert helpers, which give
 * null or 0 when the chosen database is not open, so public steps are skipped without error when
 * it is missing. saveAccount upserts the private row and mirrors or removes the public row
 * according to status; the load methods read newest first, fall back to the public table, and need
 * init to have run.
 */
package com.galvirix.qmzsmarket.account.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Environment;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.encrypt.Protocol;

import java.util.ArrayList;
import java.util.List;

public class DBCenter {

	/**
	 * Upper bound on the list loadAccount returns, counting rows from both databases together.
	 */
	public final static int MAX_ACCOUNT_COUNT = 10;

	// 单态对象
	private static DBCenter _instance = null;

	/**
	 * Needed by Protocol.getGameId, whose value keys the rows of the public table.
	 */
	private Context mContext;

	private DBHelper mHpPrivate;
	/**
	 * Stays null when external storage was not mounted at init; every helper then treats the
	 * public database as absent.
	 */
	private DBHelper mHpPublic;

	/**
	 * Creates the instance on the first call; init must then be called to open the databases.
	 */
	public static DBCenter getInstance() {

		if (_instance == null)
			_instance = new DBCenter();
		return _instance;
	}

	public void init(Context context) {

		mContext = context;
		mHpPrivate = new DBHelper(context, DBCommonDef.DATABASE_TYPE_PRIVATE);
		// Storage state is checked only here, so storage mounted later is not used until init runs
		// again.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			mHpPublic = new DBHelper(context, DBCommonDef.DATABASE_TYPE_PUBLIC);
	}

	/*
	 * 加载自动登录账号
	 */
	public AccountInfo loadAutoAccount() {

		// Newest first, so when several rows carry status AUTO the most recently logged-in one is
		// returned.
		String sortOrder = DBCommonDef.KEY_LAST_LOGIN_TIME + " DESC";
		Cursor cursor = query(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, new String[] { "*" },
				DBCommonDef.KEY_STATUS + "=?", new String[] { Integer.toString(DBCommonDef.ACCOUNT_STATUS_AUTO) },
				sortOrder);

		AccountInfo accountInfo = null;
		// Only the first row is read; if there is no AUTO row or the id is empty, the result is
		// null.
		if (cursor != null && cursor.moveToFirst()) {

			String qmId = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_ACCOUNT));
			String qt = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_QT));
			int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.KEY_STATUS));
			long time = cursor.getLong(cursor.getColumnIndex(DBCommonDef.KEY_LAST_LOGIN_TIME));

			if (!TextUtils.isEmpty(qmId))
				accountInfo = new AccountInfo(qmId, qt, status, time);
			cursor.close();
		}

		return accountInfo;
	}

	/*
	 * 加载默认账号
	 */
	public AccountInfo loadDefaultAccount() {

		// The result is the most recent private account of any status, or failing that the most
		// recent public row for any game.
		AccountInfo accountInfo = null;

		String sortOrder = DBCommonDef.KEY_LAST_LOGIN_TIME + " DESC";
		Cursor cursor = query(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, new String[] { "*" },
				null, null, sortOrder);

		if (cursor != null && cursor.moveToFirst()) {

			String qmId = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_ACCOUNT));
			String qt = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_QT));
			int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.KEY_STATUS));
			long time = cursor.getLong(cursor.getColumnIndex(DBCommonDef.KEY_LAST_LOGIN_TIME));

			if (!TextUtils.isEmpty(qmId))
				accountInfo = new AccountInfo(qmId, qt, status, time);
			cursor.close();
		}

		// The public table is consulted only when the private one gave nothing usable, which
		// includes a first row with an empty id.
		if (accountInfo == null) {

			sortOrder = DBCommonDef.KEY_LAST_LOGIN_TIME + " DESC";
			cursor = query(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, new String[] { "*" }, null,
					null, sortOrder);

			if (cursor != null && cursor.moveToFirst()) {

				String qmId = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_ACCOUNT));
				String qt = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_QT));
				// The shared row holds no token, so only the id is offered.
				int status = DBCommonDef.ACCOUNT_STATUS_UNUSED;
				long time = cursor.getLong(cursor.getColumnIndex(DBCommonDef.KEY_LAST_LOGIN_TIME));

				if (!TextUtils.isEmpty(qmId))
					accountInfo = new AccountInfo(qmId, qt, status, time);
				cursor.close();
			}
		}

		return accountInfo;
	}

	/**
	 * Builds up to MAX_ACCOUNT_COUNT accounts: private rows newest first, then public rows whose
	 * id is not yet listed.
	 */
	public List<AccountInfo> loadAccount() {

		ArrayList<AccountInfo> infoList = new ArrayList<AccountInfo>();

		String sortOrder = DBCommonDef.KEY_LAST_LOGIN_TIME + " DESC";
		Cursor cursor = query(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, new String[] { "*" },
				null, null, sortOrder);

		if (cursor != null && cursor.moveToFirst()) {

			while (true) {

				String qmId = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_ACCOUNT));
				String qt = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_QT));
				int status = cursor.getInt(cursor.getColumnIndex(DBCommonDef.KEY_STATUS));
				long time = cursor.getLong(cursor.getColumnIndex(DBCommonDef.KEY_LAST_LOGIN_TIME));

				if (!TextUtils.isEmpty(qmId))
					infoList.add(new AccountInfo(qmId, qt, status, time));

				// The size test follows the add, so at most 10 rows are kept; with 12 private rows
				// the loop stops after the tenth and the public table is not read.
				if (!cursor.moveToNext() || infoList.size() >= MAX_ACCOUNT_COUNT)
					break;
			}
			cursor.close();
		}

		// Public rows only fill the places left; with 7 private accounts, at most 3 public ones
		// are added.
		if (infoList.size() < MAX_ACCOUNT_COUNT) {

			sortOrder = DBCommonDef.KEY_LAST_LOGIN_TIME + " DESC";
			cursor = query(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, new String[] { "*" }, null,
					null, sortOrder);

			if (cursor != null && cursor.moveToFirst()) {

				do {

					String qmId = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_ACCOUNT));
					String qt = cursor.getString(cursor.getColumnIndex(DBCommonDef.KEY_QT));
					// Public rows have no status column, so they are listed as USED.
					int status = DBCommonDef.ACCOUNT_STATUS_USED;
					long time = cursor.getLong(cursor.getColumnIndex(DBCommonDef.KEY_LAST_LOGIN_TIME));

					// One account may have rows for several game ids, and it may already be in the
					// private list; the id check keeps each account only once.
					if (!accountAlreadyExist(infoList, qmId))
						infoList.add(new AccountInfo(qmId, qt, status, time));
				} while (cursor.moveToNext() && infoList.size() < MAX_ACCOUNT_COUNT);

				cursor.close();
			}
		}
		return infoList;
	}

	/*
	 * 保存登陆账号
	 */
	public boolean saveAccount(AccountInfo accountInfo) {

		// An empty id writes nothing and returns false; any other call returns true, even when a
		// database was not open.
		if (TextUtils.isEmpty(accountInfo.getQmId()))
			return false;

		ContentValues cv = new ContentValues();
		cv.put(DBCommonDef.KEY_ACCOUNT, accountInfo.getQmId());
		cv.put(DBCommonDef.KEY_QT, accountInfo.getQt());
		cv.put(DBCommonDef.KEY_STATUS, accountInfo.getStatus());
		cv.put(DBCommonDef.KEY_LAST_LOGIN_TIME, accountInfo.getLastLoginTime());
		cv.put(DBCommonDef.KEY_EXTRA, "");

		// Querying first and then updating or inserting makes an upsert keyed on account, the
		// history table's primary key.
		Cursor cursor = query(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, new String[] { "*" },
				DBCommonDef.KEY_ACCOUNT + "=?", new String[] { accountInfo.getQmId() }, null);
		if (cursor != null && cursor.moveToFirst()) {

			update(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, cv, DBCommonDef.KEY_ACCOUNT
					+ "=?", new String[] { accountInfo.getQmId() });
			cursor.close();
		} else {
			if (cursor != null)
				cursor.close();
			insert(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, cv);
		}

		// AUTO and USED accounts are mirrored into the public row for this game id; UNUSED removes
		// that row; any other status touches only the private table.
		if (accountInfo.getStatus() == DBCommonDef.ACCOUNT_STATUS_AUTO
				|| accountInfo.getStatus() == DBCommonDef.ACCOUNT_STATUS_USED) {

			// The public database lies on shared storage: it lists the account, its token stays private.
			cv = new ContentValues();
			cv.put(DBCommonDef.KEY_ACCOUNT, accountInfo.getQmId());
			cv.put(DBCommonDef.KEY_QT, "");
			cv.put(DBCommonDef.KEY_GAME_ID, Protocol.getGameId(mContext));
			cv.put(DBCommonDef.KEY_LAST_LOGIN_TIME, accountInfo.getLastLoginTime());
			cv.put(DBCommonDef.KEY_EXTRA, "");

			cursor = query(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, new String[] { "*" },
					DBCommonDef.KEY_ACCOUNT + "=? and " + DBCommonDef.KEY_GAME_ID + "=?", new String[] {
							accountInfo.getQmId(), Protocol.getGameId(mContext) }, null);

			// Same upsert pattern, keyed on account plus game id, because the game table itself
			// has no key.
			if (cursor != null && cursor.moveToFirst()) {

				update(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, cv, DBCommonDef.KEY_ACCOUNT
						+ "=? and " + DBCommonDef.KEY_GAME_ID + "=?", new String[] { accountInfo.getQmId(),
						Protocol.getGameId(mContext) });
				cursor.close();
			} else {
				if (cursor != null)
					cursor.close();
				insert(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, cv);
			}
		}

		else if (accountInfo.getStatus() == DBCommonDef.ACCOUNT_STATUS_UNUSED)
			delete(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, DBCommonDef.KEY_ACCOUNT + "=? and "
					+ DBCommonDef.KEY_GAME_ID + "=?", new String[] { accountInfo.getQmId(),
					Protocol.getGameId(mContext) });
		return true;
	}

	/**
	 * Deletes the private row and this game's public row; the result reflects only the private
	 * delete, so an id present only in the public table yields false even though its row is
	 * removed.
	 */
	public boolean removeAccount(String qmId) {

		if (TextUtils.isEmpty(qmId))
			return false;

		int result = delete(DBCommonDef.DATABASE_TYPE_PRIVATE, DBCommonDef.TABLE_QMID_HISTORY, DBCommonDef.KEY_ACCOUNT
				+ "=?", new String[] { qmId });
		delete(DBCommonDef.DATABASE_TYPE_PUBLIC, DBCommonDef.TABLE_QMID_GAME, DBCommonDef.KEY_ACCOUNT + "=? and "
				+ DBCommonDef.KEY_GAME_ID + "=?", new String[] { qmId, Protocol.getGameId(mContext) });
		return result != 0 ? true : false;
	}

	/**
	 * Linear scan comparing each stored id with equals.
	 */
	private boolean accountAlreadyExist(List<AccountInfo> infoList, String qmId) {

		for (AccountInfo info : infoList)
			if (info.getQmId().equals(qmId))
				return true;
		return false;
	}

	/**
	 * Returns null when the requested database is not open; every caller checks the cursor for
	 * null before using it.
	 */
	private Cursor query(int dbType, String tableName, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);
		SQLiteDatabase db = null;
		if (dbType == DBCommonDef.DATABASE_TYPE_PRIVATE && mHpPrivate != null)
			db = mHpPrivate.getReadableDatabase();
		else if (dbType == DBCommonDef.DATABASE_TYPE_PUBLIC && mHpPublic != null)
			db = mHpPublic.getReadableDatabase();
		if (db != null) {

			return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		} else
			return null;
	}

	/**
	 * Returns the count of affected rows, or 0 when the database is not open.
	 */
	private int update(int dbType, String tableName, ContentValues cv, String selection, String[] selectionArgs) {

		SQLiteDatabase db = null;
		if (dbType == DBCommonDef.DATABASE_TYPE_PRIVATE && mHpPrivate != null)
			db = mHpPrivate.getWritableDatabase();
		else if (dbType == DBCommonDef.DATABASE_TYPE_PUBLIC && mHpPublic != null)
			db = mHpPublic.getWritableDatabase();
		if (db != null) {

			return db.update(tableName, cv, selection, selectionArgs);
		} else
			return 0;
	}

	/**
	 * Returns the count of deleted rows, or 0 when the database is not open.
	 */
	private int delete(int dbType, String tableName, String selection, String[] selectionArgs) {

		SQLiteDatabase db = null;
		if (dbType == DBCommonDef.DATABASE_TYPE_PRIVATE && mHpPrivate != null)
			db = mHpPrivate.getWritableDatabase();
		else if (dbType == DBCommonDef.DATABASE_TYPE_PUBLIC && mHpPublic != null)
			db = mHpPublic.getWritableDatabase();
		if (db != null) {

			return db.delete(tableName, selection, selectionArgs);
		} else
			return 0;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or 0 when the database is not open.
	 */
	private long insert(int dbType, String tableName, ContentValues cv) {

		SQLiteDatabase db = null;
		if (dbType == DBCommonDef.DATABASE_TYPE_PRIVATE && mHpPrivate != null)
			db = mHpPrivate.getWritableDatabase();
		else if (dbType == DBCommonDef.DATABASE_TYPE_PUBLIC && mHpPublic != null)
			db = mHpPublic.getWritableDatabase();
		if (db != null) {

			return db.insert(tableName, null, cv);
		} else
			return 0;
	}
}
