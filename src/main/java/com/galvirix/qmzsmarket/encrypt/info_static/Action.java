/*
 * Describes what a tap triggers: a numeric type and up to three string parameters, read from and
 * written to JSON under the same keys. startAction dispatches on the type. Types 1 and 3 go to
 * GlobalUtil, and for them an AppInfo value takes precedence over param1. Type 2 opens a component
 * list, and type 4 hands param1 to TheUtil.safeOpenUrl.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import android.content.Context;

import com.galvirix.qmzsmarket.Utils.GlobalUtil;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;
import com.galvirix.qmzsmarket.model.TheUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击类型
 */
public class Action extends JsonInfo implements Serializable
{

	private String param1;
	private String param2;
	private String param3;
	private int type;//1：指向详情页（参数1为appid） 2：指向组件列表（参数1、参数2） 3：指定URL地址打开（参数1为URL地址，参数2） 4：指定URL地址外部打开（参数1为URL地址）

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }
	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObj = new JSONObject();
		// Null parameters are left out of the output, because put with a null value removes the
		// key.
		try
		{
			jsonObj.put("type", getType());
			jsonObj.put("param1", getParam1());
			jsonObj.put("param2", getParam2());
			jsonObj.put("param3", getParam3());
		}
		catch (JSONException e)
		{

		}
		return jsonObj;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			// Missing keys give type 0 and empty strings. A null argument keeps the current
			// values.
			type = jsonObject.optInt("type");
			param1 = jsonObject.optString("param1");
			param2 = jsonObject.optString("param2");
            param3 = jsonObject.optString("param3");
		}
	}

	@Override
	public String toString()
	{
		JSONObject jsonObj = toJson();
		return jsonObj == null ? "" : jsonObj.toString();
	}

	/**
	 * 启动窗口标签指定的页面或跳转。
	 */
	public void startAction(Context context, AppInfo appInfo){
		// Any type other than 1 to 4 falls through and does nothing, including 0 from an empty or
		// absent JSON.
		switch (this.type) {
			case 1:
				// The AppInfo's id wins over param1. With appId "12" and param1 "34", detail page
				// 12 opens; an empty appId falls back to 34.
				if (appInfo != null && StringUtil.isNotEmpty(appInfo.getAppId())) {
					GlobalUtil.openAppDetail(context, appInfo.getAppId());
				} else if(StringUtil.isNotEmpty(this.getParam1())){
					GlobalUtil.openAppDetail(context, this.getParam1());
				}
				break;
			case 2:
				if(StringUtil.isNotEmpty(this.getParam1())) {
					// param2 is passed even when it is empty, which it is after fromJson when its
					// key is missing.
					GlobalUtil.openStandComp(this.getParam1(),this.getParam2());
				}
				break;
			case 3:
				// The AppInfo's HTML URL replaces param1 as the address, but param2 is passed as
				// the second argument in both branches.
				if(appInfo != null && StringUtil.isNotEmpty(appInfo.getHtmlUrl())) {
					GlobalUtil.openHtmlActivity(appInfo.getHtmlUrl(), this.getParam2());
				} else if(StringUtil.isNotEmpty(this.getParam1())) {
					GlobalUtil.openHtmlActivity(this.getParam1(), this.getParam2());
				}
				break;
			case 4:
				if(StringUtil.isNotEmpty(this.getParam1())) {
					TheUtil.safeOpenUrl(context, this.getParam1());
				}
				break;
		}
	}
}
