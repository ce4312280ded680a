/*
 * Adapts a list of apps to rows laid out with item_app. AppItemView fills each row and receives
 * the adapter, the row position and a listener key.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.ui.adapter.item.AppItemView;

import java.util.List;

/**
 * 应用列表，每行由 AppItemView 显示
 */
public class AppListAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<AppInfo> mList;
	private final String mListenerKey;

	public AppListAdapter(Context context, List<AppInfo> list, String listenerKey) {
		mContext = context;
		mList = list;
		mListenerKey = listenerKey;
	}

	@Override
	public int getCount() {
		// A null list shows as empty. getItem still needs a non-null list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public AppInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every call inflates a new row.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false);
		// The same listener key goes to every row.
		new AppItemView(mContext, view, getItem(position)).setData(this, position, mListenerKey);
		return view;
	}
}
