/*
 * Builds the home-list navigation bar, which has up to four entries. OnCreateView inflates the
 * layout and caches each slot's container, icon and name views in m_viewsets. OnUpdateUI then
 * walks the slots in order and binds the matching item's text, icon and a ListButtonBusiness to
 * that slot. OnTransformat must store the component's items in m_Datas before the base transform
 * runs.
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

import java.util.ArrayList;

/*首页列表的 导航栏模块 共4个以列表形式列出*/
public class VM_Game_Navigatebar extends BaseViewWrapper<ItemInfo, Component> {

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_GAME_NAVIGATEBAR;
	}

	/**
	 * Per-slot view holders, index-aligned with m_itemsres. The array length fixes how many slots
	 * OnUpdateUI walks.
	 */
	private viewSet[] m_viewsets = new viewSet[] { new viewSet(), new viewSet(),
			new viewSet(), new viewSet() };
	/**
	 * Container ids in slot order, so item i is always drawn in the container at index i.
	 */
	private int[] m_itemsres = new int[] { R.id.first_item, R.id.second_item,
			R.id.third_item, R.id.fourth_item };

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_navigatebar);
		// When setContentView leaves m_View null, initViews is skipped, so no lookups run against
		// a missing layout.
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {

		// Nothing is rebound when there is no view or IsEmpty() reports true, so slots keep
		// whatever they showed before.
		if (view == null || IsEmpty()) {
			return view;
		}
		// At most four items are shown. Items past the fourth are ignored, and slots past the item
		// count are hidden.
		for (int i = 0; i < m_viewsets.length; i++) {
			if (currentdatas.size() <= i) {
				findViewById(m_itemsres[i]).setVisibility(View.GONE);
				continue;
			} else {
				findViewById(m_itemsres[i]).setVisibility(View.VISIBLE);
			}

			ItemInfo ai = currentdatas.get(i);
			m_viewsets[i].m_TextName.setText(ai.getTxt());

			// The cache key is the MD5 of the icon URL. The icon is requested again on every
			// update, because there is no tag check here.
			ImageLoaderEx.instance().displayImage(ai.getId(),
					ai.getIcon(),
					ImageLoaderUtils.toMD5(ai.getIcon()),
					m_viewsets[i].m_IconImg, new ImageLoaderEx.DisplayOptions(), null);

			// A fresh ListButtonBusiness is made for each slot on each update. It gets the whole
			// slot container as its view and null as its second view.
			ListButtonBusiness business = new ListButtonBusiness(
					PluginHelper.getContext());
			// The AppInfo takes the item action's param1 and null as its last argument.
			AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
					.getAction().getParam1(), ai.getPackage_name(),
					ai.getVer_code(), null);
			business.setViews(m_viewsets[i].m_parent_container, null);
			// Installed-package info is looked up by the item's package name. This wrapper's
			// toString() is passed as the final argument.
			business.setData(adapter, PackageInfos.getPackageInfos(
					PluginHelper.getContext(), ai.getPackage_name()), appInfo,
					toString());
			business.setActions(ai.getAction(), ai.getBtn_action());
		}

		return view;
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(
			Component cp) {
		// m_Datas is assigned first so the base transform works on this component's item list.
		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

	@Override
	public boolean OnCompareData(ItemInfo t1, ItemInfo t2) {
		// Returns false for every pair of items.
		return false;
	}

	/**
	 * A slot whose container is missing keeps null fields. An exception during the lookups is
	 * swallowed, which can leave that slot half-filled.
	 */
	private void initViews() {
		for (int i = 0; i < m_viewsets.length; i++) {
			try {
				View v = findViewById(m_itemsres[i]);
				if (v != null) {
					m_viewsets[i].m_parent_container = v;
					m_viewsets[i].m_IconImg = (ImageView) v
							.findViewById(R.id.category_icon);
					m_viewsets[i].m_TextName = (TextView) v
							.findViewById(R.id.category_name);

				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Holds one slot's container, icon and name views, filled by initViews.
	 */
	class viewSet {
		public View m_parent_container = null;
		public ImageView m_IconImg = null;
		public TextView m_TextName = null;

	}
}
