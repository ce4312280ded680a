/*
 * Fills up to three fixed image slots with the pictures of a component's first items and makes
 * each image a click target for its item's action. OnTransformat stores the items. Once the view
 * exists and the data is not empty, OnUpdateUI sets slot visibility from the item count. It then
 * loads each picture and attaches a ListButtonBusiness to each filled slot.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;
import android.widget.ImageView;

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

public class VM_Game_Landscape_NoScroll extends
		BaseViewWrapper<ItemInfo, Component>
{
	private ImageView m_ImgLandscape1 = null;
	private ImageView m_ImgLandscape2 = null;
	private ImageView m_ImgLandscape3 = null;

	@Override
	public int getType()
	{
		return ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL;
	}

	@Override
	public View OnCreateView()
	{
		this.setContentView(R.layout.module_landscape_noscroll);
		if (m_View == null)
		{
			return null;
		}
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View v, ArrayList<ItemInfo> currentdatas)
	{
		if (v == null || IsEmpty())
		{
			return v;
		}
		// Counts of 1 and 2 hide the images past them; 3 or more show all three.
		int nCount = currentdatas.size();
		if (nCount == 1)
		{
			m_ImgLandscape1.setVisibility(View.VISIBLE);
			m_ImgLandscape2.setVisibility(View.GONE);
			m_ImgLandscape3.setVisibility(View.GONE);
		}
		else if (nCount == 2)
		{
			m_ImgLandscape1.setVisibility(View.VISIBLE);
			m_ImgLandscape2.setVisibility(View.VISIBLE);
			m_ImgLandscape3.setVisibility(View.GONE);
		}
		else if (nCount >= 3)
		{
			m_ImgLandscape1.setVisibility(View.VISIBLE);
			m_ImgLandscape2.setVisibility(View.VISIBLE);
			m_ImgLandscape3.setVisibility(View.VISIBLE);
		}
		ImageView[] imgs = new ImageView[] { m_ImgLandscape1, m_ImgLandscape2,
				m_ImgLandscape3 };
		// Binding stops at the smaller of the list size and the three slots; with five items, only
		// the first three are shown and the rest are ignored.
		for (int i = 0; i < currentdatas.size() && i < imgs.length; i++)
		{
			ItemInfo ai = currentdatas.get(i);
			// There is no tag check here, so every update reloads each picture and builds a new
			// button binding.
			ImageLoaderEx.instance().displayImage(
					ai.getId(),
					ai.getPic(),
					ImageLoaderUtils.toMD5(ai.getPic()),
					imgs[i],
					new ImageLoaderEx.DisplayOptions(),
					null);
			ListButtonBusiness business = new ListButtonBusiness(
					PluginHelper.getContext());
			// The icon argument is null, because the image itself stands for the item.
			AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
					.getBtn_action().getParam2(), ai.getPackage_name(), ai
					.getVer_code(), null);
			// The image is the click target, and no progress button is given.
			business.setViews(imgs[i], null);
			business.setData(adapter,
					PackageInfos.getPackageInfos(PluginHelper.getContext(),
							ai.getPackage_name()),
					appInfo,
					toString());
			business.setActions(ai.getAction(), ai.getBtn_action());
		}
		return v;
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp)
	{
		// Keeps the component's items as this wrapper's data before the base transform.
		this.m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

	@Override
	public boolean OnCompareData(ItemInfo t1, ItemInfo t2)
	{
		return false;
	}

	private void initViews()
	{
		this.m_ImgLandscape1 = ((ImageView) findViewById(R.id.first_item));
		this.m_ImgLandscape2 = ((ImageView) findViewById(R.id.second_item));
		this.m_ImgLandscape3 = ((ImageView) findViewById(R.id.third_item));
	}

	private void ReSizeImageView()
	{
	}

}
