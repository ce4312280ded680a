/*
 * Adapts search history entries to single TextView rows, showing each entry's text.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.model.SearchHistory;

import java.util.List;

/**
 * 搜索历史列表，每行显示一条搜索文字
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private final List<SearchHistory> mList;
	private final Context mContext;

	public SearchHistoryAdapter(List<SearchHistory> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Unlike the app list adapter, this adapter needs a non-null list.
		return mList.size();
	}

	@Override
	public SearchHistory getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the stored entry id rather than the row position.
		return getItem(position).mId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. The item layout's root must be a TextView for the cast to
		// work.
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false));
		view.setText(getItem(position).mText);
		return view;
	}
}
