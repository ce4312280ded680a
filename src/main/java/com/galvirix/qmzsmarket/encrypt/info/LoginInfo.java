/*
 * Builds the JSON body for a login, either with an account id and password or with only a qt
 * token. Each constructor sets the other path's fields to empty values. toJson never sends the
 * plain password, and fromJson copies keys back without any decoding.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import android.text.TextUtils;

import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.RSAUtil;
import com.galvirix.qmzsmarket.encrypt.Sign;
import com.galvirix.qmzsmarket.model.PluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo extends JsonInfo{
	
	private String qmId;
	private String pwd;
	private int checkFlag;
	private String checkCode;
	private String qt;

	public LoginInfo() {}
	
	public LoginInfo(String qmId, String pwd, int checkFlag, String checkCode) {
		this.qmId = qmId;
		this.pwd = pwd;
		this.checkFlag = checkFlag;
		this.checkCode = checkCode;
		this.qt = "";
	}

	public LoginInfo(String qt) {
		this.qmId = "";
		this.pwd = "";
		this.checkFlag = 0;
		this.checkCode = "";
		this.qt = qt;
	}
	
	public String getQmId() {
		return qmId;
	}

	public void setQmId(String qmId) {
		this.qmId = qmId;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getCheckFlag() {
		return checkFlag;
	}

	public void setCheckFlag(int checkFlag) {
		this.checkFlag = checkFlag;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}

	public String getQt() {
		return qt;
	}

	public void setQt(String qt) {
		this.qt = qt;
	}

	/**
	 * The password is hashed with Sign.md5, lowercased, then encrypted with the RSA public key
	 * from Protocol; an empty password omits the pwd key. Any other exception is printed, and the
	 * object is returned with only the keys added before it.
	 */
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("qmId", getQmId());
			if(!TextUtils.isEmpty(pwd)){
				String pwdMd5 = Sign.md5(getPwd());
				pwdMd5 = pwdMd5.toLowerCase();
				jsonObj.put("pwd", RSAUtil.encryptByPublicKey(pwdMd5, Protocol.getPublicKey(PluginHelper.getContext())));
			}
			jsonObj.put("checkFlag", getCheckFlag());
			jsonObj.put("checkCode", getCheckCode());
			jsonObj.put("qt", getQt());
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * Stores pwd exactly as given, so feeding toJson output back here yields the encrypted hash,
	 * not the password.
	 */
	public void fromJson(JSONObject jsonObject) {
		if(jsonObject != null){
			qmId = jsonObject.optString("qmId");
			pwd = jsonObject.optString("pwd");
			checkFlag = jsonObject.optInt("checkFlag");
			checkCode = jsonObject.optString("checkCode");
			qt = jsonObject.optString("qt");
		}
	}
}
