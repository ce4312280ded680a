/*
 * Pager adapter that serves pages from a fixed list of fragments, indexed by position.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 以 Fragment 列表为页面的适配器
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragmentList;

	public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// The same instance is handed back for a position. A null list gives zero pages.
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList == null ? 0 : mFragmentList.size();
	}
}
