/*
 * A page component that is read from and written to JSON: scalar layout fields, an optional title
 * and a list of ItemInfo entries. fromJson fills the scalars with opt defaults and builds nested
 * GroupTitle and ItemInfo objects through their own fromJson. toJson does the reverse and calls
 * each child's toJson.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件：类型、显示方式和条目
 */
public class Component extends JsonInfo
{
	private int type;
	private int visible_item_num;
	private int scrool_type;
	private int rank_mode;
	private double percent;
	private GroupTitle title_info;
	/**
	 * Starts as an empty list so that fromJson can append to it directly.
	 */
	private ArrayList<ItemInfo> items = new ArrayList<>();

	public Component() {
	}

	public Component(int type, ArrayList<ItemInfo> items) {
		this.type = type;
		this.items = items;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVisible_item_num() {
		return visible_item_num;
	}

	public void setVisible_item_num(int visible_item_num) {
		this.visible_item_num = visible_item_num;
	}

	public int getScrool_type() {
		return scrool_type;
	}

	public int getRank_mode() {
		return rank_mode;
	}

	public double getPercent() {
		return percent;
	}

	public GroupTitle getTitle_info() {
		return title_info;
	}

	public void setTitle_info(GroupTitle title_info) {
		this.title_info = title_info;
	}

	public ArrayList<ItemInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<ItemInfo> items) {
		this.items = items;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("type", type);
			jsonObject.put("visible_item_num", visible_item_num);
			jsonObject.put("scrool_type", scrool_type);
			jsonObject.put("rank_mode", rank_mode);
			jsonObject.put("percent", percent);
			// title_info is written only when it is present, so a component without a title has no
			// title_info key in the output.
			if (title_info != null) {
				jsonObject.put("title_info", title_info.toJson());
			}
			JSONArray array = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				array.put(items.get(i).toJson());
			}
			jsonObject.put("items", array);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null) {
			type = jsonObject.optInt("type");
			visible_item_num = jsonObject.optInt("visible_item_num");
			scrool_type = jsonObject.optInt("scrool_type");
			rank_mode = jsonObject.optInt("rank_mode");
			// A missing or non-numeric percent becomes 0.
			percent = jsonObject.optDouble("percent", 0);
			JSONObject title = jsonObject.optJSONObject("title_info");
			// Without a title object, any existing title_info is kept unchanged.
			if (title != null) {
				title_info = new GroupTitle();
				title_info.fromJson(title);
			}
			JSONArray array = jsonObject.optJSONArray("items");
			// Parsed items are appended to the current list, so calling fromJson twice on one
			// object doubles its items. Array entries that are not objects are skipped.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					if (obj != null) {
						ItemInfo item = new ItemInfo();
						item.fromJson(obj);
						items.add(item);
					}
				}
			}
		}
	}
}
