/*
 * Collects string keys shared across components: intent extra names, short action names, fully
 * qualified custom broadcast actions under the qmzs.intent.action prefix, and setting keys for
 * cache clearing, update checks, installing and PC sync. Because receivers and readers match on
 * the exact string, the sending side and the receiving side must both use these constants.
 */
package com.galvirix.qmzsmarket.constants;

public class MarketConstant {

	public static final String PACKAGE_NAME = "com.galvirix.qmzsmarket";

	/**
	 * These are extra keys, so a value put under one name is found only by reading it back under
	 * the same name.
	 */
	public static final String INTENT_URL = "intentURL";
	public static final String INTENT_LIST = "componentList";
	public static final String INTENT_MAYLIKE_LIST = "maylike_componetlist";

	public static final String INTENT_TITLE = "intentTitle";

	public final static String EXTRA_APP_NAME = "appName";

	/**
	 * These are short action values with no package prefix, unlike the qmzs.intent.action ones
	 * below. Some strings differ from their names: ACTION_DOWNLOADING is "download_start" and
	 * ACTION_APPDETAIL is "game_detail".
	 */
	public static final String ACTION_INSTALL_SUCCESS = "install_success";
	public static final String ACTION_INSTALLING = "install";
	public static final String ACTION_OPENTAB = "open_tab";
	public static final String ACTION_OPENSUBTAB = "open_sub_tab";
	public static final String ACTION_DOWNLOAD_CANCEL = "download_cancel";
	public static final String ACTION_DOWNLOADING = "download_start";
	public static final String ACTION_DOWNLOAD_SUCCESS = "download_success";
	public static final String ACTION_UPDATE = "update";
	public static final String ACTION_APPDETAIL = "game_detail";

	// specials value
	public static final String DOWN_INST_GAME = "down_inst_game";

	// 自定义交互接口,以intent的形式传递
	// 卸载
	public static final String ACTION_PACKAGE_REMOVED = "qmzs.intent.action.APK_PACKAGE_REMOVED";

	// 安装成功
	public static final String ACTION_PACKAGE_INSTALLED = "qmzs.intent.action.APK_PACKAGE_INSTALLED";

	/**
	 * Shares the qmzs.intent.action prefix with the removal and install broadcasts around it.
	 */
	public static final String ACTION_UPDATE_INSTALL_SUCCESS = "qmzs.intent.action.ACTION_UPDATE_INSTALL_SUCCESS";

	// 打开安装程序
	public static final String ACTION_PACKAGE_INSTALLING = "qmzs.intent.action.ACTION_PACKAGE_INSTALLING";

	// 下载取消
	public static final String ACTION_DOWNLOAD_CANCELED = "qmzs.intent.action.DOWNLOAD_CANCELED";

	// 清理缓存
	public static final String CLEAR_CACHE = "clearCache";

	// 自动检测更新开关
	public static final String AUTO_CHECK_UPDATE = "autoCheckUpdate";

	// 自动安装
	public static final String AUTO_INSTALL = "autoInstall";

	// 自动安装（Root）
	public static final String AUTO_INSTALL_ROOT = "autoInstallRoot";

	// 同步到电脑
	public static final String AUTO_SYNC_PC = "autoSyncToPc";

	/**
	 * This subdirectory is separate from ApiConstant.DOWNLOAD_PATH, which is "/QmAppMgr/download".
	 */
	public static final String DEFAULT_DL_SUBDIR = "/LiQuMarket/Download";
}
