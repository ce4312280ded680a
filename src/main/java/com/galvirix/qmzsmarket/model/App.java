/*
 * Returns this app's version code as text, or an empty string when its own package cannot be
 * found.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;
import android.content.pm.PackageManager;

public class App {

	/**
	 * 本应用的版本号
	 */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
