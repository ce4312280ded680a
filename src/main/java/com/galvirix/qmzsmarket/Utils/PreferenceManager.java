/*
 * Wraps one private preferences file as a process-wide singleton with boolean and string reads and
 * writes.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置（自动安装、自动更新、清理缓存、同步到PC、用户名）
 */
public class PreferenceManager {
	private static final String PREF_NAME = "qmzs_settings";
	private static PreferenceManager sInstance;
	private final SharedPreferences mPreferences;

	private PreferenceManager(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * This method is synchronized so that concurrent first calls build only one instance. Later
	 * calls ignore the context they pass in.
	 */
	public static synchronized PreferenceManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PreferenceManager(context);
		}
		return sInstance;
	}

	public boolean getSharedBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putSharedBoolean(String key, boolean value) {
		// commit() writes synchronously and blocks the caller until the file is saved.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public String getSharedString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putSharedString(String key, String value) {
		mPreferences.edit().putString(key, value).commit();
	}
}
