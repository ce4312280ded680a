/*
 * Top-level page content holding a list of Group objects. It is written as a "groups" array and
 * parsed by passing each element to Group.fromJson.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面内容：分组列表
 */
public class Content extends JsonInfo
{
	private List<Group> groups = new ArrayList<>();

	public List<Group> getGroups() {
		return groups;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			JSONArray array = new JSONArray();
			// An empty list still writes an empty groups array.
			for (int i = 0; i < groups.size(); i++) {
				array.put(groups.get(i).toJson());
			}
			jsonObject.put("groups", array);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null) {
			JSONArray array = jsonObject.optJSONArray("groups");
			// Only object entries become groups. Each one is appended to the existing list, so
			// repeated parsing accumulates groups.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						Group group = new Group();
						group.fromJson(obj);
						groups.add(group);
					}
				}
			}
		}
	}
}
