/*
 * Request envelope of six fields. The fields are set through setters and written by toJson under
 * keys that match the field names.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求报文：id、ver、devCode、actionId、加密后的data和签名
 */
public class BaseInfo extends JsonInfo {
	private long id;
	private String ver;
	private String devCode;
	private String actionId;
	private String data;
	private String sign;

	public BaseInfo() {}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getDevCode() {
		return devCode;
	}

	public void setDevCode(String devCode) {
		this.devCode = devCode;
	}

	public String getActionId() {
		return actionId;
	}

	public void setActionId(String actionId) {
		this.actionId = actionId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		// Any JSONException is swallowed, and the partly filled object is returned.
		try {
			jsonObj.put("id", id);
			jsonObj.put("ver", ver);
			jsonObj.put("devCode", devCode);
			jsonObj.put("actionId", actionId);
			// JSONObject.put with a null value removes the key, so unset string fields are absent
			// from the output.
			jsonObj.put("data", data);
			jsonObj.put("sign", sign);
		} catch (JSONException e) {
		}
		return jsonObj;
	}
}
