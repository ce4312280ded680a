/*
 * Holds the server's reply to a registration: either a qmId with check mode 0, or a check mode and
 * the URL to fetch the check from. fromJson overwrites all three fields and reads missing keys as
 * empty strings or 0; a null argument leaves the fields unchanged.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONObject;

public class RegServerInfo
{
	private String qmId;
	private int checkFlag; // 验证方式（0：无验证）
	private String checkUrl; // 验证码获取url

	public RegServerInfo()
	{

	}
	
	/**
	 * Builds the no-check form, with checkFlag 0 and an empty URL.
	 */
	public RegServerInfo(String qmId)
	{
		this.qmId = qmId;
		this.checkFlag = 0;
		this.checkUrl = "";
	}

	/**
	 * Builds the check form, with qmId set to empty rather than null.
	 */
	public RegServerInfo(int checkFlag, String checkUrl)
	{
		this.qmId = "";
		this.checkFlag = checkFlag;
		this.checkUrl = checkUrl;
	}

	public String getQmId()
	{
		return qmId;
	}

	public void setQmId(String qmId)
	{
		this.qmId = qmId;
	}

	public int getCheckFlag()
	{
		return checkFlag;
	}

	public void setCheckFlag(int checkFlag)
	{
		this.checkFlag = checkFlag;
	}

	public String getCheckUrl()
	{
		return checkUrl;
	}

	public void setCheckUrl(String checkUrl)
	{
		this.checkUrl = checkUrl;
	}

	public JSONObject toJson()
	{
		return null;
	}


	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			// 登录态
			qmId = jsonObject.optString("qmId");

			// 验证码控件信息
			checkFlag = jsonObject.optInt("checkFlag");
			checkUrl = jsonObject.optString("checkUrl");
		}
	}
}
