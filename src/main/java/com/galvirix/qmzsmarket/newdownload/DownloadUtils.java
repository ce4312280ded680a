/*
 * Derives the download directory from the external storage root and the market's package name, so
 * callers must handle the case where storage is unavailable.
 */
package com.galvirix.qmzsmarket.newdownload;

import android.os.Environment;

import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtils {

	// 外部存储未挂载时返回null
	public static String getDownloadPath() {
		String downloadPath = null;
		// Only the exact MEDIA_MOUNTED state qualifies; a read-only mount leaves the path null.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// e.g. the external root plus "/com.galvirix.qmzsmarket/download".
			downloadPath = Environment.getExternalStorageDirectory() + File.separator + MarketConstant.PACKAGE_NAME
					+ File.separator + "download";
		}
		return downloadPath;
	}

	public static List<AppInfo> getTestData(){
		List<AppInfo> list = new ArrayList<AppInfo>();

		return list;
	}

}
