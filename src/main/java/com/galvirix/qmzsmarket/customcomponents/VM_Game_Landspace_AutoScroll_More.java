/*
 * Shows items in a pager that scrolls by itself. The pager is sized to the screen width minus
 * margins and to the picture ratio of the item from getItemData(0). OnUpdateUI creates the pager
 * adapter on its first call and afterwards only passes new data to it, then calls initViewPager to
 * configure and start auto scrolling. OnCreateView must have run first, because m_auto_scroll_vp
 * is used directly.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.weight.AutoScrollViewPager;
import com.galvirix.qmzsmarket.weight.AutoScrollViewPagerAdapter;

import java.util.ArrayList;

public class VM_Game_Landspace_AutoScroll_More extends BaseViewWrapper<ItemInfo,Component>{
	// 自动滚动viewpager
	private AutoScrollViewPager m_auto_scroll_vp = null;
	/**
	 * Created on the first update that has a view and data, and reused after that.
	 */
	private AutoScrollViewPagerAdapter m_Adapter = null;
	
	private int m_PicSuggestWidth = 0;
	private int m_PicSuggestHeight = 0;
	private int mContainerSuggestWidth = 0;
	private int mContainerSuggestHeight = 0;
	
	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_LANDSCAPE_AUTO_SCROLL_MORE;
	}

	@Override
	public View OnCreateView() {
		// 绑定view
		setContentView(R.layout.module_landscape_autoscroll_more);
        // 初始化view
		if(m_View == null){
			// Returns null without looking up the pager when no content view was set.
			return null;
		}
		initViews();
		return m_View;
	}

	@Override
  public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		 // 判断的view和数据
		if (view != null && !IsEmpty()) {
			initDatas(currentdatas);
			m_Adapter.notifyDataSetChanged();
		}
 		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.WRAP_CONTENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);		
 		ItemInfo ii = getItemData(0);				
 		// 获得宽高
		float nWidth = (ii.getPic_size() != null && ii.getPic_size()[0] > 0)?ii.getPic_size()[0]:200;
		float nHeight = (ii.getPic_size() != null && ii.getPic_size()[1] > 0) ? ii.getPic_size()[1] : 400;
		mContainerSuggestWidth = (int) TheUtil.getScreenWidth(PluginHelper.getContext());
		// 获得四个外边距
		int nMarLeft = (ii.getMargin() != null && ii.getMargin()[0]> 0)?ii.getMargin()[0]:0;// 左边外边距
		int nMarRight = (ii.getMargin() != null && ii.getMargin()[2] > 0)?ii.getMargin()[2]:0;// 右边边距
		int nMarTop = (ii.getMargin() != null && ii.getMargin()[1] > 0)?ii.getMargin()[1]:0;// 顶部边距
		int nMarBottom = (ii.getMargin() != null && ii.getMargin()[3]> 0)?ii.getMargin()[3]:0;// 底部边距
		// The pager spans the full screen minus its side margins: 1080 px with 20 px margins gives
		// 1040 px, and a 720 by 300 picture size gives 1040 × 300 / 720 = 433 px high after
		// truncation.
		m_PicSuggestWidth = (mContainerSuggestWidth) - nMarLeft -nMarRight;
		float fwh = nHeight/nWidth;		
		m_PicSuggestHeight = (int) (m_PicSuggestWidth * fwh);
		mContainerSuggestHeight = m_PicSuggestHeight + nMarBottom +nMarTop;		
		layoutParams.width = m_PicSuggestWidth;
		layoutParams.height = m_PicSuggestHeight;			
		layoutParams.setMargins(nMarLeft, nMarTop, nMarRight, nMarBottom);			
		// 设置大小
		if(layoutParams != null){
			m_auto_scroll_vp.setLayoutParams(layoutParams);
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
		// 暂时不对数据进行比较，直接刷新界面
		return false;
	}

    private void initDatas(ArrayList<ItemInfo> al) {
    	if(m_Adapter == null){
			// A new adapter starts on the middle page, count / 2, so with 5 pages the pager opens
			// at page 2.
			m_Adapter = new AutoScrollViewPagerAdapter(LayoutInflater.from(PluginHelper.getContext()), PluginHelper.getContext(), al);
			m_auto_scroll_vp.setAdapter(m_Adapter);
			m_auto_scroll_vp.setCurrentItem(m_Adapter.getCount() / 2, false);	
    	} else{
    		// Later updates hand the new items to the existing adapter instead of creating another
    		// one.
    		m_Adapter.setDatas(al);
    	}
		initViewPager();
	}
	
    private void initViews() {
    	// Needs the layout set by setContentView in OnCreateView.
    	m_auto_scroll_vp = (AutoScrollViewPager)findViewById(R.id.view_pager);        
    }
    /**初始化自动滚动viewpager*/
	private void initViewPager() {
		// An interval of 2000 marks that the pager is already configured, so setup runs once per
		// pager. It is posted to the pager's (UI) thread and jumps back to the middle page after
		// autoscroll starts.
		if (m_auto_scroll_vp.getInterval() != 2000) {			
				m_auto_scroll_vp.post(new Runnable() {
					@Override
					public void run() {
					    m_auto_scroll_vp.setInterval(2000);
					    m_auto_scroll_vp.setDirection(1);
					    m_auto_scroll_vp.setCycle(true);
					    m_auto_scroll_vp.setAutoScrollDurationFactor(3.0); // 自动滚动周期加长
					    m_auto_scroll_vp.setStopScrollWhenTouch(true); // 手动导致的滚动停止自动滚动
					    m_auto_scroll_vp.setSlideBorderMode(0);

					    m_auto_scroll_vp.setBorderAnimation(true);

					    m_auto_scroll_vp.startAutoScroll();
						m_auto_scroll_vp.setCurrentItem(m_Adapter.getCount() / 2, false);
					}
				});
			
		}
	}
}
