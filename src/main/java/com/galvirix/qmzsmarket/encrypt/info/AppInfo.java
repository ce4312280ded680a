/*
 * Holds one market app entry and converts it between JSON, its JSON string form and an Android
 * Parcel. fromJson and toJson share the same key names, so an object written by toJson reads back
 * through fromJson or toAppInfo with the same field values. The Parcel path carries only the id,
 * name, download URL, package name, icon URL and version code, and every other field comes back at
 * its default after unparceling. The public m-prefixed fields and htmlUrl travel through neither
 * JSON nor Parcel.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo extends JsonInfo implements Serializable,Parcelable{

	/**
	 * Values for appType, which is stored under the JSON key isgame; fromJson yields 0 (unknown)
	 * when that key is absent.
	 */
	public static final int APP_TYPE_UNKNOW=0;
	public static final int APP_TYPE_GAME=1;
	public static final int APP_TYPE_APP=2;
	
	/**
	 * Values for gameCanPcPlay, which is stored under the JSON key haspc; an absent key reads back
	 * as 0.
	 */
	public static final int GAME_CANNOT_PCPLAY=0;
	public static final int GAME_CAN_PCPLAY=1;
	
	/**
	 * Reads values in the exact order writeToParcel writes them, so changing one order without the
	 * other shifts every value. The constructor takes verCode before the icon URL, so the locals
	 * are matched to arguments by name, not by read position.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {  
      
        public AppInfo createFromParcel(Parcel source) {  
            String appId = source.readString(); 
            String name = source.readString();
            String url = source.readString();
            String packageName = source.readString();
            String iconurl = source.readString();
            int  verCode = source.readInt();
            return new AppInfo(appId, name, url, packageName,verCode,iconurl);
        }  
  
        public AppInfo[] newArray(int size) {  
            return new AppInfo[size];  
        }  
    };  

	private String appId;
	private String appName;
	private String dlUrl;
	private String pkgName; 
	private String icoUrl;
	private String size;
	private String ver; 
	private int verCode; 
	private String appMd5;
	private String downloadtimes;
	private String fileName;
	private String searchPkgName;
	
	private int appType=APP_TYPE_UNKNOW;
	private int gameCanPcPlay=GAME_CANNOT_PCPLAY;
	
	public Drawable mIconDrawable;
	public int mInstallLoc = -1;
	public String mFilePath;
	public boolean mIsSystemApp;
	public int mInstallPref = -1;
	public String htmlUrl;
	public AppInfo(){	
		
	}
	
	/**
	 * Used by CREATOR; it sets only these six fields, and the rest keep their declared defaults.
	 */
	public AppInfo(String appId,String appName,String dlUrl,String pkgName,int verCode,String iconurl)
	{
		this.appId = appId;
		this.appName = appName;
		this.dlUrl = dlUrl;
		this.pkgName = pkgName;
		this.verCode = verCode;
		icoUrl = iconurl;
	}
	
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getDlUrl() {
		return dlUrl;
	}

	public void setDlUrl(String dlUrl) {
		this.dlUrl = dlUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIcoUrl() {
		return icoUrl;
	}

	public void setIcoUrl(String icoUrl) {
		this.icoUrl = icoUrl;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getAppMd5() {
		return appMd5;
	}

	public void setAppMd5(String appMd5) {
		this.appMd5 = appMd5;
	}

	public String getDownloadtimes() {
		return downloadtimes;
	}

	public void setDownloadtimes(String downloadtimes) {
		this.downloadtimes = downloadtimes;
	}

	public String getSearchPkgName() {
		return searchPkgName;
	}

	public void setSearchPkgName(String searchPkgName) {
		this.searchPkgName = searchPkgName;
	}
	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}
	public int getGameCanPcPlay() {
		return gameCanPcPlay;
	}

	public void setGameCanPcPlay(int gameCanPcPlay) {
		this.gameCanPcPlay = gameCanPcPlay;
	}
	
	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}
	
	/**
	 * A null String field leaves its key out, because JSONObject.put with a null value removes the
	 * mapping. A JSONException returns the keys added so far.
	 */
	public JSONObject toJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("pkgname", getPkgName());
			jsonObj.put("appid", getAppId());
			jsonObj.put("appname", getAppName());
			jsonObj.put("size", getSize());
			jsonObj.put("verName", getVer());
			jsonObj.put("verCode", getVerCode());
			jsonObj.put("dlUrl", getDlUrl());
			jsonObj.put("icoUrl", getIcoUrl());
			jsonObj.put("apkmd5", getAppMd5());
			jsonObj.put("downtimes", getDownloadtimes());
			jsonObj.put("searchPgkName", getSearchPkgName());
			jsonObj.put("isgame", getAppType());
			jsonObj.put("haspc", getGameCanPcPlay());
		} catch (JSONException e) {
		}
		return jsonObj;
	}

	/**
	 * Missing keys become empty strings or 0 through optString and optInt. For example, an entry
	 * without isgame gets APP_TYPE_UNKNOW and one without verCode gets 0.
	 */
	public void fromJson(JSONObject jsonObject) {
		pkgName = jsonObject.optString("pkgname");
		appId = jsonObject.optString("appid");
		appName = jsonObject.optString("appname");
		size = jsonObject.optString("size");
		ver = jsonObject.optString("verName");
		verCode = jsonObject.optInt("verCode");
		dlUrl = jsonObject.optString("dlUrl");
		icoUrl = jsonObject.optString("icoUrl");
		appMd5 = jsonObject.optString("apkmd5");
		downloadtimes = jsonObject.optString("downtimes");
		searchPkgName = jsonObject.optString("searchPgkName");
		appType = jsonObject.optInt("isgame");
		gameCanPcPlay = jsonObject.optInt("haspc");
	}

	/**
	 * Returns the same JSON text that toAppInfo parses back.
	 */
	public String toString() {
		JSONObject jsonObj = toJson();
		return jsonObj == null ? "" : jsonObj.toString();
	}

	/**
	 * Returns null when the string is not valid JSON, after printing the parse error. Otherwise it
	 * returns a new AppInfo filled by fromJson, whose fields may be empty if keys were missing.
	 */
	public static AppInfo toAppInfo(String strjson) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(strjson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppInfo app = null;
		if (jsonObj != null) {
			app = new AppInfo();
			app.fromJson(jsonObj);
		}
		return app;
	}
	/**
	 * True only when the package name is non-null and non-empty, so a parsed entry without pkgname
	 * fails this check.
	 */
	public boolean bCanUse()
	{
		return !TextUtils.isEmpty(getPkgName());
	}
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes six values in the order createFromParcel reads them; flags are ignored.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(appId);
		dest.writeString(appName);	
		dest.writeString(dlUrl);
		dest.writeString(pkgName);
		dest.writeString(icoUrl);
		dest.writeInt(verCode);
	}  
}
