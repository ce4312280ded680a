/*
 * Lets an adapter pick a view type and layout per position and item.
 */
package com.galvirix.qmzsmarket.ui.adapter;

public interface MultiItemTypeSupport<T>
{
	int getViewTypeCount();
	int getItemViewType(int position, T item);
	int getLayoutId(int postion, T item);
}
