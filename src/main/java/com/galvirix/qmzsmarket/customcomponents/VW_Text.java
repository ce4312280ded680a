/*
 * Shows the txt field of a component's first item in a single text view. OnTransformat supplies
 * the items, OnCreateView inflates the layout and finds the view, and OnUpdateUI sets the text.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.view.View;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;

import java.util.ArrayList;

public class VW_Text extends BaseViewWrapper<ItemInfo, Component> {
	private TextView m_Intro_content = null;

	/**
	 * Uses the base class's type rather than a ComponentsFactory constant.
	 */
	@Override
	public int getType() {
		return super.getType();
	}

	@Override
	public View OnCreateView() {

		setContentView(R.layout.module_single_text);
		if (m_View == null)
			return null;
		
		initView();

		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		if (view == null || IsEmpty())
			return view;

		// Only the first item is used; later items are ignored.
		ItemInfo itemInfo = currentdatas.get(0);
		m_Intro_content.setText(itemInfo.getTxt());

		return view;
	}

	private void initView() {
		m_Intro_content = (TextView) findViewById(R.id.tv_intro_content);
	}

	@Override
	public ArrayList<ItemInfo> OnTransformat(Component cp) {
		m_Datas = cp.getItems();
		return super.OnTransformat(cp);
	}

}
