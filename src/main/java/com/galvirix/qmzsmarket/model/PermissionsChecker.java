/*
 * Checks permission grants for this process and reports true as soon as any listed permission is
 * denied. With no permissions given it reports false.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检测
 */
public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		mContext = context.getApplicationContext();
	}

	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (mContext.checkPermission(permission, Process.myPid(), Process.myUid())
					== PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
