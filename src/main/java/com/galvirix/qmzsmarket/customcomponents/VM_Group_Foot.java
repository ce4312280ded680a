/*
 * Provides the blank footer block of the home list. It inflates its layout and binds no data;
 * OnTransformat still records the component's items in m_Datas like the other components.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;

import java.util.ArrayList;

/*首页列表 底部空白模块*/
public class VM_Group_Foot extends BaseViewWrapper<ItemInfo, Component> {
	@Override
	public int getType() {
		return ComponentsFactory.TYPE_GROUP_TAIL;
	}

	private View view;

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_group_foot);
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		// Returns the given view unchanged, because the footer has nothing to bind.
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
	 * Empty, since the footer layout has no child views to cache.
	 */
	private void initViews() {
	}
}
