/*
 * Answers connectivity questions from ConnectivityManager and TelephonyManager. It reports whether
 * any network is active, whether an active mobile network is roaming, whether Wi-Fi is connected,
 * and a coarse network class among the NETWORK_ constants. When ConnectivityManager is
 * unavailable, the checks built on it log at debug level and return false; getNetworkType then
 * depends only on TelephonyManager and stays NETWORK_UNKNOW if that is unavailable too.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtil {

	/**
	 * Codes returned by getNetworkType, which callers compare against.
	 */
	public final static int NETWORK_UNKNOW = 0;

    public final static int NETWORK_WIFI = 1;

	public final static int NETWORK_2G = 2;
	
	public final static int NETWORK_3G = 3;
	
	public final static int NETWORK_4G = 4;
	
	/**
	 * Indicates when a network is active, i.e. getActiveNetworkInfo()
	 * returns a network.
	 * 
	 * @param context
	 *            The context
	 * @return <code>true</code> if active network
	 */
	public static boolean isNetworkAvailable(Context context) {
		// True as soon as an active NetworkInfo exists. Unlike isWifiNetworkAvailable it does not
		// call isConnected, so a network that is still connecting counts as available.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			LogUtil.logD("couldn't get connectivity manager");
		} else {

			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork == null) {
				LogUtil.logD("network is not available");
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Indicates when running on a roaming network
	 * 
	 * @param context
	 *            The context.
	 * @return <code>true</code> if the network is roaming.
	 */
	public static boolean isNetworkRoaming(Context context) {
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			LogUtil.logD("couldn't get connectivity manager");
		} else {
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork != null) {
				// Roaming is reported only for mobile networks: an active Wi-Fi network gives
				// false even when the telephony layer says the device is roaming.
				if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (telMgr != null && telMgr.isNetworkRoaming()) {
						LogUtil.logD("network is roaming");
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Check if there is any connectivity to a Wifi
	 * @param context
	 * @return Boolean indicating connection availability
	 */
	public static boolean isWifiNetworkAvailable(Context context) {
		boolean wifiAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			LogUtil.logD("couldn't get connectivity manager");
		} else {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Needs both a connected state and the Wi-Fi type, so an active but unconnected Wi-Fi
			// network, or a connected mobile one, gives false.
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					wifiAvailable = true;
				}
			}
		}
		return wifiAvailable;
	}

	/**
	 * <ul>
	 * <li>NETWORK_WIFI</li>
	 * <li>NETWORK_3G</li>
	 * <li>NETWORK_2G</li>
	 * </ul>
	 */
	public static int getNetworkType(Context context) {
		int networkType = NETWORK_UNKNOW;
		// Wi-Fi takes precedence over any cellular type. Otherwise the class comes from the
		// telephony network type alone, without checking that mobile data is the active
		// connection; for example NETWORK_TYPE_EDGE maps to NETWORK_2G and NETWORK_TYPE_HSPA to
		// NETWORK_3G.
		if (isWifiNetworkAvailable(context)) {
			networkType = NETWORK_WIFI;
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(null != tm) {
				// Network types not listed, including newer ones, stay NETWORK_UNKNOW.
				switch(tm.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    networkType = NETWORK_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    networkType = NETWORK_3G;
                    break;
                }
			}
		}
		return networkType;
	}

	/**
	 * The private constructor keeps the class static-only.
	 */
	private NetworkUtil() {

	}
}
