/*
 * Renders a group header from the component's title info in m_componentdata, not from the item
 * list. It shows either an icon or a coloured sub-label, then the title text with optional
 * centering. If the title carries a usable button action, it shows a "more" button that starts
 * that action. initViews caches the child views that OnUpdateUI shows and fills.
 */
package com.galvirix.qmzsmarket.customcomponents;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.GroupTitle;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;

import java.util.ArrayList;

/*首页列表 头部标题模块*/
public class VM_Group_Title extends BaseViewWrapper<ItemInfo, Component> {
	@Override
	public int getType() {
		return ComponentsFactory.TYPE_GROUP_TITLE;
	}

	@Override
	public View OnCreateView() {
		setContentView(R.layout.module_group_title);
		if (m_View == null)
			return null;
		initViews();
		return m_View;
	}

	@Override
	public View OnUpdateUI(View view, ArrayList<ItemInfo> currentdatas) {
		// The title comes from m_componentdata, which is filled outside this class. A null title
		// leaves the header as inflated.
		final GroupTitle ti = m_componentdata.getTitle_info();
		if (view == null || ti == null) {
			return view;
		}
		// The icon and the label are exclusive: the label is considered only when there is no
		// icon, and it needs both a text and a colour.
		if (StringUtil.isNotEmpty(ti.getIcon())) {
			m_Icon.setVisibility(View.VISIBLE);
			ImageLoaderEx.instance().displayImage(null,
					ti.getIcon(),
					ImageLoaderUtils.toMD5(ti.getIcon()),
					m_Icon, new ImageLoaderEx.DisplayOptions(), null);
		} else {
			if (StringUtil.isNotEmpty(ti.getTxt_sub())
					&& StringUtil.isNotEmpty(ti.getTxt_sub_color())) {
				m_Label.setVisibility(View.VISIBLE);
				m_Label.setText(ti.getTxt_sub());
				// A '#' is put in front of the colour string, for example "FF6600" becomes
				// "#FF6600". Color.parseColor throws IllegalArgumentException on a string it
				// cannot parse.
				m_Label.setBackgroundColor(Color.parseColor("#"
						+ ti.getTxt_sub_color()));
			}
		}

		if (StringUtil.isNotEmpty(ti.getTxt())) {
			m_Title_tv.setVisibility(View.VISIBLE);
			m_Title_tv.setText(ti.getTxt());
			// Only the exact value "middle" changes gravity; any other alignment leaves it as is.
			if (StringUtil.isNotEmpty(ti.getTxt_align())) {
				if (ti.getTxt_align().equals("middle")) {
					m_Title_tv.setGravity(Gravity.CENTER);
				}
			}
		}

		// The button appears only when the action exists, its type is not 0 and its param1 is not
		// empty. No branch here hides a view or resets gravity, so states set on an earlier bind
		// stay in place.
		if (ti.getBtn_action() != null && ti.getBtn_action().getType() != 0
				&& StringUtil.isNotEmpty(ti.getBtn_action().getParam1())) {

			if (StringUtil.isNotEmpty(ti.getBtn_txt())) {
				m_more_txt.setVisibility(View.VISIBLE);
				m_more_txt.setText(ti.getBtn_txt());
			}
			m_more_btn.setVisibility(View.VISIBLE);
			// The listener captures the final ti, so a click starts the action of the title that
			// was bound at that time, with the plugin context and null.
			m_more_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ti.getBtn_action().startAction(PluginHelper.getContext(),
							null);
				}
			});
		}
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

	private TextView m_Title_tv = null;
	private TextView m_Des_tv = null;
	private TextView m_Label = null;
	private Button m_more_btn = null;
	private TextView m_more_txt = null;
	private ImageView m_Icon = null;

	/**
	 * All lookups go against the inflated module_group_title layout.
	 */
	private void initViews() {
		m_Title_tv = (TextView) findViewById(R.id.title);
		m_Des_tv = (TextView) findViewById(R.id.sub_title);
		m_Label = (TextView) findViewById(R.id.btn_label);
		m_more_btn = (Button) findViewById(R.id.btn_action);
		m_Icon = (ImageView) findViewById(R.id.img_icon);
		m_more_txt = (TextView) findViewById(R.id.txt_action);
	}
}
