/*
 * A tab entry holding a title and a page address, converted to and from a JSON object with the
 * keys "txt" and "url" through the JsonInfo overrides.
 */
package com.galvirix.qmzsmarket.ui.adapter.item;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个标签页：标题和页面地址
 */
public class SamplePagerItem extends JsonInfo {
	private String txt;
	private String url;

	public String getTxt() {
		return txt;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("txt", txt);
			jsonObject.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			// optString gives an empty string for a missing key, and a null object leaves both
			// fields as they were.
			txt = jsonObject.optString("txt");
			url = jsonObject.optString("url");
		}
	}
}
