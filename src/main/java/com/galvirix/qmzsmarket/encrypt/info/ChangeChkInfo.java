/*
 * Carries a single session id to and from JSON under the key sId. fromJson ignores a null object
 * and stores an empty string when the key is missing.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeChkInfo extends JsonInfo {
	private String sId;
	
	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("sId", getsId());
		} catch (JSONException e) {
		}
		return jsonObj;
	}

	public void fromJson(JSONObject jsonObject) {
		if(jsonObject != null){
			sId = jsonObject.optString("sId");
		}
	}
}
