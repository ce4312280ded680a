/*
 * Reads this app's own version name and version code from the PackageManager. Each returns an
 * empty string when the lookup fails.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UtilSystem {

	/**
	 * 插件（本应用）的版本名
	 */
	public static String getSdkPluginVer(Context ctx) {
		PackageInfo info = getOwnPackage(ctx);
		return info == null ? "" : info.versionName;
	}

	/**
	 * 宿主（本应用）的版本号
	 */
	public static String getSdkHostVer(Context ctx) {
		PackageInfo info = getOwnPackage(ctx);
		// The integer code is returned as text, so 12 becomes "12".
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo getOwnPackage(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
