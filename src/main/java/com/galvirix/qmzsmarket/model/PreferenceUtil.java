/*
 * Static wrappers over the context's default SharedPreferences: string reads and writes and a
 * boolean read. Each call looks up the preferences again, and setPrefString commits synchronously.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtil {

	public static String getPrefString(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
