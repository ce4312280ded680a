/*
 * Finds an installed provider whose read permission equals the launcher READ_SETTINGS permission
 * and returns its authority, or null if there is none.
 */
package com.galvirix.qmzsmarket.shortcut;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.List;

public class LauncherUtil {
	private static final String READ_SETTINGS = "com.android.launcher.permission.READ_SETTINGS";

	/**
	 * 桌面快捷方式数据的 authority（由读权限找到），找不到时返回 null
	 */
	public static String getAuthorityFromPermission(Context context) {
		List<PackageInfo> packs = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packs == null) {
			return null;
		}
		// The first matching provider in package manager order is returned, even when several
		// launchers match.
		for (PackageInfo pack : packs) {
			// Packages with no providers report null here rather than an empty array.
			if (pack.providers == null) {
				continue;
			}
			for (ProviderInfo provider : pack.providers) {
				if (READ_SETTINGS.equals(provider.readPermission)) {
					return provider.authority;
				}
			}
		}
		return null;
	}
}
