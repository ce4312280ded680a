/*
 * Turns a list of Component entries into list rows. Each position's Component is classified by
 * TypeFactory.getViewType, and ComponentsFactory supplies an IViewWrapper that builds and fills
 * the row for that type. getView reuses a recycled row only when the ViewHodler stored under
 * R.id.common_view_hodler_tag records the same type. Otherwise it builds a fresh wrapper, hands it
 * the list width, this adapter and the item, and keeps the wrapper in a new holder. setListView
 * should be called before rows are built, or wrappers get no parent width.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.customcomponents.ComponentsFactory;
import com.galvirix.qmzsmarket.customcomponents.IViewWrapper;
import com.galvirix.qmzsmarket.customcomponents.TypeFactory;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;

import java.util.List;
import java.util.TreeSet;

public class QmCommonAdapter extends BaseAdapter
{

	/**
	 * Stored as a tag on each row view, so a recycled row can be checked for its view type and
	 * rebound through the same wrapper without being rebuilt.
	 */
	public class ViewHodler
	{
		/**
		 * View type the row was built for; stays 0 until the row is first built.
		 */
		public int nType = 0;
		public IViewWrapper iv = null;
	}

	// 普通的数据类型
	private List<Component> list;
	// 获得ListView
	private View m_ParentListView = null;
	// 属性设置表
	private TreeSet mViewTypeSet = new TreeSet();

	/**
	 * The list is kept by reference, so getCount and getItem follow later changes to it, but the
	 * list view only redraws after notifyDataSetChanged.
	 */
	public QmCommonAdapter(List<Component> list)
	{
		this.list = list;
		mViewTypeSet.add(TypeFactory.VIEWTYPE_APP_SINGLE);
		mViewTypeSet.add(TypeFactory.VIEWTYPE_APP_TWO);
		mViewTypeSet.add(TypeFactory.VIEWTYPE_APP_THREE_OR_FOUR);
		mViewTypeSet.add(TypeFactory.VIEWTYPE_APP_MORE);
		mViewTypeSet.add(TypeFactory.VIEWTYPE_UNKNOW);
	}

	public void setListView(View v)
	{
		m_ParentListView = v;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		IViewWrapper iv = null;
		// The type is computed before recycling is considered because it decides whether
		// convertView can be reused.
		int type = TypeFactory.getViewType(list.get(position));
		ViewHodler viewhodler;
		if (convertView != null)
		{
			viewhodler = (ViewHodler) convertView
					.getTag(R.id.common_view_hodler_tag);
			// This adapter does not override getViewTypeCount, so the list may hand back a row
			// built for a different type. For example, a row built as VIEWTYPE_APP_TWO offered for
			// a VIEWTYPE_NEWS item fails this check and is rebuilt, as is a view with no holder
			// tag.
			if (viewhodler == null || viewhodler.nType != type)
			{
				convertView = null;
				viewhodler = new ViewHodler();
			}
		}
		else
		{
			viewhodler = new ViewHodler();
		}
		if (convertView == null)
		{
			//get Ivewwrapper by type
			if (type == TypeFactory.VIEWTYPE_APP_SINGLE)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_GAME_INTRO_SINGLE);
			}
			else if(type == TypeFactory.VIEWTYPE_APP_TWO){
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_GAME_INTRO_TWO);
			}
			else if(type == TypeFactory.VIEWTYPE_APP_THREE_OR_FOUR){
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_GAME_INTRO_THREE_FOUR);
			}
			else if(type == TypeFactory.VIEWTYPE_APP_MORE){
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_GAME_INTRO_MORE);
			}
			else if (type == TypeFactory.VIEWTYPE_IMAGE_SINGLE_NOSCROLL)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL_SINGLE);
			}
			else if (type == TypeFactory.VIEWTYPE_IMAGE_TWO_NOSCROLL)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL_TWO);
			}
			else if (type == TypeFactory.VIEWTYPE_IMAGE_THREE_NOSCROLL)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_LANDSCAPE_NOSCROLL_THREE);
			}
			else if (type == TypeFactory.VIEWTYPE_IMAGE_SCROLL_MORE)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_LANDSCAPE_SCROLL_MORE);
			}
			else if (type == TypeFactory.VIEWTYPE_IMAGE_AUTO_SCROLL)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_LANDSCAPE_AUTO_SCROLL_MORE);
			}
			else if(type == TypeFactory.VIEWTYPE_SINGLE_TEXT){
				iv= ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_TEXT);
			}
			else if(type == TypeFactory.VIEWTYPE_NEWS){
				iv= ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_NEWS);
			}
			else if (type == TypeFactory.VIEWTYPE_RANK_HEADER)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_GAME_RANK_HEADER);
			}
			else if (type == TypeFactory.VIEWTYPE_RANK_MAGAZINE)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_GAME_RANK_MAGAZINE);
			}
			else if (type == TypeFactory.VIEWTYPE_GROUP_TITLE)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_GROUP_TITLE);
			}
			else if (type == TypeFactory.VIEWTYPE_GROUP_FOOT)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_GROUP_TAIL);
			}
			else if (type == TypeFactory.VIEWTYPE_UNKNOW)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_UNKNOW);
			}
			else if (type == TypeFactory.VIEWTYPE_NAVIGATEBAR)
			{
				iv = ComponentsFactory.getInstance().getViewWrapperByType(ComponentsFactory.TYPE_ITEM_GAME_NAVIGATEBAR);
			}
			// The width is passed only once the list has been laid out; before layout getWidth()
			// returns 0 and the call is skipped.
			if (m_ParentListView != null && m_ParentListView.getWidth() > 0)
			{
				iv.setParentWidth(m_ParentListView.getWidth());
			}
			// Adapter and data are handed to the wrapper before its view is taken.
			iv.setBaseAdapter(this);
			iv.setDatas(list.get(position));
			convertView = iv.getView();
			viewhodler.nType = type;
			viewhodler.iv = iv;
		}
		else
		{
			// A matching recycled row keeps its wrapper and only receives the new item, so nothing
			// is inflated again.
			viewhodler.iv.setDatas(list.get(position));
		}
		// The tag is set on every call, so a rebuilt row carries its new holder rather than the
		// one discarded above.
		convertView.setTag(R.id.common_view_hodler_tag, viewhodler);
		return convertView;
	}

}
