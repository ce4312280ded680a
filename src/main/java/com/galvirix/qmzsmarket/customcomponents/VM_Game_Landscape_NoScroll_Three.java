/*
 * Shows the pictures of up to three items side by side, each a third of the screen width minus
 * margins, with a height taken from the first item's aspect ratio. Each image is bound to its
 * item's action. OnUpdateUI builds one LayoutParams from the first item and applies it to all
 * three slots. It then loads each picture and attaches a ListButtonBusiness only when the slot's
 * URL tag differs from the item's picture. Slot visibility is not changed here.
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

public class VM_Game_Landscape_NoScroll_Three extends
		BaseViewWrapper<ItemInfo, Component>
{
	private ImageView m_Img1 = null;
	private ImageView m_Img2 = null;
	private ImageView m_Img3 = null;
	
	private int m_PicSuggestWidth = 0;   //图片建议宽度
	private int m_PicSuggestHeight = 0;   //图片建议高度
	
	private int mContainerSuggestWidth = 0;   //容器建议宽度
	private int mContainerSuggestHeight = 0;   //容器建议高度   

	@Override
	public int getType()
	{
		return ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL_THREE;
	}

	@Override
	public View OnCreateView()
	{
		this.setContentView(R.layout.module_landscape_noscroll_three);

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
		if ((v == null) || (IsEmpty()))
		{
			return v;
		}
		if ((v != null) && (!IsEmpty()))
		{
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			
			//首先要算出图片原本的宽高比
			ItemInfo ii = getItemData(0);
			// Size and margins all come from the first item, so every slot shares its aspect
			// ratio. A missing or non-positive size falls back to 200 by 400.
			float nWidth = (ii.getPic_size() != null) && (ii.getPic_size()[0] > 0) ? 
					ii.getPic_size()[0]
					: 200.0F;
			float nHeight = (ii.getPic_size() != null) && (ii.getPic_size()[1] > 0) ? 
					ii.getPic_size()[1]
					: 400.0F;
			
			mContainerSuggestWidth = (int) TheUtil.getScreenWidth(PluginHelper.getContext());
			
			float density = TheUtil.getDensity(PluginHelper.getContext());
			
			// Margins are indexed left, top, right, bottom, in dp. A missing or non-positive value
			// defaults to 5 dp, then is scaled by density and truncated.
			int nMarLeft = (int) (((ii.getMargin() != null) && (ii.getMargin()[0] > 0) ? ii.getMargin()[0] : 5) * density);
			
			int nMarRight = (int) (((ii.getMargin() != null) && (ii.getMargin()[2] > 0) ? ii.getMargin()[2] : 5) * density);
			int nMarTop = (int) (((ii.getMargin() != null) && (ii.getMargin()[1] > 0) ? ii.getMargin()[1] : 5) * density);
			int nMarBottom = (int) (((ii.getMargin() != null) && (ii.getMargin()[3] > 0) ? ii.getMargin()[3] : 5) * density);
			
			// Division binds first, so this is a third of the screen minus both margins. Example:
			// 1080 px at density 3 with default 15 px margins gives 360 - 30 = 330 px. With the
			// default ratio of 2, the height is 660 px.
			m_PicSuggestWidth = mContainerSuggestWidth / 3-(nMarLeft) - (nMarRight);    //除去边距后的图片宽度
			
			float fwh = nHeight / nWidth;
			
			m_PicSuggestHeight = (int)(m_PicSuggestWidth * fwh);
			
			mContainerSuggestHeight = m_PicSuggestHeight + (nMarBottom) + (nMarTop);   //加上边距后的容器高度
			
			 layoutParams.width = m_PicSuggestWidth;
			 layoutParams.height = m_PicSuggestHeight ;
			 layoutParams.setMargins(nMarLeft, nMarTop, nMarRight, nMarBottom);   //设置图片的边幅
			 
			if (layoutParams != null)
			{
				// One LayoutParams instance goes to all three images, so they get identical size
				// and margins.
				m_Img1.setLayoutParams(layoutParams);
				m_Img2.setLayoutParams(layoutParams);
				m_Img3.setLayoutParams(layoutParams);
			}
		}
		
		ImageView[] imgs = new ImageView[3];
		imgs[0] = m_Img1;
		imgs[1] = m_Img2;
		imgs[2] = m_Img3;
		// Only the first three items are used; when there are fewer, the later slots are not
		// touched.
		for (int i = 0; i < currentdatas.size() && i < imgs.length; i++)
		{
			ItemInfo ai = currentdatas.get(i);
			String strTag = (String) imgs[i].getTag(R.id.imgview_url_tag);
			// The picture load and the button binding both sit inside this check, so an unchanged
			// URL keeps the earlier binding. The tag is set only after binding, so a failure
			// partway through leaves the slot to be bound again on the next update.
			if ((strTag == null) || (strTag.length() == 0)
					|| (strTag.compareToIgnoreCase(ai.getPic()) != 0))
			{
				ImageLoaderEx.instance().displayImage(ai.getId(),
						ai.getPic(),
						ImageLoaderUtils.toMD5(ai.getPic()),
						imgs[i],
						new ImageLoaderEx.DisplayOptions(),
						null);
				ListButtonBusiness business = new ListButtonBusiness(
						PluginHelper.getContext());
				AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
						.getBtn_action().getParam2(), ai.getPackage_name(), ai
						.getVer_code(), null);
				business.setViews(imgs[i], null);
				business.setData(
						adapter,
						PackageInfos.getPackageInfos(PluginHelper.getContext(),
								ai.getPackage_name()),
						appInfo,
						toString());
				business.setActions(ai.getAction(), ai.getBtn_action());
				imgs[i].setTag(R.id.imgview_url_tag, ai.getPic());
			}
		}
		return v;
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp)
	{
		// Keeps the component's items as this wrapper's data before the base transform.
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
		m_Img1 = ((ImageView) findViewById(R.id.img_landscape1));

		m_Img2 = ((ImageView) findViewById(R.id.img_landscape2));

		m_Img3 = ((ImageView) findViewById(R.id.img_landscape3));
	}
}
