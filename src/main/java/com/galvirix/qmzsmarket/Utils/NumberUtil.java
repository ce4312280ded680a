/*
 * Parses trimmed text as an int; a null value also ends in the catch.
 */
package com.galvirix.qmzsmarket.Utils;

public class NumberUtil {

	/**
	 * 无法解析时返回0
	 */
	public static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
