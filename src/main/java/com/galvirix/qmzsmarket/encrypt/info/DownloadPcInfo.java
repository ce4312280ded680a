/*
 * Pairs a session id with an app id and maps them to the JSON keys sid and appid. Note the
 * lowercase sid here, unlike the sId key used by ChangeChkInfo.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadPcInfo extends JsonInfo {
	private String sId;
	private String appId;

    public DownloadPcInfo(){}

	public DownloadPcInfo(String sId, String appId) {
		this.sId = sId;
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sid", getsId());
			jsonObj.put("appid", getAppId());
		} catch (JSONException e) {
		}
		return jsonObj;
	}

	/**
	 * The object must be non-null; missing keys become empty strings.
	 */
	public void fromJson(JSONObject jsonObject) {
		sId = jsonObject.optString("sid");
		appId = jsonObject.optString("appid");
	}
}
