/*
 * Wraps each GET or POST call in an HttpRequest and runs the runnable it produces through a new
 * NetworkAsyncTask, so the caller returns at once and hears back only through the
 * HttpRequestCallback. JsonInfo bodies are turned into a string with toJson().toString() first, so
 * every overload hands HttpRequest the same string form. The third constructor argument is null in
 * all four overloads.
 */
package com.galvirix.qmzsmarket.network;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

/**
 * http等请求管理类
 *
 */
public class RequestManager {

    /**
     * 将JsonInfo对象丢到线程池处理，post请求
     *
     * @param object            json对象
     * @param url               请求地址
     * @param httpRequestCallback  请求回调接口对象
     */
    public static void postRequest(JsonInfo object, String url,
                                   HttpRequestCallback httpRequestCallback) {
        // The JsonInfo must be non-null, because toJson() is called on it before the request is
        // built.
        HttpRequest httpRequest = new HttpRequest(
                HttpRequest.HokoNetworkOperationType.POST, url, null, object
                .toJson().toString());
        new NetworkAsyncTask(httpRequest.toRunnable(httpRequestCallback)).execute();
    }

    /**
     * 将JsonInfo对象丢到线程池处理，post请求(JsonInfo对象已经转换为字符串)
     *
     * @param jsonString        json字符串
     * @param url               请求地址
     * @param httpRequestCallback  请求回调接口对象
     */
    public static void postRequest(String jsonString, String url,
                                   HttpRequestCallback httpRequestCallback) {
        // Same as the JsonInfo overload, for callers that already hold the serialized body; the
        // string is passed on unchanged.
        HttpRequest httpRequest = new HttpRequest(
                HttpRequest.HokoNetworkOperationType.POST, url, null, jsonString
        );
        new NetworkAsyncTask(httpRequest.toRunnable(httpRequestCallback)).execute();
    }

    /**
     * 将JsonInfo对象丢到线程池处理，get请求
     *
     * @param object            json对象
     * @param url               请求地址
     * @param httpRequestCallback  请求回调接口对象
     */
    public static void getRequest(JsonInfo object, String url,
                                  HttpRequestCallback httpRequestCallback) {
        // A GET still carries the serialized JsonInfo as its body argument; HttpRequest decides
        // how to place it.
        HttpRequest httpRequest = new HttpRequest(
                HttpRequest.HokoNetworkOperationType.GET, url, null, object
                .toJson().toString());
        new NetworkAsyncTask(httpRequest.toRunnable(httpRequestCallback)).execute();
    }

    /**
     * 丢到线程池处理，不带请求内容的get请求
     *
     * @param url               请求地址
     * @param httpRequestCallback  请求回调接口对象
     */
    public static void getRequest(String url,
                                  HttpRequestCallback httpRequestCallback) {
        // Both the third and fourth arguments are null, so no body string is supplied with the
        // URL.
        HttpRequest httpRequest = new HttpRequest(
                HttpRequest.HokoNetworkOperationType.GET, url, null, null
        );
        new NetworkAsyncTask(httpRequest.toRunnable(httpRequestCallback))
                .execute();
    }
}
