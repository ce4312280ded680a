/*
 * Base for JSON models; defaults return null and read nothing.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONObject;

public class JsonInfo {
	
	public JSONObject toJson() {
		return null;
	}

	public void fromJson(JSONObject jsonObject) {
	}
}
