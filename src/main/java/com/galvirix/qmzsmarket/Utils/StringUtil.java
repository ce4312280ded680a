/*
 * Null-tolerant string checks, a sorted key=value joiner and lowercase hex encoding.
 */
package com.galvirix.qmzsmarket.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean contains(String str, String sub) {
		return str != null && sub != null && str.contains(sub);
	}

	/**
	 * 把参数按键排序后拼接成 "k1=v1&k2=v2"
	 */
	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Sorting makes the output independent of the map's order, so {b=2, a=1} gives "a=1&b=2".
		// A null value is appended as the text null.
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(params.get(key));
		}
		return sb.toString();
	}

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF keeps negative bytes in range, so -1 becomes ff.
			sb.append(String.format("%02x", 0xFF & b));
		}
		return sb.toString();
	}
}
