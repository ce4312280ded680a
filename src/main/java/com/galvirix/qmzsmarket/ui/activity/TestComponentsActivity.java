/*
 * Builds a screen with four swipeable tabs above a list of component rows. The entries in mTabs
 * drive the whole pager side: the fragment pager adapter and both colour callbacks of the tab
 * layout look entries up by position, so the list must be filled before the adapter is set. Every
 * page inflates the same fragment layout. onAddCp appends a Component to listdatas, and MyAdapter
 * draws each one through a view wrapper from ComponentsFactory. A mostly horizontal drag to the
 * right, seen by the activity's own touch handler, closes the screen.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.customcomponents.ComponentsFactory;
import com.galvirix.qmzsmarket.customcomponents.IViewWrapper;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.ui.Fragment.AppListFragment;
import com.galvirix.qmzsmarket.weight.Tab.NiceTabLayout;
import com.galvirix.qmzsmarket.weight.Tab.NiceTabStrip;

import java.util.ArrayList;
import java.util.List;

public class TestComponentsActivity extends BaseActivity {
	private ViewPager mViewPager;
	ListView listView = null;
	/**
	 * Backing data for MyAdapter: onAddCp appends to it, and the adapter reads it by position.
	 */
	ArrayList<Component> listdatas = new ArrayList<Component>();
	MyAdapter mad = new MyAdapter();
	NiceTabLayout mNiceTabLayout = null;
	/**
	 * One entry per tab, in tab order; positions passed in by the pager and tab callbacks index
	 * straight into this list.
	 */
	private List<SamplePagerItem> mTabs = new ArrayList<SamplePagerItem>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_components_activity);
		listView = ((ListView)findViewById(R.id.tsetlistview));
		mNiceTabLayout = (NiceTabLayout)findViewById(R.id.sliding_tabs);

		// Entries must be added before the pager adapter is created below, because getCount reads
		// this list's size.
		mTabs.add(new SamplePagerItem(
				"爱好",
				R.drawable.icon_app, R.drawable.icon_back, getResources().getColor(R.color.colorMain), getResources().getColor(R.color.colorMain)));

		mTabs.add(new SamplePagerItem(
				"推荐",
				R.drawable.icon_app, R.drawable.icon_back, getResources().getColor(R.color.colorMain), getResources().getColor(R.color.colorMain)));

		mTabs.add(new SamplePagerItem(
				"游戏",
				R.drawable.icon_app, R.drawable.icon_back, getResources().getColor(R.color.colorMain), getResources().getColor(R.color.colorMain)));

		mTabs.add(new SamplePagerItem(
				"手机",
				R.drawable.icon_app,
				R.drawable.app_loading00, getResources().getColor(R.color.colorMain), getResources().getColor(R.color.colorMain)));

		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		// The adapter is set only after all four tabs exist, so the pager sees a count of four
		// from the start.
		mViewPager.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager()));

		mNiceTabLayout.setViewPager(mViewPager);
		mNiceTabLayout.setTabMode(NiceTabLayout.TabMode.TITLE_ONLY);//设置模式，文字、图片以及两者混合
		mNiceTabLayout.setShowUnderline(false);//按钮间下划线线
		mNiceTabLayout.setShowDivider(false);
		mNiceTabLayout.setDistributeEvenly(true);//设置平均分配
		mNiceTabLayout.setTabColorBlendMode(NiceTabLayout.TabColorBlendMode.DEFAULT_SELECTED);//设置颜色混合模式
		// The indicator and divider colour for a tab come from its mTabs entry, so position must
		// stay within the list's range.
		mNiceTabLayout.setTabStripColorize(new NiceTabStrip.TabStripColorize() {
			@Override
			public int getIndicatorColor(int position) {
				return mTabs.get(position).getIndicatorColor();
			}

			@Override
			public int getDividerColor(int position) {
				return mTabs.get(position).getDividerColor();
			}
		});
		// Unselected tabs all share one colour resource, while the selected tab reuses its entry's
		// indicator colour.
		mNiceTabLayout.setTabColorize(new NiceTabLayout.TabColorize() {
			@Override
			public int getDefaultTabColor(int position) {
				return getResources().getColor(R.color.module_des);
			}

			@Override
			public int getSelectedTabColor(int position) {
				return mTabs.get(position).getIndicatorColor();
			}

		});

		// The guard keeps onCreate from failing when the layout has no view with this id.
		if(listView!=null) {
			listView.setAdapter(mad);
		}
	}




	/**
	 * Page fragment for every tab; it only inflates fragment_installed without attaching it, and
	 * onViewCreated adds nothing.
	 */
	public static class AppsFragment extends Fragment {
		public static AppsFragment newInstance() {
			return new AppsFragment();
		}

		public AppsFragment() { }

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			return inflater.inflate(R.layout.fragment_installed, container, false);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {

		}

	}

	/**
	 * Immutable description of one tab: title, two icon ids and two colours, set once in the
	 * constructor.
	 */
	static class SamplePagerItem {
		private final CharSequence mTitle;
		private final int mIosIconResId;
		private final int mAndroidIconResId;
		private final int mIndicatorColor;
		private final int mDividerColor;
		private String strUrl = "kjsgdfgasjdgfjdgasjgfdjas";
		private  AppListFragment alf = null;

		SamplePagerItem(CharSequence title, int iosIconResId, int androidIconResId, int indicatorColor, int dividerColor) {
			mTitle = title;
			mIosIconResId = iosIconResId;
			mAndroidIconResId = androidIconResId;
			mIndicatorColor = indicatorColor;
			mDividerColor = dividerColor;
		}

		/**
		 * Returns a new fragment on each call; FragmentPagerAdapter calls getItem only when no
		 * fragment for that position is held yet.
		 */
		Fragment createFragment() {
			return AppsFragment.newInstance();
		}

		CharSequence getTitle() {
			return mTitle;
		}

		int getIosIconResId() {
			return mIosIconResId;
		}

		int getAndroidIconResId() {
			return mAndroidIconResId;
		}

		int getIndicatorColor() {
			return mIndicatorColor;
		}

		int getDividerColor() {
			return mDividerColor;
		}

	}

	/**
	 * Inner class so it can read the activity's mTabs; as an IconTabProvider it also gives the tab
	 * layout an icon per page.
	 */
	class SampleFragmentPagerAdapter extends FragmentPagerAdapter
			implements NiceTabLayout.IconTabProvider {

		SampleFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			return mTabs.get(i).createFragment();
		}

		@Override
		public int getCount() {
			return mTabs == null ? 0 : mTabs.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs.get(position).getTitle();
		}

		@Override
		public int getPageIconResId(int position) {
			// Only the Android icon id is handed to the tab layout.
			return mTabs.get(position).getAndroidIconResId();
		}
	}

	/**
	 * List adapter over listdatas that reuses one wrapper per row view.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listdatas==null?0 : listdatas.size();
		}
		@Override
		public Object getItem(int i) {
			return listdatas.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			View convertView;
			// A new row gets a wrapper of the single type TYPE_ITEM_GAME_INTRO_MORE, stored on the
			// view under common_view_hodler_tag; a recycled row fetches that wrapper back and only
			// rebinds the data.
			if(view==null) {
				IViewWrapper iv = ComponentsFactory.getViewWrapperByType(ComponentsFactory.TYPE_ITEM_GAME_INTRO_MORE);
				iv.setDatas(listdatas.get(position));
				convertView = iv.getView();
				convertView.setTag(R.id.common_view_hodler_tag, iv);
			} else {
				convertView = view ;
				((IViewWrapper) convertView.getTag(R.id.common_view_hodler_tag)).setDatas(listdatas.get(position));
			}
			return convertView;
		}
	}
	/**
	 * Appends one Component holding eight references to the same ItemInfo, so a change to i1 would
	 * show in all eight, then tells the adapter to redraw.
	 */
	public void onAddCp(View view) {
		ArrayList<ItemInfo> al = new ArrayList<ItemInfo>();
		ItemInfo i1 = new ItemInfo();
		i1.setPackage_name("com.galvirix.market");
		i1.setSub_name("一个小明子");
		i1.setName("趣玩市场");
		i1.setSize(89.9D);
		al.add(i1);
		al.add(i1);
		al.add(i1);
		al.add(i1);
		al.add(i1);
		al.add(i1);
		al.add(i1);
		al.add(i1);

		Component cp = new Component();
		cp.setItems(al);

		listdatas.add(cp);
		mad.notifyDataSetChanged();
	}

	/**
	 * Where the last ACTION_DOWN landed; each ACTION_MOVE is measured from this point, not from
	 * the previous move.
	 */
	private PointF PointPrev = new PointF(0,0);
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: //手指第一次触到屏幕
				PointPrev.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE: //手指在屏幕上滑动的时候
				float moveX = PointPrev.x - event.getX();
				float moveY = PointPrev.y - event.getY();
				// Float division, so a purely horizontal move (moveY 0) gives an infinite ratio
				// and passes. Example: down at (100, 200), move to (300, 250) gives moveX -200 and
				// moveY -50, a ratio of 4; -200 lies between -5000 and -150, so the activity
				// finishes.
				if(Math.abs(moveX/moveY)>1.2) { //水平位移与垂直位移比大于阀值
					//向右滑动超过一定距离时关闭页面
					if(moveX<-150 && moveX>-5000)
						finish();
				}
				break;
			default:
				break;
		}
		// The event always goes on to the base class, even after finish() has been called.
		return super.onTouchEvent(event);
	}
}
