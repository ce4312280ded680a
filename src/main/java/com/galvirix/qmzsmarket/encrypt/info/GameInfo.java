/*
 * Describes a game for a request: its id, a channel id read from this app's own APK, and a client
 * id from WindowsClientInfo. The channel is resolved once and kept in preferences, so later
 * instances reuse it without opening the APK again. dataToJSON writes the three values into a
 * caller's object.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.galvirix.qmzsmarket.model.PreferenceUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfo{
	private String gameId;
	private String sdkPID;
	private String clientPID;
	
	public GameInfo() {}
	
	/**
	 * Calls _getChannel, which may scan the installed APK on first use; an empty client value
	 * falls back to default.
	 */
	public GameInfo(String gameId, Context context) {
		this.gameId = gameId;
		//渠道号从安装包中读取
		sdkPID = _getChannel(context);
		clientPID = WindowsClientInfo.getClientValue("cntpid");
		if(TextUtils.isEmpty(clientPID)){
			clientPID = "default";
		}
	}
	
	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getSdkPID() {
		return sdkPID;
	}

	public String getClientPID() {
		return clientPID;
	}
	
	/**
	 * Takes the first APK entry whose name contains META-INF/channel_ and strips that text, so an
	 * entry named META-INF/channel_abc yields abc. With no such entry, or if the APK cannot be
	 * opened, the value becomes quanmin. Whatever is chosen is saved, so the scan is not repeated.
	 */
	private String _getChannel(Context context){
		final String CHANNEL = "channel";
		String pid  = PreferenceUtil.getPrefString(context, CHANNEL, "");
		if(TextUtils.isEmpty(pid)){
			ApplicationInfo appinfo = context.getApplicationInfo(); 
			String sourceDir = appinfo.sourceDir; 
			String channel = null; 
			ZipFile zipfile = null; 
			try { 
				zipfile = new ZipFile(sourceDir); 
				Enumeration<?> entries = zipfile.entries(); 
				while(entries.hasMoreElements()){ 
					ZipEntry entry = ((ZipEntry)entries.nextElement()); 
					String entryName = entry.getName(); 
					if(entryName.contains("META-INF/channel_")){ 
						channel = entryName.replace("META-INF/channel_", ""); 
						break; 
					} 
				} 
			} catch (IOException e) { 
				e.printStackTrace(); 
			} finally {
				// Closes the zip whether or not the scan succeeded.
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if(channel != null && channel.length()>0){ 
				pid = channel;
			}else{
				pid = "quanmin";
			}
			PreferenceUtil.setPrefString(context, CHANNEL, pid);
		}
		return pid;
	}
	
	public void dataToJSON(JSONObject gameObj) throws JSONException{
		gameObj.put("gameId", getGameId());
		gameObj.put("sdkpid", getSdkPID());
		gameObj.put("cntpid", getClientPID());
	}
}
