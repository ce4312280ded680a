/*
 * Small helpers for toasts, display metrics and opening a URL with an ACTION_VIEW intent.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.galvirix.qmzsmarket.Utils.LogUtil;

public class TheUtil {

	public static void ShowToastInfo(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static float getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 用浏览器打开链接，失败时不抛出异常
	 */
	public static void safeOpenUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK lets a non-Activity context start the activity; without it, such a context
			// throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtil.logE("safeOpenUrl " + url + " " + e);
		}
	}
}
