/*
 * Draws the home-list ranking in magazine style, as one large left image and two stacked right
 * images. OnUpdateUI maps the first three items onto those image views in that order. For each
 * item it loads the item's picture, not its icon, and hands the image view itself to
 * ListButtonBusiness as the view to bind.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;
import android.widget.ImageView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.provider.PackageInfos;

import java.util.ArrayList;

/*首页列表 排行榜的杂志模式 */
public class VM_Game_Rank_Magazine extends BaseViewWrapper<ItemInfo, Component> {
	@Override
	public int getType() {
		return ComponentsFactory.TYPE_GAME_RANK_MAGAZINE;
	}

	@Override
	public View OnCreateView() {
		setContentView(R.layout.modlue_gamerank_magazine);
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
		// Item 0 goes to the left image, item 1 to the top right and item 2 to the bottom right.
		ImageView[] imgs = new ImageView[] { m_ImgLeft, m_ImgRightTop,
				m_ImgRightButtom };
		// The loop stops at whichever is smaller: the item count or the three images. With 5 items
		// only three are bound. With 2 items the bottom-right image is not touched and keeps its
		// earlier picture.
		for (int i = 0; i < currentdatas.size() && i < imgs.length; i++) {
			ItemInfo ai = currentdatas.get(i);
			// Logs the icon URL, although the image loaded below comes from getPic().
			LogUtil.logE("杂志模式排名" + ai.getIcon());
			// The cache key is the MD5 of the picture URL, and the picture is requested on every
			// update.
			ImageLoaderEx.instance().displayImage(ai.getId(),
					ai.getPic(),
					ImageLoaderUtils.toMD5(ai.getPic()),
					imgs[i], new ImageLoaderEx.DisplayOptions(), null);
			ListButtonBusiness business = new ListButtonBusiness(
					PluginHelper.getContext());
			AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
					.getAction().getParam1(), ai.getPackage_name(),
					ai.getVer_code(), ai.getIcon());
			// The image view is the bound view, and null is passed as the second view.
			business.setViews(imgs[i], null);
			business.setActions(ai.getAction(), ai.getBtn_action());
			business.setData(adapter, PackageInfos.getPackageInfos(
					PluginHelper.getContext(), ai.getPackage_name()), appInfo,
					toString());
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

	private ImageView m_ImgLeft = null;
	private ImageView m_ImgRightTop = null;
	private ImageView m_ImgRightButtom = null;

	/**
	 * Looks up the three image views. These must exist before OnUpdateUI builds its array from
	 * them.
	 */
	private void initViews() {
		m_ImgLeft = (ImageView) findViewById(R.id.img_rank_left);
		m_ImgRightTop = (ImageView) findViewById(R.id.img_rank_righttop);
		m_ImgRightButtom = (ImageView) findViewById(R.id.img_rank_rightbottom);
	}
}
