/*
 * Carries the collected user identity and converts it to and from JSON under the same seven key
 * names. The identity is three session ids, a nickname and three platform ids. isLoggedIn looks
 * only at the three session ids. fromJSON keeps any field whose key is absent, so a partial JSON
 * updates an existing object rather than resetting it.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集到的用户信息。
 */
public class UserInfo
{
    private String qmId; // 用户ID
    private String sId; // sid

    private String accountId; // 账号ID

    private String nickName;

    private String wdjPlatformId;//豌豆荚平台id

    private String wdjAppId;//豌豆荚应用id

    private String wdjUid;//豌豆荚用户id

    public UserInfo()
    {
    }

    public UserInfo(String qmId, String sId, String accountId, String nickName)
    {
        this.qmId = qmId;
        this.sId = sId;
        this.accountId = accountId;
        this.nickName = nickName;
    }
    
    /**
     * This only null-checks the three ids, and empty strings count as present. A UserInfo built
     * with the four-argument constructor and "" for each id still reports true.
     */
    public boolean isLoggedIn(){
    	return qmId != null && sId != null && accountId != null;
    }

    public String getQmId()
    {
        return qmId;
    }

    public void setQmId(String userid)
    {
        this.qmId = userid;
    }

    public String getsId()
    {
        return sId;
    }

    public void setsId(String sid)
    {
        this.sId = sid;
    }

    public String getAccountId()
    {
        return accountId;
    }

    public void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }

    public String getWdjAppId()
    {
        return wdjAppId;
    }

    public void setWdjAppId(String wdjAppId)
    {
        this.wdjAppId = wdjAppId;
    }

    public String getWdjPlatformId()
    {
        return wdjPlatformId;
    }

    public void setWdjPlatformId(String wdjPlatformId)
    {
        this.wdjPlatformId = wdjPlatformId;
    }

    public String getWdjUid()
    {
        return wdjUid;
    }

    public void setWdjUid(String wdjUid)
    {
        this.wdjUid = wdjUid;
    }

    /**
     * Null fields are left out, because org.json's put with a null value removes the key. fromJSON
     * then leaves those fields as they are in the receiving object.
     */
    public JSONObject toJSON()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("qmId", getQmId());
            jsonObj.put("sId", getsId());
            jsonObj.put("accountId", getAccountId());
            jsonObj.put("nickName", getNickName());
            jsonObj.put("wdjPlatformId", getWdjPlatformId());
            jsonObj.put("wdjAppId", getWdjAppId());
            jsonObj.put("wdjUid", getWdjUid());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return jsonObj;
    }

    /**
     * Each field falls back to its own current value when its key is absent; for example,
     * {"nickName":"a"} changes only nickName. jsonObj must be non-null, since it is dereferenced
     * without a check.
     */
    public void fromJSON(JSONObject jsonObj)
    {
        qmId = jsonObj.optString("qmId", getQmId());
        sId = jsonObj.optString("sId", getsId());
        accountId = jsonObj.optString("accountId", getAccountId());
        nickName = jsonObj.optString("nickName", getNickName());
        wdjPlatformId = jsonObj.optString("wdjPlatformId", getWdjPlatformId());
        wdjAppId = jsonObj.optString("wdjAppId", getWdjAppId());
        wdjUid = jsonObj.optString("wdjUid", getWdjUid());
    }

}
