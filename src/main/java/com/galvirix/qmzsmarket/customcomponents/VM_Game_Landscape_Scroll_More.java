/*
 * Shows items as a horizontally scrolling list of pictures in a HorizontalListView, and each
 * picture triggers its item's action on click. Each OnUpdateUI call wraps the current items in a
 * new LandScapeAdapter and then sets the row height, and the adapter's getView builds, caches and
 * binds one view per item. The size fields are shared between the two. Whichever of OnUpdateUI or
 * getView runs first while a picture size is zero computes them from its item, and later calls
 * reuse those values.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.galvirix.qmzsmarket.weight.HorizontalListView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class VM_Game_Landscape_Scroll_More  extends BaseViewWrapper<ItemInfo,Component>{
	private HorizontalListView m_h_gallery = null;	
	private LandScapeAdapter m_Adapter = null;
    private WeakHashMap<String, Bitmap> m_WeakBitmapMap = new WeakHashMap<String, Bitmap>();
    /**
     * Row height: the picture height plus the top and bottom margins of the item used for sizing.
     */
    private int m_SuggestHeight = 0;
    private int m_PicSuggestHeight = 0;
    private int m_PicSuggestWidth = 0;   
    /**
     * Gap after each item, taken from margin index [2], or 10 when there is no margin array; it is
     * applied as right padding on each item view.
     */
    private int m_ItemSpaceWidth = 0;
    /**列表项视图缓存*/
    private WeakHashMap<String, View> mViewMap = new WeakHashMap<String, View>();
	
    
	@Override
	public int getType() {
		return ComponentsFactory.TYPE_ITEM_LANDSCAPE_SCROLL_MORE;
	}

	@Override
	public View OnCreateView() {
		// 绑定view
		setContentView(R.layout.module_landscape_scroll_more);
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
		if (view != null && !IsEmpty()) {
			// The adapter is rebuilt around currentdatas on every call that has a view and data,
			// then notified.
			initDatas(currentdatas);
			// 刷新适配器
			m_Adapter.notifyDataSetChanged();
		}
		// Any exception during sizing, such as get(0) on an empty list, is caught and the view is
		// returned with its height unchanged.
		try {
			// Sizing runs only while either picture size is zero. A percent of 2.5 on a 1080 px
			// screen gives 432 px wide, and a 200 by 400 size gives 864 px high. Margins of 8 top,
			// 12 right and 8 bottom give a 12 px gap and a row height of 864 + 8 + 8 = 880. A
			// percent of zero counts as one picture per screen width, and margins are used as raw
			// pixels here.
			if (m_PicSuggestHeight == 0 || m_PicSuggestWidth == 0) {				
				ItemInfo ii = currentdatas.get(0);
				float fShowCount = (float) m_componentdata.getPercent();
				if (fShowCount == 0) {
					fShowCount = 1;
				}
				float nWidth = (ii.getPic_size() != null && ii.getPic_size()[0] > 0)?ii.getPic_size()[0]:200;
				float nHeight = (ii.getPic_size() != null && ii.getPic_size()[1] > 0)?ii.getPic_size()[1]:400;
				m_PicSuggestWidth = (int) (TheUtil.getScreenWidth(PluginHelper.getContext()) / fShowCount);
				float fwh = nHeight / nWidth;
				m_PicSuggestHeight = (int) (m_PicSuggestWidth * fwh);
				
				m_SuggestHeight = m_PicSuggestHeight ;
				if(ii.getMargin() != null){
					m_ItemSpaceWidth = ii.getMargin()[2];// 设置Item与Item之间的间隔
					m_SuggestHeight += ii.getMargin()[1] + ii.getMargin()[3];
				} else{
					m_ItemSpaceWidth = 10;
				}
			}
				
            // A view without layout params gets new full-size AbsListView params, and the params
            // are set again only when the height actually changes.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if(lp == null){
                lp = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (lp.height != m_SuggestHeight) {
                lp.height = m_SuggestHeight;
                view.setLayoutParams(lp);
            }
		} catch (Exception e) {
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
		m_Adapter = new LandScapeAdapter(PluginHelper.getContext(), al);
		m_h_gallery.setAdapter(m_Adapter);			
	}

    private void initViews() {
    	m_h_gallery = (HorizontalListView) findViewById(R.id.h_listview);        
        // 注册监听事件
        m_h_gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks the tapped item view true under horizontallist_item_click_is_effective
				// before calling performClick, so the item view's own click handling runs with
				// that flag set.
				if(view!=null){
					view.setTag(R.id.horizontallist_item_click_is_effective, true);
					view.performClick();
				}
			}
		});
	}
	/**
	 * 适配器
	 *
	 */
	public class LandScapeAdapter extends BaseAdapter {

		private ArrayList<ItemInfo> m_listDatas;// 数据源
		private Context context;		
		
		public LandScapeAdapter(Context context, ArrayList<ItemInfo> listdatas) {
			super();
			this.m_listDatas = listdatas;
			this.context = context;
		}
		@Override
		public int getCount() {
			return m_listDatas == null ? 0 : m_listDatas.size();
		}
		@Override
		public Object getItem(int position) {
			return m_listDatas.get(position);
		}
		@Override
		public long getItemId(int position) {

			return position;
		}	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 处理相应的缓存问题
		    convertView = mViewMap.get(getItemData(position).getPic() + position);	
		    ViewHolder holder = null;		    
			if (convertView == null) {					
				ItemInfo ii = getItemData(position);
				// Same lazy sizing as in OnUpdateUI, for when getView runs before a picture size
				// is known.
				if (m_PicSuggestHeight == 0 || m_PicSuggestWidth == 0) {
					float fShowCount = (float) m_componentdata.getPercent();
					if (fShowCount == 0) {
						fShowCount = 1;
					}
					float nWidth = (ii.getPic_size() != null && ii.getPic_size()[0] > 0)?ii.getPic_size()[0]:200;
					float nHeight = (ii.getPic_size() != null && ii.getPic_size()[1] > 0) ? ii.getPic_size()[1] : 400;
					m_PicSuggestWidth = (int) (TheUtil.getScreenWidth(PluginHelper.getContext()) / fShowCount);
					float fwh = nHeight / nWidth;
					m_PicSuggestHeight = (int) (m_PicSuggestWidth * fwh);
					m_SuggestHeight = m_PicSuggestHeight ;
					if (ii.getMargin() != null) {
						m_ItemSpaceWidth = ii.getMargin()[2];
						m_SuggestHeight += ii.getMargin()[1] + ii.getMargin()[3];
					} else {
						m_ItemSpaceWidth = 10;
					}
				}
				
				convertView = LayoutInflater.from(context).inflate(R.layout.module_child_item_landscape, null);
				ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if (layoutParams != null) {
					// Each item is the picture width plus the gap, and the gap is filled by right
					// padding, for example 432 + 12 = 444 px.
					layoutParams.width = m_PicSuggestWidth + m_ItemSpaceWidth;
					layoutParams.height = m_PicSuggestHeight;
					// The row is at least as tall as the picture, keeping the top and bottom
					// margins added earlier. Later OnUpdateUI calls size the row to this value.
					m_SuggestHeight = Math.max(m_SuggestHeight, m_PicSuggestHeight);
					convertView.setLayoutParams(layoutParams);
					convertView.setPadding(0, 0, m_ItemSpaceWidth, 0);
					// The image inside is sized to exactly the picture size; if the lookup or the
					// RelativeLayout cast fails, the image keeps its inflated size.
					try{
						ImageView im = (ImageView) convertView.findViewById(R.id.img_landscape);
						RelativeLayout.LayoutParams paras = (RelativeLayout.LayoutParams) im.getLayoutParams();
						paras.width = m_PicSuggestWidth;
						paras.height = m_PicSuggestHeight;
						im.setLayoutParams(paras);
					}catch(Exception ex){						
					}	
				}
				holder = new ViewHolder();
				holder.m_IconImg = (ImageView) convertView.findViewById(R.id.img_landscape);
				convertView.setTag(R.id.view_holder_tag, holder);
				
				mViewMap.put(getItemData(position).getPic() + position, convertView);
			} else {
                 holder = (ViewHolder) convertView.getTag(R.id.view_holder_tag);
            }
			
			ItemInfo ii = (ItemInfo) getItem(position);				

			String strTag = (String) holder.m_IconImg.getTag(R.id.imgview_url_tag);
			// Reloads the image and rebinds click handling only when no picture URL is stored on
			// the image or it differs, ignoring case, from this item's URL. The AppInfo here takes
			// the item's id, and no adapter or package info is passed to the business object.
			if (TextUtils.isEmpty(strTag)) {
				ImageLoaderEx.instance().displayImage(ii.getId(), ii.getPic(), ImageLoaderUtils.toMD5(ii.getPic()),
						holder.m_IconImg,new ImageLoaderEx.DisplayOptions(), null);
    	        holder.m_IconImg.setFocusable(false);
				holder.m_IconImg.setTag(R.id.imgview_url_tag, ii.getPic());				
				ListButtonBusiness business = new ListButtonBusiness(PluginHelper.getContext());
				AppInfo appInfo = new AppInfo(ii.getId(), ii.getName(), ii.getBtn_action().getParam2(), ii.getPackage_name(), ii
						.getVer_code(), null);
				business.sethListItemViews(convertView, null);
				business.setData(null, null, appInfo, toString());
	            business.setActions(ii.getAction(), ii.getBtn_action());
			} else if (strTag.compareToIgnoreCase(ii.getPic()) != 0) {
				ImageLoaderEx.instance().displayImage(ii.getId(), ii.getPic(), ImageLoaderUtils.toMD5(ii.getPic()),
						holder.m_IconImg, new ImageLoaderEx.DisplayOptions(), null);
    	        holder.m_IconImg.setFocusable(false);
				holder.m_IconImg.setTag(R.id.imgview_url_tag, ii.getPic());
				ListButtonBusiness business = new ListButtonBusiness(PluginHelper.getContext());
				AppInfo appInfo = new AppInfo(ii.getId(), ii.getName(), ii.getBtn_action().getParam2(), ii.getPackage_name(), ii
						.getVer_code(), null);
				business.sethListItemViews(convertView, null);
				business.setData(null, null, appInfo, toString());
	            business.setActions(ii.getAction(), ii.getBtn_action());
			}
            return convertView;
		}
		/**
		 * Stored on each item view under view_holder_tag, so a cached view skips the image lookup.
		 */
		class ViewHolder{
        	public ImageView m_IconImg = null;
        }
	}

}
