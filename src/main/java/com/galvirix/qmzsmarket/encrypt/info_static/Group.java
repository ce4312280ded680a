/*
 * A content group made of one title and an ordered list of components. Parsing and serializing are
 * delegated to GroupTitle and Component, element by element.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容主体分组信息表
 */
public class Group extends JsonInfo
{

	private GroupTitle title;
	private List<Component> components;

	public List<Component> getComponents() {
		return components;
	}

	public void setComponents(List<Component> components) {
		this.components = components;
	}

	public GroupTitle getTitle() {
		return title;
	}

	public void setTitle(GroupTitle title) {
		this.title = title;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// Both title and components must be non-null here; fromJson with a non-null argument
			// creates both.
			jsonObject.put("title", getTitle().toJson());
			JSONArray array = new JSONArray();
			for (int i = 0; i < components.size(); i++) {
				array.put(components.get(i).toJson());
			}
			jsonObject.put("components", array);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null) {
			// An existing title is reused and refilled. A title object absent from the JSON
			// reaches GroupTitle.fromJson as null and leaves the title unchanged.
			if (title == null) {
				title = new GroupTitle();
			}
			title.fromJson(jsonObject.optJSONObject("title"));

			// Parsed components are appended to any existing list, so parsing a three-element
			// array twice leaves six entries.
			if (components == null) {
				components = new ArrayList<>();
			}
			JSONArray array = jsonObject.optJSONArray("components");
			if (array != null) {
				try {
					for (int i = 0; i < array.length(); i++) {
						// getJSONObject throws for a non-object element, which ends the loop;
						// [obj, 5, obj] adds only the first.
						JSONObject obj = array.getJSONObject(i);
						if (obj != null) {
							Component component = new Component();
							component.fromJson(obj);
							components.add(component);
						}
					}
				} catch (JSONException ignored) {

				}
			}
		}
	}
}
