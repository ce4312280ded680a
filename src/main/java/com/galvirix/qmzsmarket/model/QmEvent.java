/*
 * Pair of code and message strings, both set once in the constructor and never changed.
 */
package com.galvirix.qmzsmarket.model;

/**
 * EventBus 消息：code 为动作，msg 为包名或提示
 */
public class QmEvent {
	private String code;
	private String msg;

	public QmEvent(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
