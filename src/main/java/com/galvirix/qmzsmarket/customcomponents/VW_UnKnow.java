/*
 * Fallback wrapper reported as TYPE_UNKNOW: it inflates a fixed layout and binds no item data,
 * though OnTransformat still keeps the component's items.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;

import java.util.ArrayList;

public class VW_UnKnow extends BaseViewWrapper<ItemInfo, Component> {

	private View view;

	@Override
	public int getType() {
		return ComponentsFactory.TYPE_UNKNOW;
	}

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_unknow);
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	/**
	 * Returns the given view untouched whatever items arrive, so the layout's content does not
	 * change between updates.
	 */
	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {

		return view;
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp) {
		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

	@Override
	public boolean OnCompareData(ItemInfo t1, ItemInfo t2) {
		return false;
	}

	/**
	 * Has no views to cache, since this wrapper never fills any.
	 */
	private void initViews() {

	}

}
