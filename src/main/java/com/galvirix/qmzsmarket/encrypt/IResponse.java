/*
 * Callback receiving a result code, message and typed payload.
 */
package com.galvirix.qmzsmarket.encrypt;

/**
 * 回调接口
 */
public interface IResponse<T> {
	void onResponse(int responseCode, String responseMessage, T data);
}
