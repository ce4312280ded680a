/*
 * Holds one recommended search text, written to and parsed from a JSON object under the key txt.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索推荐词
 */
public class SearchRecommendInfo extends JsonInfo implements Serializable
{
	private String txt;	//		推荐文字

	public String getTxt() {
		return txt;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("txt", txt);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null) {
			// A missing key gives ""; until fromJson runs, txt stays null.
			txt = jsonObject.optString("txt");
		}
	}
}
