/*
 * Builds SQLite selection strings with ? placeholders, and creates a table only if it is missing.
 */
package com.galvirix.qmzsmarket.Utils;

import android.database.sqlite.SQLiteDatabase;

public class SQLUtil {

	public static String getSelection(String column) {
		return column + "=?";
	}

	/**
	 * Joins one placeholder per column with OR, so {a, b} gives "a=? OR b=?" and an empty array
	 * gives "".
	 */
	public static String getSelectionOr(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (sb.length() > 0) {
				sb.append(" OR ");
			}
			sb.append(getSelection(column));
		}
		return sb.toString();
	}

	public static void createTable(SQLiteDatabase db, String table, String columns) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
	}
}
