/*
 * Contract for row wrappers: load a component S, read or edit its items T, force a redraw, and
 * expose the view, the type, the adapter and the parent width.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public interface IViewWrapper<T, S> {
	/**
	 * 创建点 首次加载的数据
	 */
	void setDatas(S componentdata);

	/**
	 * 查询数据
	 */
	ArrayList<T> getDatas();

	void editDatas(T item);

	/**
	 * 通知更新
	 */
	void dirty();

	View getView();

	int getType();

	void setBaseAdapter(BaseAdapter baseAdapter);

	void setParentWidth(int width);
}
