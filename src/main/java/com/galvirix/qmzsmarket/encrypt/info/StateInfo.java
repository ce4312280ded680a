/*
 * Holds a status code, a message and an optional JSON payload, all fixed by the constructor and
 * exposed read-only.
 */
package com.galvirix.qmzsmarket.encrypt.info;

import org.json.JSONObject;

/**
 * 解密后的应答：状态码、提示和数据
 */
public class StateInfo {
	private int code;
	private String msg;
	private JSONObject object;

	public StateInfo(int code, String msg, JSONObject object) {
		this.code = code;
		this.msg = msg;
		this.object = object;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public JSONObject getObject() {
		return object;
	}
}
