/*
 * Wraps a list of AppInfo entries as a JSON object whose apps key holds an array of each entry's
 * toJson output, and rebuilds entries from that array.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoList extends JsonInfo {
	private List<AppInfo> appInfoList;

	public AppInfoList() {}

	public AppInfoList(List<AppInfo> list) {
		appInfoList = list;
	}

	public List<AppInfo> getAppInfoList() {
		return appInfoList;
	}

	public void setAppInfoList(List<AppInfo> appInfoList) {
		this.appInfoList = appInfoList;
	}

	/**
	 * The list must be set first: a null list throws out of this method, since only JSONException
	 * is caught.
	 */
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < appInfoList.size(); i++) {
				array.put(appInfoList.get(i).toJson());
			}
			jsonObj.put("apps", array);
		} catch (JSONException e) {
		}
		return jsonObj;
	}

	/**
	 * Appends to any list already held rather than replacing it, so parsing twice duplicates
	 * entries. A missing apps key adds nothing, and a non-object element stops the loop while
	 * keeping the entries read before it.
	 */
	public void fromJson(JSONObject jsonObject) {
		if (appInfoList == null) {
			appInfoList = new ArrayList<AppInfo>();
		}
		JSONArray array = jsonObject.optJSONArray("apps");
		try {
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (obj != null) {
					AppInfo appInfo = new AppInfo();
					appInfo.fromJson(obj);
					appInfoList.add(appInfo);
				}
			}
		} catch (JSONException e) {
		}
	}

}
