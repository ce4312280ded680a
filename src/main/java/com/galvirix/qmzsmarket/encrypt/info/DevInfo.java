/*
 * Collects device identifiers once, at construction, and writes them into a caller-supplied JSON
 * object. The IMEI comes from the telephony service, the SDK version from App.getVersionCode, and
 * the remaining values from keyed WindowsClientInfo lookups. An existing instance does not see
 * later changes to those sources.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvirix.qmzsmarket.model.App;
import com.galvirix.qmzsmarket.model.PluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device information
 */
public class DevInfo{
	private String imei;
	private String cpuId;
	private String sdk_ver;
	private String pc_client_ver;
	private String devid;
	private String pfile;
	
	public  DevInfo(Context context) {
		imei = _getIMEI(context);
		cpuId = WindowsClientInfo.getClientValue("cpuid");
		sdk_ver = App.getVersionCode(context);
		pc_client_ver = WindowsClientInfo.getClientValue("pc_client_ver");
		devid = WindowsClientInfo.getClientValue("devid");
		pfile = WindowsClientInfo.getClientValue("pfile");
	}

	public String getImei() {
		return imei;
	}

	public String getSdkVer() {
		return sdk_ver;
	}

	public String getCpuId() {
		return cpuId;
	}

	/**
	 * Returns an empty string unless PluginHelper.getPermission() is true; only then is the
	 * telephony service asked for the device id.
	 */
	private static String _getIMEI(Context context){
		String imeiTxt = "";
		
		if(PluginHelper.getPermission()){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imeiTxt = tm.getDeviceId();
		}
	
		return imeiTxt;
	}
	
	public String getPcClientVer() {
		return pc_client_ver;
	}
	
	public String getDevId() {
		return devid;
	}
	
	public String getPfile() {
		return pfile;
	}
	
	/**
	 * Adds keys to the given object in place. client_ver is always the literal 2.0 rather than a
	 * stored field, and a null value leaves its key out.
	 */
	public void dataToJSON(JSONObject devObj) throws JSONException{
		devObj.put("imei", getImei());
		devObj.put("cpuid", getCpuId());
		devObj.put("sdk_ver", getSdkVer());
		devObj.put("client_ver", "2.0");
		devObj.put("pc_client_ver", getPcClientVer());
		devObj.put("devid", getDevId());
		devObj.put("pfile", getPfile());
	}
}
