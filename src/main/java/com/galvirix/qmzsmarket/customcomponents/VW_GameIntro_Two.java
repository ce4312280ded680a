/*
 * Renders up to two items of a component side by side in a game-intro layout, each with an
 * optional title, icon, name, description and action button. OnCreateView inflates the layout and
 * initViews caches each slot's views in a viewSet, and OnUpdateUI then fills the slots from the
 * item list set by OnTransformat. The icon view's URL tag is state kept per slot between updates,
 * and it decides whether the image and the button bindings are redone.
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

public class VW_GameIntro_Two extends BaseViewWrapper<ItemInfo, Component> {
	private viewSet[] m_viewsets = new viewSet[] { new viewSet(), new viewSet() };
	private int[] m_itemsres = new int[] { R.id.first_item, R.id.second_item };

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_GAME_INTRO_TWO;
	}

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_two_item_game_intro);
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		if (view == null || IsEmpty())
			return view;

		// Runs for both slots; a slot past the item count is hidden.
		for (int i = 0; i < m_viewsets.length; i++) {
			if (currentdatas.size() <= i) {
				findViewById(m_itemsres[i]).setVisibility(View.GONE);
				continue;
			}
			findViewById(m_itemsres[i]).setVisibility(View.VISIBLE);
			ItemInfo ai = currentdatas.get(i);
			// The title row only takes space when the item has a title; an empty or null title
			// hides it.
			if (!TextUtils.isEmpty(ai.getTitle())) {
				m_viewsets[i].m_TextTitle.setText(ai.getTitle());

				m_viewsets[i].m_TextTitle.setVisibility(View.VISIBLE);
			} else {
				m_viewsets[i].m_TextTitle.setVisibility(View.GONE);
			}
			m_viewsets[i].m_TextName.setText(ai.getName());
			// With no subtitle, the description falls back to the download count followed by the
			// text "人在玩", so a count of 1200 becomes "1200人在玩".
			m_viewsets[i].m_TextDes
					.setText(TextUtils.isEmpty(ai.getSub_name()) ? ai
							.getDownload_count() + "人在玩" : ai.getSub_name());

			// The URL last bound to this icon is kept as a view tag. The reload and rebind run
			// only when no tag is stored or the tag differs from the current icon URL, ignoring
			// case. Updating again with the same icon URL, say after a list refresh, leaves the
			// image and the earlier button binding in place.
			String strTag = (String) m_viewsets[i].m_IconImg
					.getTag(R.id.imgview_url_tag);
			if (TextUtils.isEmpty(strTag)
					|| strTag.compareToIgnoreCase(ai.getIcon()) != 0) {
				ImageLoaderEx.instance().displayImage(ai.getId(), ai.getIcon(),
						ImageLoaderUtils.toMD5(ai.getIcon()),
						m_viewsets[i].m_IconImg, new ImageLoaderEx.DisplayOptions(), null);
				// Recorded right after the load starts, so the next update can tell that the icon
				// is unchanged.
				m_viewsets[i].m_IconImg.setTag(R.id.imgview_url_tag,
						ai.getIcon());

				// Button wiring is redone only together with the icon, so it follows changes of
				// icon URL rather than changes of item.
				ListButtonBusiness business = new ListButtonBusiness(
						PluginHelper.getContext());

				AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
						.getBtn_action().getParam2(), ai.getPackage_name(),
						ai.getVer_code(), ai.getIcon());
				business.setViews(m_viewsets[i].m_parent_container,
						m_viewsets[i].m_action);
				business.setData(adapter, PackageInfos.getPackageInfos(
						PluginHelper.getContext(), ai.getPackage_name()),
						appInfo, this.toString());

				business.setActions(ai.getAction(), ai.getBtn_action());
			}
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
	 * A slot whose container id is missing is skipped and keeps null holder fields. Exceptions
	 * such as a failed cast are swallowed, leaving that holder partly filled.
	 */
	private void initViews() {
		for (int i = 0; i < m_viewsets.length; i++) {
			try {
				View vcontainer = findViewById(m_itemsres[i]);
				if (vcontainer == null)
					continue;
				m_viewsets[i].m_parent_container = vcontainer;
				m_viewsets[i].m_TextTitle = (TextView) vcontainer
						.findViewById(R.id.tv_title);
				m_viewsets[i].m_IconImg = (ImageView) vcontainer
						.findViewById(R.id.img_gameintro_icon);
				m_viewsets[i].m_TextName = (TextView) vcontainer
						.findViewById(R.id.tv_gameintro_name);
				m_viewsets[i].m_TextDes = (TextView) vcontainer
						.findViewById(R.id.tv_gameintro_des);
				m_viewsets[i].m_action = (ProgressButton) vcontainer
						.findViewById(R.id.btn_action);

			} catch (Exception e) {
			}
		}
	}

	class viewSet {
		public View m_parent_container = null;
		/** 标题 */
		public TextView m_TextTitle = null;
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
