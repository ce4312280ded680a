package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK, which cannot be had here. It sends nothing: events are
 * only written to the log.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> params) {
		if (sDebugMode) {
			Log.d(TAG, eventId + " " + params);
		}
	}

	public static void onKillProcess(Context context) {
	}
}
