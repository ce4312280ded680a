/*
 * Defines integer type codes for list-row wrappers and maps a code to a freshly built
 * BaseViewWrapper subclass. getViewTypeExsit reports whether a code is among the recognised ones,
 * and getViewWrapperByType builds the matching wrapper. The codes are public static ints that are
 * not final, so they can be reassigned, and every comparison uses their current values. This
 * numbering differs from TypeFactory's VIEWTYPE codes: a group title is 1 here but
 * VIEWTYPE_GROUP_TITLE is 14 there.
 */
package com.galvirix.qmzsmarket.customcomponents;

import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;

public class ComponentsFactory {

	/**
	 * This is the single instance, created on the first getInstance call.
	 */
	private static ComponentsFactory m_Instance = null;

	/**
	 * getViewTypeExsit also accepts 0, and getViewWrapperByType maps it to VW_UnKnow.
	 */
	public static int TYPE_UNKNOW = 0;

	// 大类：游戏列表
	// Title
	public static int TYPE_GROUP_TITLE = 1;
	// foot
	public static int TYPE_GROUP_TAIL = 2;

	// 小类：基础item
	// 游戏组件小类 11种
	// 1、
	public static int TYPE_ITEM_GAME_INTRO_SINGLE = 3;
	// 2、
	public static int TYPE_ITEM_GAME_INTRO_TWO = 4;
	// 3、
	public static int TYPE_ITEM_GAME_INTRO_THREE_FOUR = 5;
	// 4、
	public static int TYPE_ITEM_GAME_INTRO_MORE = 6;
	// 5、
	public static int TYPE_ITEM_LANDSCAPE_NOSCROLL = 7;
	// 6、
	public static int TYPE_ITEM_LANDSCAPE_NOSCROLL_SINGLE = 8;
	// 7、
	public static int TYPE_ITEM_LANDSCAPE_NOSCROLL_TWO = 9;
	// 8、
	public static int TYPE_ITEM_LANDSCAPE_NOSCROLL_THREE = 10;
	// 9、
	public static int TYPE_ITEM_LANDSCAPE_SCROLL_MORE = 11;
	// 10、
	public static int TYPE_ITEM_LANDSCAPE_DETIALS_SCROLL_MORE = 12;
	// 11、
	public static int TYPE_ITEM_LANDSCAPE_AUTO_SCROLL_MORE = 13;

	// 应用组件小类 1种
	public static int TYPE_ITEM_TEXT = 14;

	// 排行group
	// 1、
	public static int TYPE_GAME_RANK_HEADER = 15;

	// 排行 期刊模式
	// 2、
	public static int TYPE_GAME_RANK_MAGAZINE = 16;

	// 新闻
	public static int TYPE_ITEM_NEWS = 17;

	// 导航条
	public static int TYPE_ITEM_GAME_NAVIGATEBAR = 18;

	// 分类标题
	public static int TYPE_ITEM_GAME_CATEGORY_TEXT = 19;

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private ComponentsFactory() {

	}

	public static ComponentsFactory getInstance() {
		if (m_Instance == null) {
			m_Instance = new ComponentsFactory();
		}

		return m_Instance;
	}

	/**
	 * Returns true for every code from 0 to 19 except 12
	 * (TYPE_ITEM_LANDSCAPE_DETIALS_SCROLL_MORE). Codes 7 and 19 return true even though
	 * getViewWrapperByType gives null for them, so a true result does not promise a wrapper.
	 */
	public static boolean getViewTypeExsit(int viewType) {
		boolean result = false;
		if (viewType == TYPE_ITEM_GAME_INTRO_SINGLE
				|| viewType == TYPE_ITEM_GAME_INTRO_TWO
				|| viewType == TYPE_ITEM_GAME_INTRO_THREE_FOUR
				|| viewType == TYPE_ITEM_GAME_INTRO_MORE
				|| viewType == TYPE_GROUP_TITLE || viewType == TYPE_GROUP_TAIL
				|| viewType == TYPE_ITEM_LANDSCAPE_NOSCROLL
				|| viewType == TYPE_ITEM_LANDSCAPE_NOSCROLL_SINGLE
				|| viewType == TYPE_ITEM_LANDSCAPE_NOSCROLL_TWO
				|| viewType == TYPE_ITEM_LANDSCAPE_NOSCROLL_THREE
				|| viewType == TYPE_ITEM_LANDSCAPE_SCROLL_MORE
				|| viewType == TYPE_ITEM_LANDSCAPE_AUTO_SCROLL_MORE
				|| viewType == TYPE_ITEM_TEXT || viewType == TYPE_GAME_RANK_HEADER
				|| viewType == TYPE_GAME_RANK_MAGAZINE
				|| viewType == TYPE_ITEM_NEWS || viewType == TYPE_UNKNOW
				|| viewType == TYPE_ITEM_GAME_CATEGORY_TEXT
				|| viewType == TYPE_ITEM_GAME_NAVIGATEBAR) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns VW_UnKnow for TYPE_UNKNOW (0), and null for 7, 12 and 19 and for any unlisted
	 * value. A new wrapper is built on every call. The result is a raw
	 * BaseViewWrapper whose data types are ItemInfo and Component.
	 */
	public static BaseViewWrapper getViewWrapperByType(int type) {
		BaseViewWrapper<ItemInfo, Component> viewwrapper = null;
		if (TYPE_GROUP_TITLE == type) {// Title
			viewwrapper = new VM_Group_Title();
		} else if (TYPE_ITEM_GAME_INTRO_SINGLE == type) {
			viewwrapper = new VW_GameIntro_Single();
		} else if (TYPE_ITEM_GAME_INTRO_TWO == type) {
			viewwrapper = new VW_GameIntro_Two();
		} else if (TYPE_ITEM_GAME_INTRO_THREE_FOUR == type) {
			viewwrapper = new VW_GameIntro_Threefour();
		} else if (TYPE_ITEM_GAME_INTRO_MORE == type) {
			viewwrapper = new VM_GameIntro_More();
		} else if (TYPE_ITEM_LANDSCAPE_NOSCROLL_SINGLE == type) {
			viewwrapper = new VM_Game_Landscape_NoScroll_Single();
		} else if (TYPE_ITEM_LANDSCAPE_NOSCROLL_TWO == type) {
			viewwrapper = new VM_Game_Landscape_NoScroll_Two();
		} else if (TYPE_ITEM_LANDSCAPE_NOSCROLL_THREE == type) {
			viewwrapper = new VM_Game_Landscape_NoScroll_Three();
		} else if (TYPE_ITEM_LANDSCAPE_SCROLL_MORE == type) {
			viewwrapper = new VM_Game_Landscape_Scroll_More();
		} else if (TYPE_ITEM_LANDSCAPE_AUTO_SCROLL_MORE == type) {
			viewwrapper = new VM_Game_Landspace_AutoScroll_More();
		} else if (TYPE_ITEM_TEXT == type) {
			viewwrapper = new VW_Text();
		} else if (TYPE_GAME_RANK_HEADER == type) {
			viewwrapper = new VM_Game_Rank();
		} else if (TYPE_GAME_RANK_MAGAZINE == type) {
			viewwrapper = new VM_Game_Rank_Magazine();
		} else if (TYPE_ITEM_NEWS == type) {
			viewwrapper = new VW_News();
		} else if (TYPE_GROUP_TAIL == type) {// foot
			viewwrapper = new VM_Group_Foot();
		} else if (TYPE_UNKNOW == type) {
			viewwrapper = new VW_UnKnow();
		} else if (TYPE_ITEM_GAME_NAVIGATEBAR == type) {
			viewwrapper = new VM_Game_Navigatebar();
		}

		// Callers must check for null before calling setDatas or getView on the result.
		return viewwrapper;
	}
}
