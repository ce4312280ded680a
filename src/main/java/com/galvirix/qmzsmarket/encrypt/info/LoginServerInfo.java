/*
 * Holds the server's reply to a login: session id, qt token, account data, phone number and
 * phone-check details. It does not extend JsonInfo. Only fromJson carries data in, and toJson
 * always returns null.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONObject;

public class LoginServerInfo{
	private String sId;// 会话Id
	private String qt;// 用于验证的token
	private String accountId;// 账号Id
	private String nickName;// 昵称
	/**
	 * The three wdj fields are filled only by their setters; neither fromJson nor the constructors
	 * touch them.
	 */
	private String wdjAppId;
	private String wdjPlatformId;
	private String wdjUid;
	private String tele;	// 电话号码
	private int checkFlag;// 验证手机号标识
	private String checkUrl;// 验证手机的url

	public LoginServerInfo() {}
	
	public LoginServerInfo(String sId, String qt, String accountId, String nickName, String tele, int checkFlag, String checkUrl) {
		this.sId = sId;
		this.qt = qt;
		this.accountId = accountId;
		this.nickName = nickName;
		this.tele = tele;
		this.checkFlag = checkFlag;
		this.checkUrl = checkUrl;
	}
	
	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getQt() {
		return qt;
	}

	public void setQt(String qt) {
		this.qt = qt;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTele() {
		return tele;
	}

	public void setTele(String tele) {
		this.tele = tele;
	}

	public int getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(int checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getCheckUrl() {
		return checkUrl;
	}

	public void setCheckUrl(String checkUrl) {
		this.checkUrl = checkUrl;
	}

	public String getWdjAppId() {
		return wdjAppId;
	}

	public void setWdjAppId(String wdjAppId) {
		this.wdjAppId = wdjAppId;
	}

	public String getWdjPlatformId() {
		return wdjPlatformId;
	}

	public void setWdjPlatformId(String wdjPlatformId) {
		this.wdjPlatformId = wdjPlatformId;
	}

	public String getWdjUid() {
		return wdjUid;
	}

	public void setWdjUid(String wdjUid) {
		this.wdjUid = wdjUid;
	}

	/**
	 * Always null, so this class cannot be serialized to JSON through this method.
	 */
	public JSONObject toJson() {
		return null;
	}

	/**
	 * A null object leaves every field unchanged; missing keys become empty strings or 0.
	 */
	public void fromJson(JSONObject jsonObject) {
		if(jsonObject != null){
			sId = jsonObject.optString("sId");
			qt = jsonObject.optString("qt");
			accountId = jsonObject.optString("accountId");
			nickName = jsonObject.optString("nickName");
			tele = jsonObject.optString("tele");
			checkFlag = jsonObject.optInt("checkFlag");
			checkUrl = jsonObject.optString("checkUrl");
		}
	}
}
