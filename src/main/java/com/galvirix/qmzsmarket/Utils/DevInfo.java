/*
 * Gathers device and host-client identifiers once, at construction, and writes them into a
 * caller-supplied JSON object. The IMEI comes from the telephony service, plugin and host versions
 * come from UtilSystem, and the other values come from WindowsClientInfo.getClientValue by key.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.galvirix.qmzsmarket.encrypt.info.WindowsClientInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DevInfo {

	public String sdk_plugin_ver, imei, cpuId; // 游戏插件版本
	private String sdk_host_ver;
	private String pc_client_ver;
	private String devid;
	private String pfile;
	private int emu_id;
	private int emu_type;
	private String emu_ver;

	public DevInfo(Context ctx) {
		this.imei = _getIMEI(ctx);
		this.cpuId = WindowsClientInfo
				.getClientValue("cpuid");
		this.sdk_plugin_ver = UtilSystem.getSdkPluginVer(ctx);
		this.sdk_host_ver = UtilSystem.getSdkHostVer(ctx);
		this.pc_client_ver = WindowsClientInfo
				.getClientValue("pc_client_ver");
		this.devid = WindowsClientInfo
				.getClientValue("devid");
		this.pfile = WindowsClientInfo
				.getClientValue("pfile");
		// Both numbers share one try. If emu_id fails to parse, emu_type is not attempted, and any
		// field left unparsed stays at its default 0. Integer.parseInt also throws
		// NumberFormatException for a null string.
		try {
			this.emu_id = Integer
					.parseInt(WindowsClientInfo
							.getClientValue("emu_id"));
			this.emu_type = Integer
					.parseInt(WindowsClientInfo
							.getClientValue("emu_type"));
		} catch (NumberFormatException e) {
		}
		this.emu_ver = WindowsClientInfo
				.getClientValue("emu_ver");
	}

	public String getIMEI() {
		return this.imei;
	}

	public String getSdkPluginVer() {
		return this.sdk_plugin_ver;
	}

	public String getSdkHostVer() {
		return this.sdk_host_ver;
	}

	public String getCpuId() {
		return this.cpuId;
	}

	private static String _getIMEI(Context ctx) {
		// getDeviceId needs the READ_PHONE_STATE permission and can return null on devices without
		// telephony.
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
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

	public int getEmuId() {
		return emu_id;
	}

	public int getEmuType() {
		return emu_type;
	}

	public String getEmuVer() {
		return emu_ver;
	}

	/**
	 * Adds to the given object rather than building a new one. With Android's JSONObject a null
	 * value removes its key, so a missing IMEI or client value leaves that key out.
	 */
	public void toJSON(JSONObject devObj) throws JSONException {
		devObj.put("imei", this.getIMEI());
		devObj.put("cpuid", this.getCpuId());
		devObj.put("sdk_plugin_ver", this.getSdkPluginVer());
		devObj.put("sdk_host_ver", this.getSdkHostVer());
		devObj.put("pc_client_ver", this.getPcClientVer());
		devObj.put("devid", this.getDevId());
		devObj.put("pfile", this.getPfile());
		devObj.put("emu_id", this.getEmuId());
		devObj.put("emu_type", this.getEmuType());
		devObj.put("emu_ver", this.getEmuVer());
	}
}
