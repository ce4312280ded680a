/*
 * Shows the market's home page: a search bar over a view pager whose pages come from a JSON init
 * request. setupViews builds the search bar and one AppListFragment, then setupData shows a
 * loading animation and sends the request, with this fragment as the callback. onSuccess parses
 * the reply into mRoot, gathers every group's components and fills the pager: one plain page when
 * the reply has no game labels, or a tabbed pager over the labels. onFailure and onRetry move
 * between the error panel and a new request. The child list fragment fades the search bar title by
 * sending alpha values through the handler.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.GlobalUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.business.SearchBarManager;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.Group;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchRecommendInfo;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.galvirix.qmzsmarket.ui.adapter.BaseFragmentPagerAdapter;
import com.galvirix.qmzsmarket.ui.adapter.SampleFragmentPagerAdapter;
import com.galvirix.qmzsmarket.ui.adapter.item.SamplePagerItem;
import com.galvirix.qmzsmarket.weight.CommonErrorPanelHelper;
import com.galvirix.qmzsmarket.weight.LoadAnimationMgr;
import com.galvirix.qmzsmarket.weight.Tab.NiceTabLayout;
import com.galvirix.qmzsmarket.weight.Tab.NiceTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own HTTP callback and as the retry target handed to the error panel, so a retry
 * tap comes back to onRetry.
 */
public class SearchFragment extends BaseFragment implements View.OnClickListener, HttpRequestCallback, CommonErrorPanelHelper.IRetry {
    //应用分类标签列表

    private List<SamplePagerItem> mSpItems;
    /**
     * Child fragment manager of this fragment, set in setupViews and given to whichever pager
     * adapter onSuccess picks.
     */
    private FragmentManager fragmentManager;
    private ViewPager appListViewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private SearchBarManager searchBarManager;
    /**
     * Search recommendations from the last reply, passed on to the search bar.
     */
    private List<SearchRecommendInfo> mSRInfos;

    /**
     * Created once and refilled by fromJson on each successful reply, so later code reads whatever
     * the latest response held.
     */
    private Root mRoot = new Root();

    //所有分组中的组件
    private List<Component> allComponents = new ArrayList<>();

    private static final ArrayList<String> listImg = new ArrayList<>();
    private int type;

    /**
     * Loading animation drawn into the list_parent frame while the first request is pending.
     */
    LoadAnimationMgr m_Loadingpage = new LoadAnimationMgr();

    /**
     * Error panel in the same frame, offering reload when nothing has loaded yet.
     */
    CommonErrorPanelHelper m_Error_page = new CommonErrorPanelHelper();

    View m_ParentView = null;

    private boolean isLoadding = false;

    /**
     * Passed to the AppListFragment so it knows the header starts out transparent.
     */
    private boolean m_bHeadTransparent = true;
    /**
     * Last title alpha from the handler, reapplied in onResume; it starts at 0, matching the alpha
     * set in setupViews.
     */
    private int m_CurrentTransparent = 0;


    /**
     * Given to the AppListFragment so it can drive the title alpha from its own scrolling.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with what 1 carry an Integer alpha in obj, applied to the title and stored
            // for onResume; any other what value is ignored.
            if (msg.what == 1) {
                searchBarManager.setTitleAlpha((int) msg.obj);
                m_CurrentTransparent = (int)msg.obj;
                return;
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the home layout, which holds the toprela header, the vp_applist pager and the
        // list_parent frame that the later lookups need.
        m_ParentView = inflater.inflate(R.layout.fragment_home, null);
        setupViews(inflater, m_ParentView);

        return m_ParentView;
    }

    @Override
    public void onResume() {
        // Puts back the alpha from the last handler message, since the bar could otherwise show a
        // different value after the fragment returns.
        searchBarManager.setTitleAlpha(m_CurrentTransparent);
        super.onResume();
    }

    // 初始化UI组件
    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        View headView = rootView.findViewById(R.id.toprela);
        searchBarManager = new SearchBarManager(headView);

        // Title starts fully transparent until the list reports a scroll.
        searchBarManager.setTitleAlpha(0);
        setImmerseLayout(headView);
        appListViewPager = (ViewPager) rootView.findViewById(R.id.vp_applist);
        fragmentManager = getChildFragmentManager();
        // Single page used when the reply has no labels; the URL argument tells it which detail
        // list to load.
        AppListFragment appListFragment = new AppListFragment();
        GlobalUtil.addFragmengObj(appListFragment);
        appListFragment.setHandler(handler);
        appListFragment.setFlagTransparent(m_bHeadTransparent);
        Bundle bundle = new Bundle();
        bundle.putString(MarketConstant.INTENT_URL, "http://app.market.example/app/page/page1_detail.appdata");
        appListFragment.setArguments(bundle);
        // A view made again starts from no pages.
        fragmentList.clear();
        fragmentList.add(appListFragment);
        // Starts the init request only once the pager and its fragment list exist, because
        // onSuccess reads both.
        setupData();

    }

    private void initTabLayout() {
        // Shows the category tabs at index 0 and binds them to the pager so swipes and tab taps
        // follow each other.
        searchBarManager.showCateGory(0);
        searchBarManager.setCateGoryTabParam(appListViewPager, NiceTabLayout.TabMode.TITLE_ONLY, false, false, true);
        searchBarManager.getNiceTabLayout().setTabs(mSpItems);
        // Indicator and divider are white for every position.
        searchBarManager.getNiceTabLayout().setTabStripColorize(new NiceTabStrip.TabStripColorize() {
            @Override
            public int getIndicatorColor(int position) {

                return getResources().getColor(R.color.colorWhite);
            }

            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(R.color.colorWhite);
            }
        });

        // Default and selected tabs both return white, so colour alone does not mark the selected
        // tab.
        searchBarManager.getNiceTabLayout().setTabColorize(new NiceTabLayout.TabColorize() {
            @Override
            public int getDefaultTabColor(int position) {
                return getResources().getColor(R.color.colorWhite);
            }

            @Override
            public int getSelectedTabColor(int position) {
                return getResources().getColor(R.color.colorWhite);
            }
        });
    }

    @Override
    protected void setupData() {
        super.setupData();
        // The loader appears only while allComponents is empty, so a retry after a good load
        // leaves the content visible.
        showLoadingPage();
        RequestManager.getRequest("http://app.market.example/app/page/page1_init.appdata", this);
        LogUtil.logE("Request URL = " + "http://app.market.example/app/page/page1_init.appdata");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        LogUtil.logE(jsonObject.toString());
        // Clears both the loader and any error panel before parsing, so a success after a retry
        // removes the reload panel.
        hideLoadingErrorPage();
        isLoadding = false;
        mRoot.fromJson(jsonObject);
        List<Group> groups = mRoot.getContent().getGroups();
        // Without groups the method stops here, before any adapter is set, so the pager stays
        // empty.
        if (null == groups)
            return;
        // Flattens every group's components into one list; a group with 2 components followed by
        // one with 3 adds 5. A non-empty list later means the page has content.
        for (int i = 0; i < groups.size(); i++) {
            List<Component> components = groups.get(i).getComponents();
            for (int j = 0; j < components.size(); j++) {
                allComponents.add(components.get(j));
            }

        }


        SearchInfo searchInfo = mRoot.getSearch();
        mSRInfos = searchInfo.getSearchrecommends();
        mSpItems = mRoot.getGameLabels();
        searchBarManager.setmSRInfos(mSRInfos);
        // A null or empty label list gives a single page from fragmentList; three labels give
        // three tabbed pages built by SampleFragmentPagerAdapter.
        if (mSpItems == null || mSpItems.size() <= 0) {
            appListViewPager.setAdapter(new PagerAdapter(fragmentManager, fragmentList));
            appListViewPager.setCurrentItem(0);
        } else {
            appListViewPager.setAdapter(new SampleFragmentPagerAdapter(fragmentManager, mSpItems));
            appListViewPager.setCurrentItem(0);
            initTabLayout();
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Posting to the parent view queues showErrorPage on the main thread, which owns the
        // loader and error panel views.
        m_ParentView.post(new Runnable() {
            @Override
            public void run() {
                SearchFragment.this.showErrorPage();
            }
        });
        isLoadding = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (m_Loadingpage != null) {
            // Removes the loading animation at once so it is not left attached after the fragment
            // is destroyed.
            m_Loadingpage.HideImmediately();
        }
    }
    @Override
    public void onRetry(int nError) {
        // Reload from the error panel repeats the whole request, loader included.
        setupData();
    }

    void showLoadingPage() {
        if (allComponents.isEmpty()) {
            m_Loadingpage.ShowLoadAnimation(this.getActivity(), (FrameLayout) m_ParentView.findViewById(R.id.list_parent));
            m_Error_page.HideImmediately();
        }
    }

    void hideLoadingPage() {

        if (m_Loadingpage.IsLoadingShow()) {
            m_Loadingpage.ExitLoadAnimation();
        }
    }

    void showErrorPage() {
        // With content already shown, a failure only raises a toast and leaves the page in place.
        if (allComponents != null && !allComponents.isEmpty()) {
            TheUtil.ShowToastInfo(PluginHelper.getContext(), "加载更多失败！");
        } else {
            this.hideLoadingPage();
            // Error code 0 and this fragment as IRetry mean the reload button calls onRetry.
            m_Error_page.ShowErrorPanel(getActivity(), (FrameLayout) m_ParentView.findViewById(R.id.list_parent), 0, getResources().getString(R.string.reload), this);
        }
    }

    void hideErrorPage() {
        m_Error_page.HideImmediately();
    }

    /**
     * Called on success so that neither overlay stays above the loaded page.
     */
    public void hideLoadingErrorPage() {
        hideErrorPage();
        hideLoadingPage();
    }

    /**
     * Fixed-list adapter for the single-page case.
     */
    private static class PagerAdapter extends BaseFragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm, fragmentList);
        }

        /**
         * Empty override, so the base adapter's own handling does not run when the pager releases
         * a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
