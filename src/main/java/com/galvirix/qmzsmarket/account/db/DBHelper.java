/*
 * SQLiteOpenHelper for both account databases. getDefaultDir computes a directory from the
 * database type, and that directory is passed with the context to DBContext before the superclass
 * opens the fixed file name. onCreate creates both tables in every new file.
 */
package com.galvirix.qmzsmarket.account.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * An unrecognised dbType leaves the directory as an empty string.
	 */
	public DBHelper(Context context, int dbType) {
		super(new DBContext(context, getDefaultDir(context,dbType)),
				DBCommonDef.DATABASE_NAME, null,
				DBCommonDef.DATABASE_VERSION);
	}

	/**
	 * Same as the private type.
	 */
	public DBHelper(Context context) {
		super(new DBContext(context, getDefaultDir(context,DBCommonDef.DATABASE_TYPE_PRIVATE)),
				DBCommonDef.DATABASE_NAME, null,
				DBCommonDef.DATABASE_VERSION);
	}

	/**
	 * The private type gives the app's own directory for QmGameSdk, which getDir creates if
	 * needed, plus db; the public type gives the external storage root plus QmGameSdk/db.
	 */
	private static String getDefaultDir(Context context,int dbType){
		
		String defaultDir = "";
		if(dbType == DBCommonDef.DATABASE_TYPE_PRIVATE){
			
			final File dir = context.getDir(DBCommonDef.QMGAMESDK_PATH,
					Context.MODE_PRIVATE);
			final String defaultPrivatePath = dir.getAbsolutePath();
			defaultDir = defaultPrivatePath + File.separator + DBCommonDef.QMDB_PATH;
		}
		else if(dbType == DBCommonDef.DATABASE_TYPE_PUBLIC) {
			
			defaultDir = Environment.getExternalStorageDirectory().getPath() 
					+ File.separator + DBCommonDef.QMGAMESDK_PATH
					+ File.separator + DBCommonDef.QMDB_PATH;
		}
		return defaultDir;
	}

	/**
	 * The table has no key, so keeping one row per account and game id relies on DBCenter querying
	 * before it inserts.
	 */
	private void createQmIdGameTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DBCommonDef.TABLE_QMID_GAME
				+ " (" + DBCommonDef.KEY_ACCOUNT + " TEXT," 
				+ DBCommonDef.KEY_QT + " TEXT," 
				+ DBCommonDef.KEY_GAME_ID + " TEXT,"
				+ DBCommonDef.KEY_LAST_LOGIN_TIME + " LONG," 
				+ DBCommonDef.KEY_EXTRA + " TEXT)");
	}

	/**
	 * The account primary key is why DBCenter updates existing ids instead of inserting them
	 * again.
	 */
	private void createQmIdHistoryTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ DBCommonDef.TABLE_QMID_HISTORY + " (" 
				+ DBCommonDef.KEY_ACCOUNT + " TEXT PRIMARY KEY NOT NULL UNIQUE," 
				+ DBCommonDef.KEY_STATUS + " INTEGER,"
				+ DBCommonDef.KEY_QT + " TEXT," 
				+ DBCommonDef.KEY_LAST_LOGIN_TIME + " LONG,"
				+ DBCommonDef.KEY_EXTRA + " TEXT)");
	}

	/**
	 * Runs once per new file, so the private and public files each get both tables, though
	 * DBCenter uses only one in each.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		createQmIdGameTable(db);
		
		createQmIdHistoryTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
