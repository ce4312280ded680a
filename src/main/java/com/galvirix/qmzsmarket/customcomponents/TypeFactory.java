/*
 * Classifies a Component into one of the VIEWTYPE codes 0–16 through nested switches. It switches
 * first on the component type, then on scroll type and visible item count for image components, on
 * visible count for app components, and on rank mode for rank components. A null component, or an
 * unlisted component type, scroll type or rank mode, yields VIEWTYPE_UNKNOW.
 */
package com.galvirix.qmzsmarket.customcomponents;

import com.galvirix.qmzsmarket.encrypt.info_static.Component;

public class TypeFactory {
	/**
	 * getViewType is static and does not use this instance.
	 */
	private static TypeFactory mInstance;

	/**
	 * Also returned when the component is null.
	 */
	public static int VIEWTYPE_UNKNOW = 0;

	// GAME_APP_ITEM_VIEW
	public static int VIEWTYPE_APP_SINGLE = 1;
	public static int VIEWTYPE_APP_TWO = 2;
	public static int VIEWTYPE_APP_THREE_OR_FOUR = 3;
	public static int VIEWTYPE_APP_MORE = 4;

	// GAME_IMAGE_ITEM_VIEW
	public static int VIEWTYPE_IMAGE_SINGLE_NOSCROLL = 5;
	public static int VIEWTYPE_IMAGE_TWO_NOSCROLL = 6;
	public static int VIEWTYPE_IMAGE_THREE_NOSCROLL = 7;
	public static int VIEWTYPE_IMAGE_SCROLL_MORE = 8;
	public static int VIEWTYPE_IMAGE_AUTO_SCROLL = 9;

	public static int VIEWTYPE_SINGLE_TEXT = 10;

	// GAME_NEWS_ITEM_VIEW
	public static int VIEWTYPE_NEWS = 11;

	// RANK g
	public static int VIEWTYPE_RANK_HEADER = 12;

	// RANK g
	public static int VIEWTYPE_RANK_MAGAZINE = 13;

	// GAME_GROUP_TITLE
	public static int VIEWTYPE_GROUP_TITLE = 14;

	// GAME_GROUP_FOOT
	public static int VIEWTYPE_GROUP_FOOT = 15;
	
	public static int VIEWTYPE_NAVIGATEBAR = 16;

	public static TypeFactory getInstance() {
		if (mInstance == null) {
			mInstance = new TypeFactory();
		}

		return mInstance;
	}

	public static int getViewType(Component component) {

		int resultType = VIEWTYPE_UNKNOW;

		if (component != null) {

			int component_type = component.getType();
			// 游戏组件属性
			int visible = component.getVisible_item_num();
			int scoll_type = component.getScrool_type();

			// 排行组建属性
			int rank_mode = component.getRank_mode();

			switch (component_type) {
			case 1:// image component

				switch (scoll_type) {
				case 0:// no scroll

					switch (visible) {
					case 1:
						resultType = VIEWTYPE_IMAGE_SINGLE_NOSCROLL;
						break;

					case 2:
						resultType = VIEWTYPE_IMAGE_TWO_NOSCROLL;
						break;

					case 3:
						resultType = VIEWTYPE_IMAGE_THREE_NOSCROLL;
						break;

					// Any other count, such as 0 or 5, falls back to the single-image layout
					// rather than unknown.
					default:
						resultType = VIEWTYPE_IMAGE_SINGLE_NOSCROLL;
						break;
					}
					break;

				case 1:// manual scroll
					resultType = VIEWTYPE_IMAGE_SCROLL_MORE;
					break;

				case 2:// auto scroll
					resultType = VIEWTYPE_IMAGE_AUTO_SCROLL;
					break;


				default:
					resultType = VIEWTYPE_UNKNOW;
					break;
				}
				break;

			case 2:// app component

				switch (visible) {
				// A count of 0 or 1 gives the single layout. A count of 3 or 4 gives
				// THREE_OR_FOUR, and 5 or more, or a negative count, gives MORE.
				case 0:
				case 1:
					resultType = VIEWTYPE_APP_SINGLE;
					break;

				case 2:
					resultType = VIEWTYPE_APP_TWO;
					break;

				case 3:

				case 4:
					resultType = VIEWTYPE_APP_THREE_OR_FOUR;
					break;

				default:
					resultType = VIEWTYPE_APP_MORE;
					break;
				}
				break;

			case 5:// news component
				resultType = VIEWTYPE_NEWS;
				break;

			case 3:// rank component

				// Rank modes 0 and 1 share the header layout; only mode 2 selects the magazine
				// layout.
				switch (rank_mode) {
				case 0:
				case 1:
					resultType = VIEWTYPE_RANK_HEADER;
					break;

				case 2:// magazine mode
					resultType = VIEWTYPE_RANK_MAGAZINE;
					break;

				default:
					resultType = VIEWTYPE_UNKNOW;
					break;
				}
				break;

			case 6:// text component

				resultType = VIEWTYPE_SINGLE_TEXT;
				break;

			case 7:// group head

				resultType = VIEWTYPE_GROUP_TITLE;
				break;

			case 8:// group foot
				resultType = VIEWTYPE_GROUP_FOOT;
				break;

			// The case labels are not in numeric order, and component type 4 is the navigate bar.
			case 4:// navigate bar
				resultType = VIEWTYPE_NAVIGATEBAR;
				break;
				
			default:
				resultType = VIEWTYPE_UNKNOW;
				break;
			}
		}
		return resultType;
	}
}
