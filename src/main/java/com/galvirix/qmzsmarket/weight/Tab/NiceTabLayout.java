/*
 * Tab bar for a ViewPager: a horizontal scroll view holding one NiceTabStrip of TextView tabs.
 * setViewPager builds one tab per page title and listens for page selection; setTabs rebuilds the
 * tabs from item titles instead. Every selection goes through selectTab, which moves the strip's
 * indicator, recolors the tabs and scrolls the chosen tab toward the middle.
 */
package com.galvirix.qmzsmarket.weight.Tab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvirix.qmzsmarket.ui.adapter.item.SamplePagerItem;

import java.util.List;

/**
 * ViewPager 的标签栏：每页一个标签，点击标签切换页面，选中的标签跟随页面
 */
public class NiceTabLayout extends HorizontalScrollView {

	public enum TabMode {
		TITLE_ONLY
	}

	public enum TabColorBlendMode {
		DEFAULT_SELECTED
	}

	public interface TabColorize {
		int getDefaultTabColor(int position);

		int getSelectedTabColor(int position);
	}

	public interface IconTabProvider {
		int getPageIconResId(int position);
	}

	private final NiceTabStrip mTabStrip;
	private ViewPager mViewPager;
	private TabColorize mTabColorize;
	private boolean mDistributeEvenly;

	public NiceTabLayout(Context context) {
		this(context, null);
	}

	public NiceTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets the strip stretch to the full width when the tabs are
		// narrower, which evenly distributed tabs need.
		setFillViewport(true);
		mTabStrip = new NiceTabStrip(context);
		addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// setOnPageChangeListener replaces any listener already set on the pager.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// Existing tabs are removed before rebuilding, and a pager without an adapter ends up with
		// no tabs.
		PagerAdapter adapter = viewPager.getAdapter();
		mTabStrip.removeAllViews();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			addTab(adapter.getPageTitle(i));
		}
		selectTab(viewPager.getCurrentItem());
	}

	/**
	 * 用给定的标题重建标签
	 */
	public void setTabs(List<SamplePagerItem> tabs) {
		mTabStrip.removeAllViews();
		for (SamplePagerItem tab : tabs) {
			addTab(tab.getTxt());
		}
		selectTab(mViewPager == null ? 0 : mViewPager.getCurrentItem());
	}

	/**
	 * 只支持 TITLE_ONLY：标签只显示文字
	 */
	public void setTabMode(TabMode tabMode) {
	}

	/**
	 * 只支持 DEFAULT_SELECTED：选中的标签用选中色，其余用默认色
	 */
	public void setTabColorBlendMode(TabColorBlendMode mode) {
	}

	public void setShowUnderline(boolean show) {
		mTabStrip.setShowUnderline(show);
	}

	public void setShowDivider(boolean show) {
		mTabStrip.setShowDivider(show);
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		mDistributeEvenly = distributeEvenly;
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			// Tabs already added get fresh params too, so switching mode applies to them at once.
			mTabStrip.getChildAt(i).setLayoutParams(tabLayoutParams());
		}
	}

	public void setTabStripColorize(NiceTabStrip.TabStripColorize colorize) {
		mTabStrip.setTabStripColorize(colorize);
	}

	public void setTabColorize(TabColorize colorize) {
		mTabColorize = colorize;
		updateTabColors();
	}

	private void addTab(CharSequence title) {
		// The position is the tab's index at creation and is fixed in the click listener, so tabs
		// must be rebuilt in order from 0.
		final int position = mTabStrip.getChildCount();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding, 0, padding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager change also fires onPageSelected, but selectTab is called here as well
				// so that clicks work without a pager.
				if (mViewPager != null) {
					mViewPager.setCurrentItem(position);
				}
				selectTab(position);
			}
		});
		mTabStrip.addView(tab, tabLayoutParams());
	}

	private LinearLayout.LayoutParams tabLayoutParams() {
		// With even distribution each tab gets width 0 and weight 1, so all tabs share the strip
		// equally.
		return mDistributeEvenly
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private void selectTab(int position) {
		mTabStrip.setSelectedPosition(position);
		updateTabColors();
		View tab = mTabStrip.getChildAt(position);
		if (tab != null) {
			// Centers the tab: with a 400-pixel view and a tab at left 500 and width 100, the
			// target is 350, which puts the tab at 150 to 250 on screen.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	private void updateTabColors() {
		if (mTabColorize == null) {
			return;
		}
		// Colors follow the pager's current item rather than selectTab's argument; without a
		// pager, tab 0 gets the selected color.
		int selected = mViewPager == null ? 0 : mViewPager.getCurrentItem();
		for (int i = 0; i < mTabStrip.getChildCount(); i++) {
			// Every child of the strip must be a TextView, which addTab ensures.
			TextView tab = (TextView) mTabStrip.getChildAt(i);
			tab.setTextColor(i == selected ? mTabColorize.getSelectedTabColor(i) : mTabColorize.getDefaultTabColor(i));
			tab.setSelected(i == selected);
		}
	}
}
