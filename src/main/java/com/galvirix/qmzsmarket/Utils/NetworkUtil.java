package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public final class NetworkUtil {

	/**
	 * getNetworkType returns only UNKNOW, WIFI, 2G or 3G. NETWORK_4G is never produced here.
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
		// Any active network counts, whether or not it is connected. isWifiNetworkAvailable also
		// requires isConnected.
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
		// Roaming is reported only when the active network is mobile. Wi-Fi or no network gives
		// false.
		boolean result = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			LogUtil.logD("couldn't get connectivity manager");
		} else {
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork != null) {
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
			// Needs an active network that is connected and of Wi-Fi type. A connected mobile
			// network gives false.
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
		// Wi-Fi wins. Otherwise the telephony radio type decides, whether or not mobile data is
		// connected.
		if (isWifiNetworkAvailable(context)) {
			networkType = NETWORK_WIFI;
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if(null != tm) {
				// The cases are TelephonyManager network type codes. Codes not listed, including
				// newer types, stay NETWORK_UNKNOW.
				switch(tm.getNetworkType()) {
                case 1: //GPRS
                case 2: //EDGE
                case 4: //CDMA
                case 7: //1xRTT
                case 11: //iDEN
                    networkType = NETWORK_2G;
                    break;
                case 8: //HSDPA
                case 9: //HSUPA
                case 10: //HSPA
                case 3: //UMTS
                case 5: //EVDO_0
                case 6: //EVDO_A
                case 12: //EVDO_B
                    networkType = NETWORK_3G;
                    break;
                }
			}
		}
		return networkType;
	}

	private NetworkUtil() {

	}
}
