/*
 * One entry of a component, mapped field by field to and from JSON under keys equal to the field
 * names. The two int arrays pass through toArray and fromArray, which both keep null as null. The
 * two Action objects are created with the item and are filled or written through their own
 * fromJson and toJson.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件中的一个条目（应用、图片、文字或新闻）。文字字段默认为 ""
 */
public class ItemInfo extends JsonInfo
{
	private String id = "";	//		条目id
	private String appid = "";	//		应用id
	private String name = "";	//		名称
	private String sub_name = "";	//		副标题
	private String title = "";	//		标题
	private String txt = "";	//		文字
	private String desc = "";	//		描述
	private String icon = "";	//		图标
	private String pic = "";	//		图片
	private String img = "";	//		新闻图片
	private int[] pic_size;	//		图片宽高
	private int[] margin;	//		左上右下边距
	private String package_name = "";	//		包名
	private int ver_code;	//		版本号
	private String download_count = "";	//		下载次数
	private double size;	//		大小（M）
	/**
	 * Both actions are created eagerly and never reassigned, so getAction and getBtn_action never
	 * return null.
	 */
	private Action action = new Action();	//		点击动作
	private Action btn_action = new Action();	//		按钮动作

	public String getId() {
		return id;
	}

	public String getAppid() {
		return appid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getTitle() {
		return title;
	}

	public String getTxt() {
		return txt;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getPic() {
		return pic;
	}

	public String getImg() {
		return img;
	}

	public int[] getPic_size() {
		return pic_size;
	}

	public int[] getMargin() {
		return margin;
	}

	public String getPackage_name() {
		return package_name;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public int getVer_code() {
		return ver_code;
	}

	public String getDownload_count() {
		return download_count;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public Action getAction() {
		return action;
	}

	public Action getBtn_action() {
		return btn_action;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("id", id);
			jsonObject.put("appid", appid);
			jsonObject.put("name", name);
			jsonObject.put("sub_name", sub_name);
			jsonObject.put("title", title);
			jsonObject.put("txt", txt);
			jsonObject.put("desc", desc);
			jsonObject.put("icon", icon);
			jsonObject.put("pic", pic);
			jsonObject.put("img", img);
			// A null array maps to null, which put treats as removing the key, so pic_size is then
			// left out of the output.
			jsonObject.put("pic_size", toArray(pic_size));
			jsonObject.put("margin", toArray(margin));
			jsonObject.put("package_name", package_name);
			jsonObject.put("ver_code", ver_code);
			jsonObject.put("download_count", download_count);
			jsonObject.put("size", size);
			jsonObject.put("action", action.toJson());
			jsonObject.put("btn_action", btn_action.toJson());
		}catch (JSONException e){
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Missing text keys become "". action and btn_action always exist.
	 */
	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null) {
			// optString yields "" for a missing key, but a JSON null value comes back as the text
			// "null".
			id = jsonObject.optString("id");
			appid = jsonObject.optString("appid");
			name = jsonObject.optString("name");
			sub_name = jsonObject.optString("sub_name");
			title = jsonObject.optString("title");
			txt = jsonObject.optString("txt");
			desc = jsonObject.optString("desc");
			icon = jsonObject.optString("icon");
			pic = jsonObject.optString("pic");
			img = jsonObject.optString("img");
			// Absent arrays leave pic_size and margin null, so readers must check for null before
			// indexing.
			pic_size = fromArray(jsonObject.optJSONArray("pic_size"));
			margin = fromArray(jsonObject.optJSONArray("margin"));
			package_name = jsonObject.optString("package_name");
			// Missing numbers become 0.
			ver_code = jsonObject.optInt("ver_code");
			download_count = jsonObject.optString("download_count");
			size = jsonObject.optDouble("size", 0);
			// optJSONObject passes null when the key is absent or its value is not an object.
			action.fromJson(jsonObject.optJSONObject("action"));
			btn_action.fromJson(jsonObject.optJSONObject("btn_action"));
		}
	}

	/**
	 * Copies the values into a JSONArray in the same order; a null array gives null.
	 */
	private static JSONArray toArray(int[] values) {
		if (values == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (int v : values) {
			array.put(v);
		}
		return array;
	}

	/**
	 * Each element is read with optInt, so a non-numeric entry becomes 0, e.g. [10, "x", 30] gives
	 * {10, 0, 30}. The result has exactly the JSON array's length.
	 */
	private static int[] fromArray(JSONArray array) {
		if (array == null) {
			return null;
		}
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.optInt(i);
		}
		return values;
	}
}
