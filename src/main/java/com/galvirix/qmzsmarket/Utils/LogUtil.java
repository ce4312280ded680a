/*
 * A thin static front over android.util.Log with one shared tag and a switch for each level. The
 * tag is "QMZS" unless setLogTag changes it, and every switch starts from GlobalConfig.OPEN_LOG.
 * Overloads without a tag forward to the tagged ones, which check their level switch before
 * writing.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.util.Log;

public final class LogUtil {

	private static String TAG = "QMZS";

	private static boolean LOGW = GlobalConfig.OPEN_LOG;

	private static boolean LOGD = GlobalConfig.OPEN_LOG;
    
    private static boolean LOGV = GlobalConfig.OPEN_LOG;

	/**
	 * No setter exists for LOGE or LOGI, so they keep the value read from GlobalConfig when the
	 * class loads.
	 */
	private static boolean LOGE = GlobalConfig.OPEN_LOG;

	private static boolean LOGI = GlobalConfig.OPEN_LOG;

	private LogUtil() {

	}

	// ////////////////////////////
	// Log Error
	// ////////////////////////////
	public static void logE(String msg) {
		logE(TAG, msg);
	}

	public static void logE(String tag, String msg) {
		// Unlike the other writers here, this one ignores LOGE and always writes, so logE(msg) and
		// logE(context, msg) log even when logging is switched off.
		Log.e(tag, msg);
	}

	public static void logE(String msg, Throwable tx) {
		logE(TAG, msg, tx);
	}

	public static void logE(String tag, String msg, Throwable tx) {
		// Honors LOGE, so errors logged with a throwable are dropped when OPEN_LOG is false.
		if (LOGE) {
			Log.e(tag, msg, tx);
		}
	}

	// ////////////////////////////
	// Log Error with Context
	// ////////////////////////////
	public static void logE(Context context, String msg) {
		// The context argument is ignored, and the call goes to the plain error path with the
		// shared tag.
		logE(msg);
	}

	public static void logE(Context context, String msg, Throwable tx) {
		logE(msg, tx);
	}

	// ////////////////////////////
	// Log Warning
	// ////////////////////////////
	public static void logW(String msg) {
		logW(TAG, msg);
	}

	public static void logW(String tag, String msg) {
		if (LOGW) {
			Log.w(tag, msg);
		}
	}

	public static void logW(String msg, Throwable tx) {
		logW(TAG, msg, tx);
	}
	public static void logW( String tag, String msg, Throwable tx) {
		if (LOGW) {
			Log.w(tag, msg, tx);
		}
	}

	// ////////////////////////////
	// Log Debug
	// ////////////////////////////
	public static void logD(String msg) {
		logD(TAG, msg);
	}

	public static void logD(String tag, String msg) {
		if (LOGD) {
			Log.d(tag, msg);
		}
	}

	// ////////////////////////////
	// Log Info
	// ////////////////////////////
	public static void logI(String msg) {
		logI(TAG, msg);
	}

	public static void logI(String tag, String msg) {
		if (LOGI) {
			Log.i(tag, msg);
		}
	}

	// ////////////////////////////
	// Log Verbose
	// ////////////////////////////
	public static void logV(String msg) {
		logV(TAG, msg);
	}

	public static void logV(String tag, String msg) {
		if (LOGV) {
			Log.v(tag, msg);
		}
	}

	/**
	 * Affects only calls that pass no tag of their own, and applies to all of them from then on
	 * because TAG is static.
	 */
	public static void setLogTag(String tag) {
		LogUtil.TAG = tag;
	}

	public static void setEnableLogW(boolean flag) {
		LOGW = flag;
	}

	public static void setEnableLogD(boolean flag) {
		LOGD = flag;
	}

	public static void setEnableLogV(boolean flag) {
		LOGV = flag;
	}

	/**
	 * Returns true regardless of the LOGE switch, in line with logE(tag, msg), which is never
	 * filtered.
	 */
	public static boolean isLoggableE() {
		return true;
	}

	public static boolean isLoggableW() {
		return LOGW;
	}

	public static boolean isLoggableD() {
		return LOGD;
	}

	public static boolean isLoggableV() {
		return LOGV;
	}
}
