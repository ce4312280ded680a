/*
 * Grid adapter for game cards, holding its own copy of the item list. Each cell shows a square
 * icon and either the app name or a play button, depending on a status switched by
 * UpdateStatusandUI. An item whose m_ExtObj is the string "addgame" is drawn as a fixed add-game
 * cell instead. Row views keep a ViewHolder in their tag, and the holder remembers the last bound
 * item so the same item is not reloaded.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.TheUtil;

import java.util.ArrayList;

public class GameCardGridViewAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by AddItems with a copy of the caller's list.
	 */
	public ArrayList<CardsItem> mDatasList = new ArrayList<CardsItem>();
	private Context m_context = null;
	private LayoutInflater m_layout_inflater = null;

	/**
	 * Display mode: 0 shows the app name, 1 shows the play button; other values leave visibility
	 * unchanged.
	 */
	private int m_CurrentStatus = 0;	/// 0 默认显示appname， 1 显示已关联的容器启动按钮
	private float m_IconWidth = 0;

	/**
	 * Card data: the image fields come from ImageInfo, m_gameInfo supplies the name, and m_ExtObj,
	 * when set, must be a String.
	 */
	public static class CardsItem extends ImageLoaderUtils.ImageInfo{
		public AppInfo m_gameInfo = null;
		public Object	m_ExtObj = null;
	}

	/**
	 * Cached child views of one cell plus m_data, the item last bound, used to skip reloading.
	 */
	public class ViewHolder {
		public View m_view_Container = null;
		public ImageView m_view_Icon = null;
		public TextView m_view_Name = null;
		public TextView m_btn_playbypc = null;
		public CardsItem m_data = null;
	}

	/**
	 * Icon width is a quarter of the screen width less 88 density-scaled units; a screen width of
	 * 1080 with density 3 gives (1080 - 264) / 4 = 204.
	 */
	public GameCardGridViewAdapter(Context context, LayoutInflater inflater) {
		m_context = context;
		m_layout_inflater = inflater;

		///每行4个图标
		m_IconWidth = (TheUtil.getScreenWidth(context)-88*TheUtil.getDensity(context))/4;
	}

	///0 默认显示appname， 1 显示已关联的 并且已经使用的容器启动按钮
	public void UpdateStatusandUI(int status) {
		// Refreshes only on a real change, so repeating the same status costs nothing.
		if(m_CurrentStatus!=status) {
			m_CurrentStatus = status;
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the current items with a shallow copy, so later changes to the caller's list don't
	 * reach the grid; a null or empty list leaves the data untouched, so ClearDatas is the way to
	 * empty it.
	 */
	public void AddItems(ArrayList<CardsItem> al) {
		if(al!=null) {
			if(al.size()>0) {
				mDatasList = (ArrayList<GameCardGridViewAdapter.CardsItem>)al.clone();	//不使用内存共享
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Removes the item without calling notifyDataSetChanged, so the grid shows the removal only at
	 * its next refresh.
	 */
	public void DelItem(CardsItem item) {
		mDatasList.remove(item);
	}

	public void ClearDatas() {
		mDatasList.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatasList==null ? 0 : mDatasList.size();
	}

	@Override
	public Object getItem(int i) {
		return mDatasList==null ? null : mDatasList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		// getItem returns null only when the list is null, and then no view is returned.
		CardsItem item = (CardsItem)getItem(i);
		if(item == null) {
			return null;
		}

		// The "addgame" marker is matched ignoring case and takes a separate layout path.
		if(item.m_ExtObj!=null) {
			String tmp = (String)item.m_ExtObj;
			if(tmp!=null && tmp.compareToIgnoreCase("addgame")==0) {
				return getAddGameView(view, i);
			}
		}

		ViewHolder holder = null;
		// A tagged view is reused with its holder; otherwise a new cell is inflated and its child
		// views are looked up once.
		if(view!=null && view.getTag()!=null) {
			holder = (ViewHolder)view.getTag();
		} else if(m_layout_inflater!=null) {
			View vnew = m_layout_inflater.inflate(R.layout.item_card_game, null);
			if(vnew!=null) {
				view = vnew;
				holder = new ViewHolder();
				holder.m_view_Container = vnew;
				holder.m_view_Icon = (ImageView)vnew.findViewById(R.id.game_icon);

				// Width and height both get m_IconWidth, keeping the icon square.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.m_view_Icon.getLayoutParams();
				if(param!=null) {
					param.width = (int)m_IconWidth;
					param.height = (int)m_IconWidth;
					holder.m_view_Icon.setLayoutParams(param);
				}

				// Grid children need AbsListView layout params; the inflated root is given full
				// width and content height.
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				vnew.setLayoutParams(layoutParams);

				holder.m_view_Name = (TextView)vnew.findViewById(R.id.game_name);
				holder.m_view_Name.setText(item.m_gameInfo.getAppName());
				holder.m_btn_playbypc = (TextView)vnew.findViewById(R.id.btn_game_pc_play);
			}
		}

		// Status 1 swaps the name for the play button; INVISIBLE keeps the hidden view's space, so
		// cell height stays the same.
		if(m_CurrentStatus==0) {
			holder.m_btn_playbypc.setVisibility(View.INVISIBLE);
			holder.m_view_Name.setVisibility(View.VISIBLE);
		} else if(m_CurrentStatus==1) {
			holder.m_btn_playbypc.setVisibility(View.VISIBLE);
			holder.m_view_Name.setVisibility(View.INVISIBLE);
		}

		//防止反复加载
		if(holder.m_data==null || !holder.m_data.equals(item)) {
			// Text and image are reloaded only when the holder shows a different item, as judged
			// by equals.
			holder.m_view_Name.setText(item.m_gameInfo.getAppName());

			ImageLoaderUtils.SmartLoadAlbumImageEx(item.m_strImageUri,
					item,
					holder.m_view_Icon,
					null,
					72,
					72,
					(ImageLoaderUtils.BaseImageLoadingListener)null,
					null);

			holder.m_data = item;	///防止反复加载datas
			// Setting the tag here is what makes a freshly inflated view reusable on the next
			// call.
			view.setTag(holder);
		}

		return view;
	}

	/**
	 * Builds the add-game cell with a fixed label and drawable in place of the app data, with the
	 * same square icon and layout params.
	 */
	private View getAddGameView(View view, int i) {
		ViewHolder holder = null;
		if(view!=null && view==null && view.getTag()!=null) {
			holder = (ViewHolder)view.getTag();
		} else if(m_layout_inflater!=null) {
			View vnew = m_layout_inflater.inflate(R.layout.item_card_game, null);
			if(vnew!=null) {
				view = vnew;
				holder = new ViewHolder();
				holder.m_view_Container = vnew;
				holder.m_view_Icon = (ImageView)vnew.findViewById(R.id.game_icon);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.m_view_Icon.getLayoutParams();
				if(param!=null) {
					param.width = (int)m_IconWidth;
					param.height = (int)m_IconWidth;
					holder.m_view_Icon.setLayoutParams(param);
				}

				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				vnew.setLayoutParams(layoutParams);
				holder.m_view_Name = (TextView)vnew.findViewById(R.id.game_name);
				holder.m_view_Name.setText("添加游戏");
				holder.m_btn_playbypc = (TextView)vnew.findViewById(R.id.btn_game_pc_play);
			}
		}

		holder.m_btn_playbypc.setVisibility(View.INVISIBLE);
		holder.m_view_Name.setVisibility(View.VISIBLE);
		holder.m_view_Name.setText("添加游戏");
		// The fixed drawable replaces any image left from an earlier use of this view.
		holder.m_view_Icon.setImageResource(R.drawable.btn_add_games);

		holder.m_view_Icon.invalidate();
		// Records the marker item so that a later normal bind sees a different item and reloads.
		holder.m_data = (CardsItem)getItem(i);	///防止反复加载datas
		view.setTag(holder);

		return view;
	}
}
