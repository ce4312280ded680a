/*
 * Converts dp to pixels with the screen density, adding 0.5 so that truncation rounds to the
 * nearest pixel, e.g. 3dp at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;

public class DeviceUtil {

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * getScreenDensity(context) + 0.5f);
	}
}
