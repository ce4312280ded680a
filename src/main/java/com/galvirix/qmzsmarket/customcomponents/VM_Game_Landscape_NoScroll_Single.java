/*
 * Shows the first item's picture as one full-width image whose height follows the picture's aspect
 * ratio, inside margins taken from the item. The whole module becomes clickable for that item's
 * action. OnUpdateUI sizes the image from screen width, density, pic_size and margin. It loads the
 * picture only when its URL differs from the one last shown, then binds ListButtonBusiness to the
 * root view.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.provider.PackageInfos;

import java.util.ArrayList;

public class VM_Game_Landscape_NoScroll_Single extends
		BaseViewWrapper<ItemInfo, Component>
{
	private ImageView m_ImgSingle = null;
	
	private int m_PicSuggestWidth = 0;   //图片建议宽度
	private int m_PicSuggestHeight = 0;   //图片建议高度
	
	private int mContainerSuggestWidth = 0;   //容器建议宽度
	private int mContainerSuggestHeight = 0;   //容器建议高度

	@Override
	public int getType()
	{
		return ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL_SINGLE;
	}

	@Override
	public View OnCreateView()
	{
		this.setContentView(R.layout.module_landscape_noscroll_single);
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
		
		// The picture and action come from currentdatas, while size and margin come from
		// getItemData(0).
		ItemInfo ai = currentdatas.get(0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		//首先要算出图片原本的宽高比
		ItemInfo ii = this.getItemData(0);
		// A missing or non-positive size falls back to 200 by 400, a height twice the width.
		float nWidth = (ii.getPic_size() != null) && (ii.getPic_size()[0] > 0) ? 
				ii.getPic_size()[0]
				: 200.0F;
		float nHeight = (ii.getPic_size() != null) && (ii.getPic_size()[1] > 0) ? 
				ii.getPic_size()[1]
				: 400.0F;
		
		mContainerSuggestWidth = (int) TheUtil.getScreenWidth(PluginHelper.getContext());
		
		//计算出全面屏时图片的宽高
		
		float density = TheUtil.getDensity(PluginHelper.getContext());
		
		// The margin array is ordered left, top, right, bottom (indices 0 to 3), in dp. A missing
		// or non-positive value becomes 5 dp, which is then scaled by density and truncated.
		int nMarLeft = (int) (((ii.getMargin() != null) && (ii.getMargin()[0] > 0) ? ii.getMargin()[0] : 5) * density);
		
		int nMarRight = (int) (((ii.getMargin() != null) && (ii.getMargin()[2] > 0) ? ii.getMargin()[2] : 5) * density);
		int nMarTop = (int) (((ii.getMargin() != null) && (ii.getMargin()[1] > 0) ? ii.getMargin()[1] : 5) * density);
		int nMarBottom = (int) (((ii.getMargin() != null) && (ii.getMargin()[3] > 0) ? ii.getMargin()[3] : 5) * density);
		
		m_PicSuggestWidth = mContainerSuggestWidth - (nMarLeft) - (nMarRight);    //除去边距后的图片宽度
		
		float fwh = nHeight / nWidth;
		
		// Example: a 1080 px screen at density 3 with default margins gives 15 px a side and a
		// width of 1050. A 720 by 360 picture has ratio 0.5, so the height is 525 and the
		// container height 555.
		m_PicSuggestHeight = (int)(m_PicSuggestWidth * fwh);
		
		mContainerSuggestHeight = m_PicSuggestHeight + (nMarBottom) + (nMarTop);   //加上边距后的容器高度
		
		 layoutParams.width = m_PicSuggestWidth;
		 layoutParams.height = m_PicSuggestHeight ;
		 layoutParams.setMargins(nMarLeft, nMarTop, nMarRight, nMarBottom);   //设置图片的边幅
		 
		if (layoutParams != null)
		{
			m_ImgSingle.setLayoutParams(layoutParams);
		}

		String strTag = (String) m_ImgSingle.getTag(R.id.imgview_url_tag);
		// Skipping the load when the tag matches the picture URL (ignoring case) avoids reloading
		// the same image on repeated updates.
		if ((strTag == null) || (strTag.length() == 0)
				|| (strTag.compareToIgnoreCase(ai.getPic()) != 0))
		{
			ImageLoaderEx.instance().displayImage(ai.getId(),
					ai.getPic(),
					ImageLoaderUtils.toMD5(ai.getPic()),
					m_ImgSingle,
					new ImageLoaderEx.DisplayOptions(),
					null);
			m_ImgSingle.setTag(R.id.imgview_url_tag, ai.getPic());
		}
		ListButtonBusiness business = new ListButtonBusiness(
				PluginHelper.getContext());
		AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
				.getBtn_action().getParam2(), ai.getPackage_name(), ai
				.getVer_code(), null);
		// The whole module view is the click target; no progress button is passed.
		business.setViews(v, null);
		business.setData(adapter,
				PackageInfos.getPackageInfos(PluginHelper.getContext(),
						ai.getPackage_name()),
				appInfo,
				toString());
		business.setActions(ai.getAction(), ai.getBtn_action());
		return v;
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp)
	{
		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

	@Override
	public boolean OnCompareData(ItemInfo t1, ItemInfo t2)
	{
		return false;
	}

	private void initViews()
	{
		m_ImgSingle = ((ImageView) findViewById(R.id.img_landscape));
	}
}
