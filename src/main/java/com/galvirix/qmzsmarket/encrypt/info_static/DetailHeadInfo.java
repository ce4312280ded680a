/*
 * Holds the header data of an app detail page as ten string fields and copies them to and from
 * JSON under the same snake_case names. fromJson leaves every field untouched for a null argument.
 * Root passes optJSONObject's result here, so a page without a detail_head key keeps every field
 * null, and toJson then writes an empty object.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情解析
 */
public class DetailHeadInfo extends JsonInfo{

    private String app_id;
    private String name;
    private String icon;
    /**
     * The download count and the version code are kept as text; optString turns a JSON number such
     * as 123 into "123".
     */
    private String download_count;
    private String update_time;
    private String head_bg;
    private String package_name;
    private String download_url;
    private String ver_code;
	private String appmd5;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownload_count() {
        return download_count;
    }

    public void setDownload_count(String download_count) {
        this.download_count = download_count;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getHead_bg() {
        return head_bg;
    }

    public void setHead_bg(String head_bg) {
        this.head_bg = head_bg;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getVer_code() {
        return ver_code;
    }

    public void setVer_code(String ver_code) {
        this.ver_code = ver_code;
    }

	public String getAppmd5() {
		return appmd5;
	}

	public void setAppmd5(String appmd5) {
		this.appmd5 = appmd5;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// A null field is left out of the output, because put with a null value removes the
			// key.
			jsonObject.put("app_id", getApp_id());
			jsonObject.put("name", getName());
			jsonObject.put("icon", getIcon());
			jsonObject.put("download_count", getDownload_count());
			jsonObject.put("update_time", getUpdate_time());
			jsonObject.put("head_bg", getHead_bg());
			jsonObject.put("package_name", getPackage_name());
			jsonObject.put("download_url", getDownload_url());
			jsonObject.put("ver_code", getVer_code());
			jsonObject.put("appmd5", getAppmd5());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			// Absent keys become empty strings, not null, so after parsing a non-null object no
			// field is null.
			app_id = jsonObject.optString("app_id");
			name = jsonObject.optString("name");
			icon = jsonObject.optString("icon");
			download_count = jsonObject.optString("download_count");
			update_time = jsonObject.optString("update_time");
			head_bg = jsonObject.optString("head_bg");
			package_name = jsonObject.optString("package_name");
			download_url = jsonObject.optString("download_url");
			ver_code = jsonObject.optString("ver_code");

			appmd5 = jsonObject.optString("appmd5");
		}
	}

	@Override
	public String toString() {
		// This delegates to JsonInfo's toString instead of building its own JSON string as Action
		// does.
		return super.toString();
	}
}
