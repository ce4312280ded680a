/*
 * Shows a single-game introduction card built from the first item. It shows the name, a download
 * count with the size in M, a description, an icon and a ProgressButton. One ListButtonBusiness is
 * created lazily and reused for every later update. The icon reload is skipped when the image
 * view's tag already holds the same icon URL.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.text.TextUtils;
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

/**
 * 单个游戏介绍组件
 * 
 */
public class VW_GameIntro_Single extends
		BaseViewWrapper<ItemInfo, Component> {

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_GAME_INTRO_SINGLE;
	}

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_one_item_gameintro);
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {

		if (view == null || IsEmpty()) {
			return view;
		}
		
		// Only the first item is read, and any further items are ignored.
		ItemInfo ai = currentdatas.get(0);
		m_TextName.setText(ai.getName());
		// For example, 1200 downloads and a size of 35 give "1200人下载    35M".
		m_TextDes.setText(ai.getDownload_count()+"人下载"+"    "+ai.getSize()+"M");
		m_TextIntro.setText(ai.getDesc());
		
		// The business is created on the first update and kept afterwards. Each update calls
		// setViews, setData and setActions on that same instance again.
		if (business == null) {
			business = new ListButtonBusiness(PluginHelper.getContext());
		}
		
		// The package id for the AppInfo comes from the button action's param2, and the icon URL
		// is passed along.
		AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
				.getBtn_action().getParam2(), ai.getPackage_name(),
				ai.getVer_code(), ai.getIcon());
		// The business is bound to the card's whole view and to the download ProgressButton.
		business.setViews(view, m_Btn);
		business.setData(adapter, PackageInfos.getPackageInfos(
				PluginHelper.getContext(), ai.getPackage_name()), appInfo,
				toString());
		business.setActions(ai.getAction(), ai.getBtn_action());
		
		String strTag = (String) m_IconImg
				.getTag(R.id.imgview_url_tag);
		// Skips the load when the cached URL matches, ignoring case. An empty or missing tag
		// always triggers a load.
		if (TextUtils.isEmpty(strTag)
				|| strTag.compareToIgnoreCase(ai.getIcon()) != 0) {
			ImageLoaderEx.instance().displayImage(ai.getId(), ai.getIcon(),
					ImageLoaderUtils.toMD5(ai.getIcon()), m_IconImg,
					new ImageLoaderEx.DisplayOptions(), null);
			
			// Records the requested URL so an identical rebind does not load the icon again.
			m_IconImg.setTag(R.id.imgview_url_tag, ai.getIcon());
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

	private ImageView m_IconImg = null;
	private TextView m_TextName = null;
	private TextView m_TextDes = null;
	private TextView m_TextIntro = null;
	private ProgressButton m_Btn = null;
	private ListButtonBusiness business = null;

	private void initViews() {
		m_IconImg = (ImageView) findViewById(R.id.img_one_gameintro_icon);
		m_TextName = (TextView) findViewById(R.id.tv_one_gameintro_name);
		m_TextDes = (TextView) findViewById(R.id.tv_one_gameintro_des);
		m_TextIntro = (TextView) findViewById(R.id.tv_one_gameintro_intro);
		m_Btn = (ProgressButton) findViewById(R.id.btn_one_gameintro_dl);
	}
}
