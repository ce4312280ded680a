/*
 * Shows a component's items as a horizontally scrolling row of game entries, each with an icon,
 * name, subtitle and action button. OnCreateView inflates the layout and finds the horizontal
 * list. OnTransformat stores the component's items. OnUpdateUI builds a fresh adapter over the
 * current data and computes the item width once from density and parent width. The inner adapter
 * reuses inflated item views from a weak map keyed by icon plus position, and binds image loading
 * and button logic only when the icon view's tag differs from the item's icon.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.weight.HorizontalListView;
import com.galvirix.qmzsmarket.weight.ProgressButton;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class VM_GameIntro_More extends
		BaseViewWrapper<ItemInfo, Component>
{
	public static final String TAG = "VM_GameIntro_More";

	private HorizontalListView m_h_gallery = null;

	private GameItemAdapter m_Adapter = null;

	/**
	 * Icon column width in pixels, 70 dp scaled by density; zero until the first OnUpdateUI
	 * computes it.
	 */
	private int m_SuggestWidth = 0;

	/**
	 * Extra width per item so that m_ShowCount items fill the parent; getView adds it to
	 * m_SuggestWidth when it inflates an item view.
	 */
	private int m_ItemSpaceWidth = 0;

	/**
	 * Inflated item views keyed by icon string plus position; because the keys are weak, the
	 * collector may drop entries, and getView then inflates a new view.
	 */
	private WeakHashMap<String, View> mViewMap = new WeakHashMap<String, View>();

	private double m_ShowCount = 4.5;   //当前列表数据上屏的个数

	@Override
	public int getType()
	{
		return ComponentsFactory.TYPE_ITEM_GAME_INTRO_MORE;
	}

	@Override
	public View OnCreateView()
	{
		setContentView(R.layout.module_more_item_gameintro);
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
		// Each update builds a new adapter over the current list, so the row reflects the latest
		// data set.
		if ((v != null) && (!IsEmpty()))
		{
			initDatas(currentdatas);
			m_Adapter.notifyDataSetChanged();
		}
		try
		{
			// Computed once: after both values are nonzero, later updates keep them even if the
			// parent width changes. Example at density 2 with a 720 px parent: the icon width is
			// 140, 4.5 items take 630, and the spare 90 spread over 4.5 gives 20. A parent
			// narrower than the items gives negative spacing and narrower items.
			if ((m_SuggestWidth == 0) || (m_ItemSpaceWidth == 0))
			{
				m_SuggestWidth = ((int) (70.0F * TheUtil
						.getDensity(PluginHelper.getContext())));
				// Falls back to the screen width while the parent width is zero or negative.
				float parentWidth = this.m_ParentWidth <= 0 ? TheUtil
						.getScreenWidth(PluginHelper.getContext())
						: this.m_ParentWidth, itemsWidth = (float) (this.m_SuggestWidth * this.m_ShowCount), spareWidth = parentWidth
						- itemsWidth;
				double spacing = spareWidth / this.m_ShowCount;

				this.m_ItemSpaceWidth = ((int) spacing);
			}
			return v;
		}
		catch (Exception ex)
		{
		}
		return v;
	}

	public ArrayList<ItemInfo> OnTransformat(Component cp)
	{
		// Keeps the component's items as this wrapper's data before the base class transforms the
		// component.
		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

	public boolean OnCompareData(ItemInfo t1, ItemInfo t2)
	{
		// Returns false for every pair, so no two items are reported as matching.
		return false;
	}

	private void initDatas(ArrayList<ItemInfo> al)
	{
		this.m_Adapter = new GameItemAdapter(PluginHelper.getContext(), al);
		this.m_h_gallery.setAdapter(this.m_Adapter);
	}

	private void initViews()
	{
		this.m_h_gallery = ((HorizontalListView) findViewById(R.id.h_listview));
	}

	public class GameItemAdapter extends
			BaseAdapter
	{
		private ArrayList<ItemInfo>	m_listDatas	= null;
		private Context				context		= null;

		public GameItemAdapter(Context context, ArrayList<ItemInfo> listdatas)
		{
			this.m_listDatas = listdatas;
			this.context = context;
		}

		public int getCount()
		{
			// A null list counts as empty and gives zero rows.
			return (this.m_listDatas == null) ? 0 : this.m_listDatas.size();
		}

		public Object getItem(int position)
		{
			return m_listDatas.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemInfo ii = (ItemInfo) getItem(position);
			// The cache key appends the position to the icon, so the same icon at two positions
			// gets two separate views.
			String str = ii.getIcon() + position;

			// A cached view for this key replaces whatever convertView the list passed in. Without
			// one a new view is made: a recycled view stays cached under its own position.
			if (VM_GameIntro_More.this.mViewMap.get(str) != null)
			{                                                          
				convertView = VM_GameIntro_More.this.mViewMap.get(str);   //判断一下该view缓存中有木有
			}
			else
			{
				convertView = null;
			}
			VM_GameIntro_More.GameItemAdapter.ViewHolder holder;
			if (convertView == null)
			{
				/*
				 * 填充Layout
				 */
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.module_child_item_gameintro, null);
				ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				if (layoutParams != null)
				{
					// Item width is the icon width plus the spacing, both from OnUpdateUI; with
					// the numbers above, 140 + 20 = 160 px.
					layoutParams.width = (VM_GameIntro_More.this.m_SuggestWidth + VM_GameIntro_More.this.m_ItemSpaceWidth);
					convertView.setLayoutParams(layoutParams);
				}
				holder = new ViewHolder();
				holder.m_IconImg = ((ImageView) convertView
						.findViewById(R.id.game_icon));
				holder.m_TextName = ((TextView) convertView
						.findViewById(R.id.game_name));
				holder.m_TextDes = ((TextView) convertView
						.findViewById(R.id.game_des));
				holder.m_action = ((ProgressButton) convertView
						.findViewById(R.id.btn_action));
				// The holder is stored under a resource-id key, not as the view's plain tag.
				convertView.setTag(R.id.view_holder_tag, holder);
				VM_GameIntro_More.this.mViewMap.put(str, convertView);
			}
			else
			{
				holder = (VM_GameIntro_More.GameItemAdapter.ViewHolder) convertView
						.getTag(R.id.view_holder_tag);
			}
			ItemInfo ai = (ItemInfo) getItem(position);
			holder.m_TextName.setText(ai.getName());
			holder.m_TextDes.setText(ai.getSub_name());
			String strTag = (String) holder.m_IconImg
					.getTag(R.id.imgview_url_tag);
			// Rebinding of the icon and the action button runs only when the tag is missing,
			// empty, or differs (ignoring case) from the item's icon string.
			if ((strTag == null) || (strTag.length() == 0)
					|| (strTag.compareToIgnoreCase(ai.getIcon()) != 0))
			{
				ImageLoaderEx.instance().displayImage(
						ai.getId(),
						ai.getIcon(),
						ImageLoaderUtils.toMD5(ai.getIcon()),
						holder.m_IconImg,
						new ImageLoaderEx.DisplayOptions(),
						null);
				// The tag records the icon plus the position, the same string used as the cache
				// key.
				holder.m_IconImg.setTag(R.id.imgview_url_tag,
						ii.getIcon() + position);
				ListButtonBusiness business = new ListButtonBusiness(
						PluginHelper.getContext());
				AppInfo appInfo = new AppInfo(ai.getAppid(), ai.getName(), ai
						.getBtn_action().getParam2(), ai.getPackage_name(), ai
						.getVer_code(), ai.getIcon());
				business.setViews(convertView, holder.m_action);
				// Passes the wrapper's adapter, the installed-package info looked up by package
				// name, the AppInfo and this wrapper's string form.
				business.setData(VM_GameIntro_More.this.adapter,
						PackageInfos.getPackageInfos(PluginHelper.getContext(),
								ai.getPackage_name()),
						appInfo,
						toString());
				business.setActions(ai.getAction(), ai.getBtn_action());
			}
			return convertView;
		}

		class ViewHolder
		{
			public ImageView	m_IconImg	= null;
			public TextView		m_TextName	= null;
			public TextView		m_TextDes	= null;
			public ProgressButton m_action	= null;
			ViewHolder()
			{
			}
		}
	}
}
