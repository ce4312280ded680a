/*
 * Content provider over a single SQLite table, addressed either as the whole collection or as one
 * row by numeric id. The nested Selection turns both URI forms into one where clause and argument
 * array, so query, update and delete share the same path. Each write notifies observers of the
 * changed URI. Cursors returned by query watch the query URI.
 */
package com.galvirix.qmzsmarket.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 应用下载、安装状态的数据（packages 表）
 */
public class PackageInfoProvider extends ContentProvider {
	public static final String AUTHORITY = "com.galvirix.qmzsmarket.packageinfo";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	private static final String DB_NAME = "packageinfo.db";
	private static final int DB_VERSION = 1;

	/**
	 * The "#" pattern matches only numeric ids, so the segment copied into the id argument below
	 * is always digits.
	 */
	static final int PACKAGE_ITEM = 1;
	private static final int PACKAGES = 2;

	static UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(AUTHORITY, PackageInfos.CONTENT_NAME + "/#", PACKAGE_ITEM);
		sUriMatcher.addURI(AUTHORITY, PackageInfos.CONTENT_NAME, PACKAGES);
	}

	private SQLiteOpenHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			PackageInfos.createTable(db);
		}

		/**
		 * No migration at version 1. Raising DB_VERSION without code here keeps the old table
		 * unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		// Only the helper is created here. The database is opened lazily on the first read or
		// write.
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
			case PACKAGE_ITEM:
				return PackageInfos.CONTENT_ITEM_TYPE;
			case PACKAGES:
				return PackageInfos.CONTENT_TYPE;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Selection s = new Selection(uri, selection, selectionArgs);
		Cursor c = mOpenHelper.getReadableDatabase().query(PackageInfos.DB_TABLE, projection,
				s.where, s.args, null, null, sortOrder);
		// Lets observers of this URI be notified by the notifyChange calls made on writes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Rows can be inserted only through the collection URI, never through an item URI.
		if (sUriMatcher.match(uri) != PACKAGES) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = mOpenHelper.getWritableDatabase().insert(PackageInfos.DB_TABLE, null, values);
		// SQLite returns -1 on failure. In that case nothing is notified and null is returned.
		if (id < 0) {
			return null;
		}
		Uri result = ContentUris.withAppendedId(PackageInfos.CONTENT_URI, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Selection s = new Selection(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().delete(PackageInfos.DB_TABLE, s.where, s.args);
		// Observers are notified even when zero rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Selection s = new Selection(uri, selection, selectionArgs);
		int count = mOpenHelper.getWritableDatabase().update(PackageInfos.DB_TABLE, values, s.where, s.args);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// 单条uri（packages/#）时把 _id 加进条件
	private static class Selection {
		final String where;
		final String[] args;

		/**
		 * Unknown URIs throw here, so query, update and delete all reject them the same way.
		 */
		Selection(Uri uri, String selection, String[] selectionArgs) {
			switch (sUriMatcher.match(uri)) {
				case PACKAGE_ITEM:
					String idWhere = BaseColumns._ID + "=?";
					where = selection == null ? idWhere : idWhere + " AND (" + selection + ")";
					int n = selectionArgs == null ? 0 : selectionArgs.length;
					args = new String[n + 1];
					// The id goes first to match the placeholder that comes first in the where
					// clause.
					args[0] = uri.getLastPathSegment();
					if (n > 0) {
						System.arraycopy(selectionArgs, 0, args, 1, n);
					}
					break;
				// Collection URIs pass the caller's selection and arguments through unchanged.
				case PACKAGES:
					where = selection;
					args = selectionArgs;
					break;
				default:
					throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
	}
}
