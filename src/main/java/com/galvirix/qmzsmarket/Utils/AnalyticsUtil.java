/*
 * Reports one analytics event two ways: to Umeng through the context held by PluginHelper, and as
 * a POST of the params to a notify endpoint.
 */
package com.galvirix.qmzsmarket.Utils;

import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;

public class AnalyticsUtil {

	/**
	 * 友盟统计
	 * 
	 * @param eventName
	 * @param params
	 */
	public static void Analytics(String eventName, Map<String, String> params) {
		MobclickAgent.onEvent(PluginHelper.getContext(), eventName, params);
		// Both callbacks are empty, so the caller never learns whether the post succeeded.
		RequestManager.postRequest(StringUtil.createLinkString(params),
				"http://notify.example/appnotify.htm",
				new HttpRequestCallback() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
					}

					@Override
					public void onFailure(Exception e) {
					}
				});
	}
}
