/*
 * Lays out two pictures side by side, each half the screen wide, and binds click handling for each
 * one to its item. OnCreateView inflates the layout and finds both images. OnUpdateUI then sizes
 * them from the item returned by getItemData(0) and loads each image from its item's picture URL.
 * OnUpdateUI uses m_Img1 and m_Img2 directly, so OnCreateView must have run first, and the size
 * fields are recomputed on every update.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.text.TextUtils;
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

public class VM_Game_Landscape_NoScroll_Two extends BaseViewWrapper<ItemInfo,Component> {

    private ImageView m_Img1 = null;
    private ImageView m_Img2 = null;

    private int m_PicSuggestWidth = 0;
    private int m_PicSuggestHeight = 0;
    private int mContainerSuggestWidth = 0;
    private int mContainerSuggestHeight = 0;

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL_TWO;
	}

	@Override
	public View OnCreateView() {
		// 绑定view
		
		setContentView(R.layout.module_landscape_noscroll_two);

		
        // 初始化view
		if(m_View == null){
			return null;
		}
		initViews();
		return m_View;
	}

	 @Override
	 public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		 // 判断的view和数据
		if (view == null || IsEmpty()) {
			return view;
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);		
		ItemInfo ii = getItemData(0);
		
		// 获得宽高
		float nWidth = (ii.getPic_size() != null && ii.getPic_size()[0] > 0)?ii.getPic_size()[0]:200;
		float nHeight = (ii.getPic_size() != null && ii.getPic_size()[1] > 0)?ii.getPic_size()[1]:400;
		mContainerSuggestWidth = (int) TheUtil.getScreenWidth(PluginHelper.getContext());
		float density = TheUtil.getDensity(PluginHelper.getContext());

		// 获得四个外边距
		int nMarLeft = (int) (((ii.getMargin() != null && ii.getMargin()[0] > 0)?ii.getMargin()[0]:5) * density) ;
		int nMarRight =(int) (((ii.getMargin() != null && ii.getMargin()[2] > 0)?ii.getMargin()[2]:5) * density) ;
		int nMarTop = (int) (((ii.getMargin() != null && ii.getMargin()[1] > 0)?ii.getMargin()[1]:5) * density);
		int nMarBottom = (int) (((ii.getMargin() != null && ii.getMargin()[3] > 0)?ii.getMargin()[3]:5) * density);			
		// Each picture gets half the screen minus its side margins: at 1080 px and density 3 with
		// default margins, 540 - 15 - 15 = 510 px wide. A 200 by 400 size gives ratio 2, so the
		// picture is 1020 px high and the container is 1020 + 15 + 15 = 1050.
		m_PicSuggestWidth = mContainerSuggestWidth/2 - nMarLeft -nMarRight;
		float fwh = nHeight/nWidth;		
		m_PicSuggestHeight = (int) (m_PicSuggestWidth * fwh);
		mContainerSuggestHeight = m_PicSuggestHeight + nMarBottom + nMarTop;		
		// Both images get the same LayoutParams instance, so they always share one size and one
		// set of margins.
		layoutParams.width = m_PicSuggestWidth;
		layoutParams.height = m_PicSuggestHeight;
		layoutParams.setMargins(nMarLeft, nMarTop, nMarRight, nMarBottom);			
		// 设置大小
		if (layoutParams != null){
			m_Img1.setLayoutParams(layoutParams);
			m_Img2.setLayoutParams(layoutParams);
		}
		ImageView[]  imgs = new ImageView[2];
		imgs[0] = m_Img1;
		imgs[1] = m_Img2;
		
		// Binds at most two items and stops early when currentdatas holds fewer.
		for(int i = 0; i <  currentdatas.size() && i < imgs.length; ++ i){
			final ItemInfo ai = currentdatas.get(i);
			String strTag = (String) imgs[i].getTag(R.id.imgview_url_tag);
			// The picture URL stored under imgview_url_tag decides reloading: the image and its
			// click binding are redone only when no URL is stored yet or it differs, ignoring
			// case, from the item's current picture, so repeated updates with the same data change
			// nothing.
			if (TextUtils.isEmpty(strTag)) {
				ImageLoaderEx.instance().displayImage(ai.getId(), ai.getPic(), ImageLoaderUtils.toMD5(ai.getPic()), imgs[i],
						new ImageLoaderEx.DisplayOptions(), null);
				imgs[i].setTag(R.id.imgview_url_tag, ai.getPic());
				ListButtonBusiness business = new ListButtonBusiness(PluginHelper.getContext());
				AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai.getBtn_action().getParam2(), ai.getPackage_name(), ai
						.getVer_code(), null);
				business.setViews(imgs[i], null);
				business.setData(adapter, PackageInfos.getPackageInfos(PluginHelper.getContext(), ai.getPackage_name()),
						appInfo, toString());
	            business.setActions(ai.getAction(), ai.getBtn_action());
			} else if (strTag.compareToIgnoreCase(ai.getPic()) != 0) {
				ImageLoaderEx.instance().displayImage(ai.getId(), ai.getPic(), ImageLoaderUtils.toMD5(ai.getPic()), imgs[i],
						new ImageLoaderEx.DisplayOptions(), null);
				imgs[i].setTag(R.id.imgview_url_tag, ai.getPic());
				ListButtonBusiness business = new ListButtonBusiness(PluginHelper.getContext());
				AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai.getBtn_action().getParam2(), ai.getPackage_name(), ai
						.getVer_code(), null);
				business.setViews(imgs[i], null);
				business.setData(adapter, PackageInfos.getPackageInfos(PluginHelper.getContext(), ai.getPackage_name()),
						appInfo, toString());
	            business.setActions(ai.getAction(), ai.getBtn_action());
			}
		}

		return view;
	}

	 @Override
	 public ArrayList<ItemInfo> OnTransformat(Component cp) {
		this.m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}
	
	@Override
	public boolean OnCompareData(ItemInfo t1, ItemInfo t2) {
		
		return false;
	}

    private void initViews() {
    	m_Img1 = (ImageView) findViewById(R.id.img_landscape1);
    	m_Img2= (ImageView) findViewById(R.id.img_landscape2);	
    }
}
