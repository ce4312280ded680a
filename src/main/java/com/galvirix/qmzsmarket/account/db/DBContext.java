/*
 * Wraps a Context so that database files resolve into the directory given at construction, and
 * creates that directory on demand. Any code that opens databases through this context therefore
 * reads and writes them there.
 */
package com.galvirix.qmzsmarket.account.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 把数据库文件放在指定目录下的 Context
 */
class DBContext extends ContextWrapper {
	private final String mDirPath;

	public DBContext(Context base, String dirPath) {
		super(base);
		mDirPath = dirPath;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = new File(mDirPath);
		dir.mkdirs();
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		// Both overloads ignore mode and open the file from getDatabasePath, so the custom
		// directory applies whichever overload is called.
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
