/*
 * Shows a ranking-style game screen: a header with a search bar above a ViewPager whose pages are
 * chosen by one init request. onCreateView inflates the layout, runs setupViews and then reads the
 * optional requestPage argument. setupViews builds the search bar manager and a single
 * AppListFragment page and calls setupData, which shows the loading animation and sends the
 * request with this fragment as callback. onSuccess parses the JSON into mRoot, collects
 * components and search recommendations and picks the pager adapter. onFailure shows the error
 * panel, whose reload action calls setupData again.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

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

public class RankGameFragment extends BaseFragment implements View.OnClickListener, HttpRequestCallback, CommonErrorPanelHelper.IRetry {

    private View m_RootView;
    private ViewPager appListViewPager;
    private FragmentManager fragmentManager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private LinearLayout titleLayout;
    private SearchBarManager searchBarManager;
    /**
     * setupViews hands this to the child AppListFragment only once, so setHandler must come before
     * onCreateView for the child to receive it.
     */
    private Handler handler;
    private Root mRoot = new Root();
    /**
     * Filled by every successful response and never cleared. Once it is non-empty, showLoadingPage
     * skips the animation and showErrorPage shows a toast instead of the panel.
     */
    private List<Component> allComponents = new ArrayList<>();
    private List<SearchRecommendInfo> mSRInfos;
    private List<SamplePagerItem> mSpItems;
    private static final ArrayList<String> listImg = new ArrayList<>();
    LoadAnimationMgr m_Loadingpage = new LoadAnimationMgr();
    CommonErrorPanelHelper m_Error_page = new CommonErrorPanelHelper();
    View m_ParentView = null;
    private boolean isLoadding = false;
    /**
     * Set from the "requestPage" argument after setupViews has already run, so the request sent
     * during setup does not depend on it.
     */
    private int type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_ParentView = inflater.inflate(R.layout.fragment_search, null);
        setupViews(inflater,m_ParentView);
        if(getArguments()!=null){
            // When arguments exist, they must hold an Integer under "requestPage", because the
            // cast unboxes it into an int.
            type = (Integer) getArguments().get("requestPage");
        }
        return m_ParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logE("");
        searchBarManager.setTitleAlpha(255);
        titleLayout = (LinearLayout) m_ParentView.findViewById(R.id.toprela);
        // The header background is reset to head_bg at alpha 255 on every resume, together with
        // the title alpha.
        titleLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.head_bg));
        titleLayout.getBackground().setAlpha(255);
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        View headView = rootView.findViewById(R.id.toprela);
        // onResume and onSuccess use this instance, so setupViews must run before either of them.
        searchBarManager = new SearchBarManager(headView);

        searchBarManager.setTitleAlpha(255);
        setImmerseLayout(headView);
        appListViewPager = (ViewPager) rootView.findViewById(R.id.vp_applist);
        fragmentManager = getChildFragmentManager();
        AppListFragment appListFragment = new AppListFragment();
        GlobalUtil.addFragmengObj(appListFragment);

        appListFragment.setHandler(handler);
        Bundle bundle = new Bundle();
        // The child's detail address goes in through arguments under MarketConstant.INTENT_URL. It
        // is separate from the init request in setupData.
        bundle.putString(MarketConstant.INTENT_URL,"http://app.market.example/app/page/page3_detail.appdata");
        appListFragment.setArguments(bundle);
        // A view made again starts from no pages.
        fragmentList.clear();
        fragmentList.add(appListFragment);
        // The request starts during view setup, so each new view sends it again.
        setupData();
    }

    /**
     * Fallback adapter used when no game labels arrive. It pages over fragmentList, which holds
     * only the AppListFragment.
     */
    private static class PagerAdapter extends BaseFragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm, fragmentList);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept; nothing is destroyed
        }
    }

    /**
     * Binds the tabs to appListViewPager and fills them from mSpItems, so it is called only after
     * onSuccess has set the label adapter for a non-empty list. Every colour callback returns
     * colorWhite for every position.
     */
    private void initTabLayout() {
        searchBarManager.showCateGory(0);
        searchBarManager.setCateGoryTabParam(appListViewPager, NiceTabLayout.TabMode.TITLE_ONLY, false, false, true);
        searchBarManager.getNiceTabLayout().setTabs(mSpItems);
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
        // The animation shows only while no components have been loaded.
        showLoadingPage();
        RequestManager.getRequest("http://app.market.example/app/page/page3_init.appdata", this);
        LogUtil.logE("Request URL = http://app.market.example/app/page/page3_init.appdata");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        LogUtil.logE(jsonObject.toString());
        hideLoadingErrorPage();
        isLoadding = false;
        mRoot.fromJson(jsonObject);
        // Flattens every group's components, in order, into allComponents. For example, groups of
        // 4 and 1 components add 5 entries.
        List<Group> groups = mRoot.getContent().getGroups();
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
        // With labels, say 2 SamplePagerItems, the pager gets 2 label pages and tabs. With null or
        // empty labels it keeps the single AppListFragment page, and the tabs are not set up.
        if (mSpItems != null && mSpItems.size() > 0) {
            appListViewPager.setAdapter(new SampleFragmentPagerAdapter(fragmentManager, mSpItems));
            appListViewPager.setCurrentItem(0);
            initTabLayout();
        } else {
            appListViewPager.setAdapter(new PagerAdapter(fragmentManager, fragmentList));
            appListViewPager.setCurrentItem(0);
        }

    }

    @Override
    public void onFailure(Exception e) {
        // View.post runs showErrorPage on the UI thread, whatever thread reports the failure.
        m_ParentView.post(new Runnable() {
            @Override
            public void run() {
                showErrorPage();
            }
        });
        isLoadding = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(m_Loadingpage!=null) {
            m_Loadingpage.HideImmediately();
        }
    }

    /**
     * Reload action from the error panel; it repeats the request through setupData.
     */
    public void onRetry(int nError){
        setupData();
    }
    /******************************* Status ******************************************/
    void showLoadingPage(){
        if(allComponents.isEmpty()) {
            m_Loadingpage.ShowLoadAnimation(getActivity(),(FrameLayout)m_ParentView.findViewById(R.id.list_parent));
            m_Error_page.HideImmediately();
        }
    }

    void hideLoadingPage(){
        // ExitLoadAnimation runs only while the animation is visible.
        if(m_Loadingpage.IsLoadingShow())
            m_Loadingpage.ExitLoadAnimation();
    }
    void showErrorPage(){
        // Before any data has arrived, the loading animation is replaced by a full error panel
        // with a reload button. After data has arrived, only a toast appears and the pages stay.
        if(allComponents==null||allComponents.isEmpty()) {
            hideLoadingPage();
            m_Error_page.ShowErrorPanel(getActivity(),(FrameLayout)m_ParentView.findViewById(R.id.list_parent),
                    0, getResources().getString(R.string.reload),this);
        }
        else {
            TheUtil.ShowToastInfo(PluginHelper.getContext(),"加载更多失败！");
        }
    }
    void hideErrorPage(){
        m_Error_page.HideImmediately();
    }
    /**
     * Called on success. The error panel is hidden at once, and the loading animation leaves
     * through its exit animation.
     */
    public void hideLoadingErrorPage(){
        hideErrorPage();
        hideLoadingPage();
    }
}
