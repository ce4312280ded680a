/*
 * Supplies the pages for a pager whose tabs are drawn by NiceTabLayout. Each SamplePagerItem
 * becomes an AppListFragment whose arguments carry the item's URL under MarketConstant.INTENT_URL.
 * The item's text is the page title, and every tab shows the same icon.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.ui.Fragment.AppListFragment;
import com.galvirix.qmzsmarket.ui.adapter.item.SamplePagerItem;
import com.galvirix.qmzsmarket.weight.Tab.NiceTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SampleFragmentPagerAdapter extends FragmentPagerAdapter
        implements NiceTabLayout.IconTabProvider{
    private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();
    public SampleFragmentPagerAdapter(FragmentManager fm,List<SamplePagerItem> tabs) {
        super(fm);
        this.mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions it holds no fragment for, so one
        // fragment is built per tab and gets its URL through the argument Bundle.
        AppListFragment listFragment = new AppListFragment();
        Bundle b = new Bundle();
        b.putString(MarketConstant.INTENT_URL,mTabs.get(position).getUrl());
        listFragment.setArguments(b);
        return listFragment;
    }

    @Override
    public int getCount() {
        // A null tab list gives an empty pager.
        return mTabs == null?0:mTabs.size();
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getTxt();
    }

    @Override
    public int getPageIconResId(int position) {
        // The same drawable is returned for every position.
        return R.drawable.icon_app;
    }

}
