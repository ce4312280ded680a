/*
 * Updates the stored package record and notifies the rest of the app when a package is installed
 * or removed. On install it marks the package's stored record INSTALLED, posts an installed
 * QmEvent on the default EventBus, clears the shared GlobalUtil.packageNames list and reports an
 * install-success analytics event. On removal that is not part of a replace, it deletes the stored
 * record and posts a removed QmEvent, but only when a record existed.
 */
package com.galvirix.qmzsmarket.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvirix.qmzsmarket.Utils.AnalyticsUtil;
import com.galvirix.qmzsmarket.Utils.GlobalUtil;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.model.QmEvent;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageState;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GlobalReceiver extends BroadcastReceiver {
	@Override
	@Subscribe
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The package name is the scheme-specific part of the data URI, so "package:com.x"
			// yields "com.x".
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			System.out.println("安装成功");
			// Returns null for packages this store never recorded; the event and analytics still
			// go out for those.
			PackageInfos packageInfos = PackageInfos.getPackageInfo(context.getContentResolver(), packageName);
			if (packageInfos != null) {
				System.out.println("GlobalReceiver" + packageInfos);
				packageInfos.setState(PackageState.INSTALLED);
				packageInfos.commitChange(context.getContentResolver());
			}
			//发送EventBus事件
			EventBus.getDefault().post(new QmEvent(MarketConstant.ACTION_PACKAGE_INSTALLED, packageName));
			GlobalUtil.packageNames.clear();
			//记录应用装机量
			Map<String, String> params = new LinkedHashMap<>();
			params.put("actionid", MarketConstant.ACTION_INSTALL_SUCCESS);
			// Without a stored record the analytics event carries only actionid; with one, target
			// reads "appId:appName".
			if (packageInfos != null) {
				params.put("target", packageInfos.getAppId() + ":" + packageInfos.getAppName());
			}
			AnalyticsUtil.Analytics(MarketConstant.ACTION_INSTALL_SUCCESS, params);
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
			String packageName = intent.getData().getEncodedSchemeSpecificPart();
			// Only packages with a stored record are deleted and announced, so removals of
			// unrelated packages pass silently.
			PackageInfos packageInfos = PackageInfos.getPackageInfo(context.getContentResolver(), packageName);
			if (packageInfos != null) {
				packageInfos.deletePackageInfo(context.getContentResolver(), false);
				//发送EventBus事件
				EventBus.getDefault().post(new QmEvent(MarketConstant.ACTION_PACKAGE_REMOVED, packageName));
			}
		}
	}
}
