/*
 * Renders up to four items of a component into the fixed slots of a game-intro layout, each slot
 * showing an icon, name, subtitle and action button. OnTransformat takes the component's item list
 * as this wrapper's data. OnCreateView inflates the layout and caches each slot's child views in a
 * viewSet holder, and OnUpdateUI then fills the slots by index and binds a ListButtonBusiness to
 * each. OnCreateView has to run first, since OnUpdateUI reads the holders that initViews fills.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.weight.ProgressButton;

import java.util.ArrayList;

public class VW_GameIntro_Threefour extends  BaseViewWrapper<ItemInfo, Component> {
	/**
	 * One holder per slot; index i here pairs with container id m_itemsres[i], so both arrays must
	 * keep the same length and order.
	 */
	private viewSet[] m_viewsets = new viewSet[] { new viewSet(), new viewSet(),
			new viewSet(), new viewSet() };
	private int[] m_itemsres = new int[] { R.id.first_item, R.id.second_item,
			R.id.third_item, R.id.fourth_item };

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_GAME_INTRO_THREE_FOUR;
	}

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_threefour_item_gameintro);
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		if (view == null || IsEmpty())
			return view;

		// Fills min(4, item count) slots. With 6 items, items 4 and 5 are not shown. With 2 items,
		// slots 2 and 3 are hidden.
		for (int i = 0; i < m_viewsets.length; i++) {
			if (currentdatas.size() <= i) {
				findViewById(m_itemsres[i]).setVisibility(View.GONE);
				continue;
			}

			findViewById(m_itemsres[i]).setVisibility(View.VISIBLE);

			ItemInfo ai = currentdatas.get(i);
			m_viewsets[i].m_TextName.setText(ai.getName());
			m_viewsets[i].m_TextDes.setText(ai.getSub_name());

			// The icon is requested on every update of the slot, by item id and URL, with the
			// URL's MD5 as the cache key.
			ImageLoaderEx.instance().displayImage(ai.getId(), ai.getIcon(),
					ImageLoaderUtils.toMD5(ai.getIcon()),
					m_viewsets[i].m_IconImg, new ImageLoaderEx.DisplayOptions(), null);

			// A fresh ListButtonBusiness is made for every shown slot on every update, tying the
			// slot's container and button to this item's app data and actions.
			ListButtonBusiness business = new ListButtonBusiness(
					PluginHelper.getContext());

			// Reads getBtn_action().getParam2(), so each shown item needs a button action here.
			AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
					.getBtn_action().getParam2(), ai.getPackage_name(),
					ai.getVer_code(), ai.getIcon());
			business.setViews(m_viewsets[i].m_parent_container,
					m_viewsets[i].m_action);
			business.setData(
					adapter,
					PackageInfos.getPackageInfos(PluginHelper.getContext(), ai
							.getPackage_name()), appInfo, this.toString());
			business.setActions(ai.getAction(), ai.getBtn_action());
		}
		return view;
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp) {

		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

	@Override
	public boolean OnCompareData(ItemInfo t1, ItemInfo t2) {
		return false;
	}

	/**
	 * A slot whose container id is missing from the layout is skipped and keeps null holder
	 * fields. Any exception while looking up views, such as a failed cast, is swallowed and leaves
	 * that holder partly filled.
	 */
	private void initViews() {
		for (int i = 0; i < m_viewsets.length; i++) {
			try {
				View vcontainer = findViewById(m_itemsres[i]);
				if (vcontainer == null)
					continue;
				m_viewsets[i].m_parent_container = vcontainer;
				m_viewsets[i].m_IconImg = (ImageView) vcontainer
						.findViewById(R.id.game_icon);
				m_viewsets[i].m_TextName = (TextView) vcontainer
						.findViewById(R.id.game_name);
				m_viewsets[i].m_TextDes = (TextView) vcontainer
						.findViewById(R.id.game_des);
				m_viewsets[i].m_action = (ProgressButton) vcontainer
						.findViewById(R.id.btn_action);

			} catch (Exception e) {
			}
		}
	}

	class viewSet {
		public View m_parent_container = null;
		/** icon */
		public ImageView m_IconImg = null;
		/** 游戏名称 */
		public TextView m_TextName = null;
		/** 游戏简介 */
		public TextView m_TextDes = null;
		/** 操作按钮 */
		public ProgressButton m_action = null;
	}
}
