/*
 * Answers questions about packages through the system PackageManager: whether an archive at a path
 * can be parsed, and whether a package is installed and at which version code. Both
 * installed-package queries share one lookup, which turns an empty name or a package that is not
 * found into null.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkUtil {

	/**
	 * apk文件能被解析时可用
	 */
	public static boolean isApkFileAvailable(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info != null;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return getInstalledPackage(context, packageName) != null;
	}

	/**
	 * 未安装时返回0
	 */
	public static int getVersionCode(Context context, String packageName) {
		PackageInfo info = getInstalledPackage(context, packageName);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getInstalledPackage(Context context, String packageName) {
		if (StringUtil.isEmpty(packageName)) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
