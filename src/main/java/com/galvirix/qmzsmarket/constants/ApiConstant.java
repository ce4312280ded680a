/*
 * Holds request URLs and storage paths as string constants. Most endpoints are HOST plus a path,
 * so changing HOST moves them together; URL_COUNT, the forgot-password page and QMYX_REQUEST_URL
 * are absolute and do not move. The search and app-detail URLs end in an open query parameter
 * (param2=, param1=), so callers append the keyword or id. DOWNLOAD_PATH resolves to
 * "/QmAppMgr/download".
 */
package com.galvirix.qmzsmarket.constants;

public class ApiConstant {

	// http前缀
	public static final String HOST = "http://store.example/";

	public static final String QMZS_REQUEST_URL = HOST + "app/trade.htm";

	// 统计请求接口
	public static final String URL_COUNT = "http://counter.example/appnotify.htm";
	public static final int REQUEST_ID_TEST = 1;

	// 打开忘记密码页面
	public static final String QMYX_FORGET_PASSWORD_PAGE = "http://portal.example/pages/sdk/forgotpassword.html";

	public static final String QMYX_REQUEST_URL = "http://portal.example/sdk/cnt.htm";

	// 最新游戏及详情
	public static final String URL_NEWGAME_INIT = HOST
			+ "app/page/page4_init.appdata";
	public static final String URL_NEWGAME_DETAIL = HOST
			+ "app/page/page2_detail.appdata";

	// 搜索及搜索结果
	public static final String URL_SEARCH_BY_KEYWORD = HOST
			+ "app/app.jsp?aId=page1&type=search&param1=1&param2=";

	// 应用详情
	public static final String URL_APP_DETAIL = HOST
			+ "app/app.jsp?aId=appdetail&type=init&param1=";

	/*
	 * 首页
	 */

	public static final String URL_HOMEPAGE_INIT = HOST
			+ "app/page/page1_init.appdata";

	public static final String URL_HOMEPAGE_DETAIL = HOST
			+ "app/page/page1_detail.appdata";

	/**
	 * The rank page follows the same init/detail pairing as the home page and differs only in the
	 * page3 path.
	 */
	public static final String URL_RANKGAME_INIT = HOST
			+ "app/page/page3_init.appdata";

	public static final String URL_RANKGAME_DETAIL = HOST
			+ "app/page/page3_detail.appdata";

	public static final String URL_APP_MAYLIKE = HOST
			+ "app/app.jsp?aId=mylike&type=mylike";

	/*
	 * 下载相关
	 */
	// 根路径
	public static final String ROOT_PATH = "/QmAppMgr";
	// 下载目录
	public static final String DOWNLOAD_PATH = ROOT_PATH + "/download";

}
