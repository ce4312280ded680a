/*
 * Performs one blocking GET or POST and passes the parsed JSON object to a callback. toRunnable
 * wraps execute in a Runnable that the caller runs on a worker thread. execute builds the URL or
 * body, sends an optional Authorization header and reads the response as UTF-8. deliver then
 * routes the outcome to onSuccess or onFailure, either posted to the main looper or called
 * directly.
 */
package com.galvirix.qmzsmarket.network;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一次http请求，结果解析为JSONObject后回调
 */
public class HttpRequest {

	public enum HokoNetworkOperationType {
		GET, POST
	}

	private static final int TIMEOUT = 15000;

	private final HokoNetworkOperationType type;
	private final String url;
	private final String token;
	private final String parameters;
	// true: 回调在主线程执行；false: 在执行请求的线程直接回调
	private final boolean callbackOnMainThread;

	public HttpRequest(HokoNetworkOperationType type, String url, String token, String parameters) {
		this(type, url, token, parameters, true);
	}

	public HttpRequest(HokoNetworkOperationType type, String url, String token, String parameters,
			boolean callbackOnMainThread) {
		this.type = type;
		this.url = url;
		this.token = token;
		this.parameters = parameters;
		this.callbackOnMainThread = callbackOnMainThread;
	}

	public Runnable toRunnable(final HttpRequestCallback callback) {
		return new Runnable() {
			@Override
			public void run() {
				JSONObject result = null;
				Exception error = null;
				try {
					// Any failure, from network errors to a body that is not a JSON object,
					// becomes an onFailure call instead of an exception thrown out of run.
					result = new JSONObject(execute());
				} catch (Exception e) {
					error = e;
				}
				deliver(callback, result, error);
			}
		};
	}

	private void deliver(final HttpRequestCallback callback, final JSONObject result, final Exception error) {
		if (callback == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					callback.onFailure(error);
				} else {
					callback.onSuccess(result);
				}
			}
		};
		if (callbackOnMainThread) {
			new Handler(Looper.getMainLooper()).post(r);
		} else {
			r.run();
		}
	}

	private String execute() throws IOException {
		String target = url;
		if (type == HokoNetworkOperationType.GET && parameters != null) {
			// GET appends the parameters to the query and joins with & when the URL already has
			// one, so "/a?x=1" plus "y=2" gives "/a?x=1&y=2".
			target = url + (url.contains("?") ? "&" : "?") + parameters;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(type.name());
			if (token != null) {
				conn.setRequestProperty("Authorization", token);
			}
			if (type == HokoNetworkOperationType.POST) {
				byte[] body = (parameters == null ? "" : parameters).getBytes("UTF-8");
				conn.setDoOutput(true);
				// A body that starts with { is sent as JSON; anything else is sent as form data.
				conn.setRequestProperty("Content-Type", body.length > 0 && body[0] == '{'
						? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status of 300 or more throws, so only bodies with lower status codes are read.
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + target);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} finally {
			// disconnect runs in finally so that the connection is released even when reading
			// throws.
			conn.disconnect();
		}
	}
}
