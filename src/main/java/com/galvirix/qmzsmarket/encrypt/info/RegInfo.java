/*
 * Holds the four fields of a registration request and builds the JSON object sent for it. toJson
 * does not write the password as given: it takes the lowercase MD5 hex of the password and
 * RSA-encrypts that with the public key Protocol returns for the plugin context. fromJson copies
 * the four keys back unchanged.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.RSAUtil;
import com.galvirix.qmzsmarket.encrypt.Sign;
import com.galvirix.qmzsmarket.model.PluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册信息。 */
public class RegInfo
		extends JsonInfo
{
	private String regId;			// 用户名/ID/手机号
	private String regPwd;		// 密码明文
	private int checkFlag;		// 验证码标记
	private String checkCode;		// 验证字符串

	public RegInfo()
	{

	}

	public RegInfo(String regId, String regPwd, int checkFlag, String checkCode)
	{
		this.regId = regId;
		this.regPwd = regPwd;
		this.checkFlag = checkFlag;
		this.checkCode = checkCode;
	}

	public String getRegId()
	{
		return regId;
	}

	public void setRegId(String regId)
	{
		this.regId = regId;
	}

	public String getRegPwd()
	{
		return regPwd;
	}

	public void setRegPwd(String regPwd)
	{
		this.regPwd = regPwd;
	}

	public int getCheckFlag()
	{
		return checkFlag;
	}

	public void setCheckFlag(int checkFlag)
	{
		this.checkFlag = checkFlag;
	}

	public String getCheckCode()
	{
		return checkCode;
	}

	public void setCheckCode(String checkCode)
	{
		this.checkCode = checkCode;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObj = new JSONObject();

		// This runs outside the try block, so anything thrown while hashing leaves toJson instead
		// of reaching the catches below.
		String pwdMd5 = Sign.md5(getRegPwd()).toLowerCase();

		try
		{
			jsonObj.put("regId", getRegId());
			// If the key lookup or the encryption throws, the generic catch prints the trace and
			// the object comes back holding only regId.
			jsonObj.put("regPwd", RSAUtil.encryptByPublicKey(pwdMd5, Protocol.getPublicKey(PluginHelper.getContext())));
			jsonObj.put("checkFlag", getCheckFlag());
			jsonObj.put("checkCode", getCheckCode());
		}
		catch (JSONException e)
		{
		}
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonObj;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			// Missing keys read as empty strings and checkFlag as 0. regPwd takes the received
			// value as is, so a later toJson would hash and encrypt it again.
			regId = jsonObject.optString("regId");
			regPwd = jsonObject.optString("regPwd");
			checkFlag = jsonObject.optInt("checkFlag");
			checkCode = jsonObject.optString("checkCode");
		}
	}
}
