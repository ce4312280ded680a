package com.galvirix.qmzsmarket.network;

import org.json.JSONObject;

/**
 * 网络请求回调接口
 *
 */
public interface HttpRequestCallback {

    /**
     * 请求成功
     *
     * @param object  json对象
     */
    void onSuccess(JSONObject object);

    /**
     * 请求失败
     *
     * @param exception 异常对象
     */
    void onFailure(Exception exception);

}
