/*
 * Process-wide switches that are not final, so any code can change them at runtime.
 */
package com.galvirix.qmzsmarket.Utils;

public class GlobalConfig {
	public static boolean UMUPDATE_WIFI = false;
	// 调试模式日志方便调试封版
	public static boolean OPEN_LOG      = true;
	// 友盟调试模式
	public static boolean OPEN_UM_DEBUG = false;


}
