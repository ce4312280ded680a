/*
 * Pairs a registration id with a check code for JSON under the keys regId and chkCode. A null
 * field leaves its key out, and fromJson ignores a null object.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONException;
import org.json.JSONObject;

public class RegChkInfo extends JsonInfo {
	private String regId;
	private String chkCode;

	public RegChkInfo() {}
	
	public RegChkInfo(String regId, String chkCode) {
		this.regId = regId;
		this.chkCode = chkCode;
	}
	
	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public String getChkCode() {
		return chkCode;
	}

	public void setChkCode(String chkCode) {
		this.chkCode = chkCode;
	}

	/**
	 * Unlike LoginInfo, nothing is hashed or encrypted here; both values go out as given.
	 */
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("regId", getRegId());
			jsonObj.put("chkCode", getChkCode());
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public void fromJson(JSONObject jsonObject) {
		if(jsonObject != null){
			regId = jsonObject.optString("regId");
			chkCode = jsonObject.optString("chkCode");
		}
	}
}
