package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update service, which cannot be had here: it never finds an update.
 */
public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
	}
}
