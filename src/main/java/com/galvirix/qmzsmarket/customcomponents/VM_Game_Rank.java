/*
 * Shows the home-list ranking header as three fixed slots, one each for the top three items. Each
 * slot shows the game name, a play count with the "人在玩" suffix, an icon and a ProgressButton that
 * is driven by ListButtonBusiness. initViews wires the three slots by explicit per-slot ids.
 * OnUpdateUI redoes the icon and button binding only when the slot's icon URL has changed.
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

import org.w3c.dom.Text;

/*首页列表  排行榜的列表*/
public class VM_Game_Rank extends BaseViewWrapper<ItemInfo, Component> {

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_GAME_RANK_HEADER;
	}

	/**
	 * One holder per rank slot, matched by index to m_itemsres.
	 */
	private viewSet[] m_viewsets = new viewSet[] { new viewSet(),
			new viewSet(), new viewSet() };
	/**
	 * Container ids for ranks one to three, in display order.
	 */
	private int[] m_itemsres = new int[] { R.id.top_one_rank,
			R.id.top_two_rank, R.id.top_three_rank };

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_gamerank_header);
		// initViews runs only once the layout has been inflated into m_View.
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {

		// Without a view or data, the header keeps its earlier contents.
		if (view == null || IsEmpty()) {
			return view;
		}
		// Slots past the item count are hidden.
		for (int i = 0; i < m_viewsets.length; i++) {
			if (currentdatas.size() <= i) {
				findViewById(m_itemsres[i]).setVisibility(View.GONE);
				continue;
			} else {
				findViewById(m_itemsres[i]).setVisibility(View.VISIBLE);
			}

			ItemInfo ai = currentdatas.get(i);
			m_viewsets[i].m_TextName.setText(ai.getName());
			// Shows the download count with a fixed suffix, for example 523 gives "523人在玩".
			m_viewsets[i].m_TextDes
					.setText(ai.getDownload_count() + "人在玩");
			// The image view's tag holds the icon URL from the last bind. A match that ignores
			// case skips the image load and the button binding both. So rebinding the same list
			// only resets the name and count text.
			String strTag = (String) m_viewsets[i].m_IconImg
					.getTag(R.id.imgview_url_tag);
			if (TextUtils.isEmpty(strTag)
					|| strTag.compareToIgnoreCase(ai.getIcon()) != 0) {
				ImageLoaderEx.instance()
						.displayImage(
								ai.getId(),ai.getIcon(),
								ImageLoaderUtils.toMD5(ai.getIcon()),
								m_viewsets[i].m_IconImg, new ImageLoaderEx.DisplayOptions(),
								null);
				
				// The tag is written right after the load request, so the next update with the
				// same URL takes the skip path.
				m_viewsets[i].m_IconImg
						.setTag(R.id.imgview_url_tag, ai.getIcon());

				ListButtonBusiness business = new ListButtonBusiness(
						PluginHelper.getContext());
				// Unlike the navigation bar, this AppInfo uses the button action's param2 and
				// passes the icon URL as its last argument.
				AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(),
						ai.getBtn_action().getParam2(), ai.getPackage_name(),
						ai.getVer_code(), ai.getIcon());
				// The business is bound to the slot container and to that slot's ProgressButton.
				business.setViews(m_viewsets[i].m_Parentview,
						m_viewsets[i].m_action);
				business.setActions(ai.getAction(), ai.getBtn_action());
				business.setData(adapter, PackageInfos.getPackageInfos(
						PluginHelper.getContext(), ai.getPackage_name()),
						appInfo, toString());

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

	private Text m_refrush_time = null;
	private View m_background = null;

	/**
	 * Each slot is filled from its own container with its own child ids. One try block covers all
	 * three slots, so an exception stops the remaining lookups in that pass and is swallowed.
	 */
	private void initViews() {
		for (int i = 0; i < m_viewsets.length; i++) {
			try {
				View v = findViewById(m_itemsres[0]);
				m_viewsets[0].m_Parentview = v;
				m_viewsets[0].m_IconImg = (ImageView) v
						.findViewById(R.id.top_one_rank_icon);
				m_viewsets[0].m_TextName = (TextView) v
						.findViewById(R.id.top_one_rank_name);
				m_viewsets[0].m_TextDes = (TextView) v
						.findViewById(R.id.top_one_rank_des);
				m_viewsets[0].m_action = (ProgressButton) v
						.findViewById(R.id.top_one_button);

				View v1 = findViewById(m_itemsres[1]);
				m_viewsets[1].m_Parentview = v1;
				m_viewsets[1].m_IconImg = (ImageView) v1
						.findViewById(R.id.top_two_rank_icon);
				m_viewsets[1].m_TextName = (TextView) v1
						.findViewById(R.id.top_two_rank_name);
				m_viewsets[1].m_TextDes = (TextView) v1
						.findViewById(R.id.top_two_rank_des);
				m_viewsets[1].m_action = (ProgressButton) v1
						.findViewById(R.id.top_two_button);

				View v2 = findViewById(m_itemsres[2]);
				m_viewsets[2].m_Parentview = v2;
				m_viewsets[2].m_IconImg = (ImageView) v2
						.findViewById(R.id.top_three_rank_icon);
				m_viewsets[2].m_TextName = (TextView) v2
						.findViewById(R.id.top_three_rank_name);
				m_viewsets[2].m_TextDes = (TextView) v2
						.findViewById(R.id.top_three_rank_des);
				m_viewsets[2].m_action = (ProgressButton) v2
						.findViewById(R.id.top_three_button);

			} catch (Exception e) {

			}
		}
	}

	/**
	 * Holds one rank slot's container, icon, name, description text and progress button.
	 */
	class viewSet {
		public View m_Parentview = null;
		public ImageView m_IconImg = null;
		public TextView m_TextName = null;
		public TextView m_TextDes = null;
		public ProgressButton m_action = null;
	}
}
