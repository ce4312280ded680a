/*
 * Holds a group header: text and icon with their alignments, a subtitle with its color, and a
 * button described by its text plus an Action. fromJson reads the strings and refills the Action,
 * creating it when absent, so toJson can serialize the button after any non-null parse.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分组标题信息
 */
public class GroupTitle extends JsonInfo
{
	private String icon;	//		图标
	private String icon_align;	//		图标对齐方式
	private String txt;	//		显示文字
	private String txt_align;	//		显示文字对齐方式
	private String btn_txt;	//		按钮文字
	private Action btn_action;	//		点击动作信息
	private String txt_sub;	//		组件标题描述文字
	private String txt_sub_color;	//		组件标题描述文字色值

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon_align() {
		return icon_align;
	}

	public void setIcon_align(String icon_align) {
		this.icon_align = icon_align;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getTxt_align() {
		return txt_align;
	}

	public void setTxt_align(String txt_align) {
		this.txt_align = txt_align;
	}

	public String getBtn_txt() {
		return btn_txt;
	}

	public void setBtn_txt(String btn_txt) {
		this.btn_txt = btn_txt;
	}

	public Action getBtn_action() {
		return btn_action;
	}

	public void setBtn_action(Action btn_action) {
		this.btn_action = btn_action;
	}

	public String getTxt_sub() {
		return txt_sub;
	}

	public void setTxt_sub(String txt_sub) {
		this.txt_sub = txt_sub;
	}

	public String getTxt_sub_color() {
		return txt_sub_color;
	}

	public void setTxt_sub_color(String txt_sub_color) {
		this.txt_sub_color = txt_sub_color;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("icon", getIcon());
			jsonObject.put("icon_align", getIcon_align());
			jsonObject.put("txt", getTxt());
			jsonObject.put("txt_align", getTxt_align());
			jsonObject.put("btn_txt", getBtn_txt());
			// btn_action must be non-null here; fromJson with a non-null argument always sets it.
			jsonObject.put("btn_action", getBtn_action().toJson());
			jsonObject.put("txt_sub", getTxt_sub());
			jsonObject.put("txt_sub_color", getTxt_sub_color());
		}catch (JSONException e){
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			// Missing keys read as empty strings.
			icon = jsonObject.optString("icon");
			icon_align = jsonObject.optString("icon_align");
			txt = jsonObject.optString("txt");
			txt_align = jsonObject.optString("txt_align");
			btn_txt = jsonObject.optString("btn_txt");
			txt_sub = jsonObject.optString("txt_sub");
			txt_sub_color = jsonObject.optString("txt_sub_color");

			// The Action is created even when the JSON has no btn_action key. It then has type 0,
			// which startAction ignores.
			if(btn_action == null) {
				btn_action = new Action();
			}
			// Because an existing Action is reused, a second parse without btn_action keeps the
			// previous action's type and parameters.
			btn_action.fromJson(jsonObject.optJSONObject("btn_action"));
		}
	}
}
