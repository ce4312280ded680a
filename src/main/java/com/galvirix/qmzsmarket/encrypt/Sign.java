/*
 * Signs a parameter map: entries are copied into a key-sorted TreeMap with null values turned into
 * empty strings, joined as k=v&..., followed by the key, and hashed through
 * ImageLoaderUtils.toMD5.
 */
package com.galvirix.qmzsmarket.encrypt;

import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 报文签名：按键排序拼接 "k=v&..."，末尾加上密钥后取 md5
 */
public class Sign {

	public static String getSign(Map<String, String> params, String key) {
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sorted.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		return md5(StringUtil.createLinkString(sorted) + key);
	}

	public static String md5(String text) {
		return ImageLoaderUtils.toMD5(text);
	}
}
