/*
 * Shows one news entry from a component: the title, description and image of its first item, with
 * the whole row bound to ListButtonBusiness so that the item's actions run from it. OnTransformat
 * sets the item list, OnCreateView inflates the layout and looks up the three views, and
 * OnUpdateUI fills them.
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

public class VW_News extends BaseViewWrapper<ItemInfo, Component> {
	private ImageView m_Img = null;
	private TextView m_Tv_Title = null;
	private TextView m_Tv_desc = null;

	/**
	 * Uses the base class's type rather than a ComponentsFactory constant.
	 */
	@Override
	public int getType() {
		return super.getType();
	}

	@Override
	public View OnCreateView() {

		setContentView(R.layout.module_news_item);
		if (m_View == null)
			return null;
		initView();

		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		ItemInfo itemInfo = null;
		if (view == null || IsEmpty())
			return view;
		// Only the first item is shown; any further items are ignored.
		itemInfo = currentdatas.get(0);
		m_Tv_Title.setText(itemInfo.getTitle());
		m_Tv_desc.setText(itemInfo.getDesc());

		// Loads the item's image URL rather than its icon, keyed by appid, with the URL's MD5 as
		// the cache key.
		ImageLoaderEx.instance().displayImage(itemInfo.getAppid(),
				itemInfo.getImg(), ImageLoaderUtils.toMD5(itemInfo.getImg()),
				m_Img, new ImageLoaderEx.DisplayOptions(), null);

		if (itemInfo != null) {
			ListButtonBusiness business = new ListButtonBusiness(
					PluginHelper.getContext());
			AppInfo appInfo = new AppInfo(itemInfo.getAppid(),
					itemInfo.getName(), itemInfo.getBtn_action().getParam2(),
					itemInfo.getPackage_name(), itemInfo.getVer_code(),
					itemInfo.getIcon());

			// The item action's param1 (its URL) becomes the AppInfo HTML URL, so getAction() must
			// be non-null.
			appInfo.setHtmlUrl(itemInfo.getAction().getParam1());
			// The row view itself acts as the container, and no progress button is passed.
			business.setViews(view, null);
			business.setData(adapter, PackageInfos.getPackageInfos(
					PluginHelper.getContext(), itemInfo.getPackage_name()),
					appInfo, this.toString());
			business.setActions(itemInfo.getAction(), itemInfo.getBtn_action());
			// Writes both actions to standard output on every update.
			System.out.println("Action" + itemInfo.getAction() + "****btnAction" + itemInfo.getBtn_action());
		}

		return view;
	}

	/**
	 * The views are looked up once from the inflated layout, and OnUpdateUI relies on all three
	 * being present.
	 */
	private void initView() {
		m_Img = (ImageView) findViewById(R.id.news_img);
		m_Tv_Title = (TextView) findViewById(R.id.news_title);
		m_Tv_desc = (TextView) findViewById(R.id.news_desc);
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp) {
		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

}
