/*
 * Shows a paged list of components fetched from a URL, and loads the next page when the user stops
 * scrolling at the last row. The URL comes from the fragment arguments or from setUrl. sendData
 * issues the request through RequestManager, and only the reply to the newest request reaches
 * onSuccess or onFailure. onSuccess appends the parsed Root to allComponents; onFailure shows an
 * error panel or a toast. On a page flagged transparent, scrolling turns the first row's offset
 * into a header alpha sent to the activity's handler. EventBus events and package-listener
 * callbacks only redraw the adapter.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.DataFromat;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.business.ListReFreshListener;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.QmEvent;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.galvirix.qmzsmarket.newdownload.DownloadUtils;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageListener;
import com.galvirix.qmzsmarket.ui.adapter.AppListAdapter;
import com.galvirix.qmzsmarket.ui.adapter.BaseFragmentPagerAdapter;
import com.galvirix.qmzsmarket.ui.adapter.QmCommonAdapter;
import com.galvirix.qmzsmarket.weight.CommonErrorPanelHelper;
import com.galvirix.qmzsmarket.weight.LoadAnimationMgr;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AppListFragment extends BaseFragment implements HttpRequestCallback, CommonErrorPanelHelper.IRetry, ListReFreshListener {


    /**
     * Holds DownloadUtils test data for appListAdapter and for the install receiver's lookup. The
     * ListView itself shows allComponents through adapter.
     */
    private List<AppInfo> mList;
    private QmCommonAdapter adapter;
    /**
     * 游戏列表的list列表控件
     */
    private ListView lvAppList;
    /**
     * 查询url地址
     */
    private String url;
    /**
     * 查询返回的对象
     */
    Root mRoot;
    /**
     * 文档对象
     */
    private List<Component> resultComponents = new ArrayList<>();
    /**
     * The rows shown by adapter. Each successful reply appends one page; setUrl and onDestroy
     * clear it. Whether it is empty decides between a full loading or error panel and a toast.
     */
    private List<Component> allComponents = new ArrayList<>();
    /**
     * 匹配到的应用在列表中的位置
     */
    int itemIndex = 0;
    /**
     * 额头透明度
     */
    int alpha = 0;
    /**
     * 是否正在刷新列表
     */
    private boolean isLoadding = false;
    /*
       等待控制
     */
    LoadAnimationMgr m_Loadingpage = new LoadAnimationMgr();
    /*
      异常控制
   */
    CommonErrorPanelHelper m_Error_page = new CommonErrorPanelHelper();
    View m_ParentView = null;
    /**
     * Enables the header alpha calculation in onScroll.
     */
    boolean m_bHeadTransparent = false;
    /**
     * True between onResume and onPause, so only a visible page sends alpha updates.
     */
    boolean m_bWork = true;
    /**
     * When false, reaching the last row does not fetch next_page.
     */
    boolean m_bNeedGetNextpage = true;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });


    public void setFlagTransparent(boolean bTras) {
        m_bHeadTransparent = bTras;
    }

    public void setFlagNeedLoadNextPage(boolean bNeed) {
        m_bNeedGetNextpage = bNeed;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_ParentView = inflater.inflate(R.layout.fragment_applist, null);
        setupViews(inflater, m_ParentView);
        if (getArguments() != null) {
            // Read after setupViews and before sendData, so the first request uses the argument
            // URL.
            url = (String) getArguments().get(MarketConstant.INTENT_URL);
        }
        // Needs m_ParentView, which is assigned above. The spinner appears only while no rows are
        // held.
        showLoadingPage();
        // A page that comes back from the pager keeps the rows it holds.
        if (allComponents.isEmpty()) {
            sendData();//发送数据
        }
        // Builds a fresh adapter over allComponents each time the view is created, so a re-created
        // view shows the rows kept from before.
        setupData();
        return m_ParentView;
    }

    @Override
    @Subscribe
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs again each time the pager re-attaches the page; balanced by the unregister call in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MarketConstant.ACTION_PACKAGE_INSTALLED);
        getActivity().getBaseContext().registerReceiver(downloadStatusReceiver, intentFilter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateButtonEvent(QmEvent event) {
        String msg = "onEventMainThread收到了消息：" + event.getMsg();
        Log.i("qmzs", msg);
        if (adapter != null) {
            LogUtil.logW("刷新列表");
            adapter.notifyDataSetChanged();
        }

        if (event.getCode().equals(MarketConstant.ACTION_PACKAGE_INSTALLED)) {

        }

    }

    private AppListAdapter appListAdapter;


    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        // Registered under this fragment's toString, the same key that is passed to
        // AppListAdapter.
        PackageInfos.setPackageistener(this.toString(), mPackageListener);
        mList = DownloadUtils.getTestData();
        appListAdapter = new AppListAdapter(getActivity(), mList, toString());
        lvAppList = (ListView) rootView.findViewById(R.id.lv_applist);
        lvAppList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling has settled with the last row visible. For example,
                // with 20 rows the last visible position must be 19.
                if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (mRoot != null && m_bNeedGetNextpage) {
                        if (StringUtil.isNotEmpty(mRoot.getNext_page())) {
                            LogUtil.logE("----------------" + mRoot.getNext_page() + "--------------------");
                            // url now points at the next page, so a retry after a failure asks for
                            // that page again, not the first one.
                            url = mRoot.getNext_page();
                            sendData();
                        } else {
                            ToastUtil.shortToast(getActivity(), "已经到底了");
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断是否是首页的
                if (m_bHeadTransparent && m_bWork) {
                    //判是否第一项的索引是首页滑动
                    if (firstVisibleItem == 1) {
                        //第一项视图
                        View firstVisibleItemView = lvAppList.getChildAt(0);
                        if (view != null) {
                            //第一项滑出顶部的距离
                            int topOfHeadHeight = -firstVisibleItemView.getTop();
                            int topHeight = firstVisibleItemView.getHeight();
                            if (topOfHeadHeight <= topHeight && topOfHeadHeight >= 0) {
                                float alphaPercent = ((float) topOfHeadHeight / topHeight);
                                alpha = (int) (255 * alphaPercent);
                            }
                        }
                    } else if (firstVisibleItem > 1) {
                        // Past position 1 the header is fully opaque; at position 0 it is fully
                        // transparent.
                        alpha = 255;

                    } else {
                        alpha = 0;
                    }
                    // A message with what 1 and the alpha as obj is sent on every scroll callback
                    // while enabled, even when the value has not changed.
                    Message message = Message.obtain();
                    message.obj = alpha;
                    message.what = 1;
                    if (activityHandler != null) {
                        activityHandler.sendMessage(message);
                    } else {
                        LogUtil.logE("handler is null");
                    }
                }
            }
        });
    }

    @Override
    protected void setupData() {
        super.setupData();
        // Wraps allComponents itself, so rows appended in praseData appear after
        // notifyDataSetChanged.
        adapter = new QmCommonAdapter(allComponents);
        adapter.setListView(lvAppList);
        //设置加载列表，初始化时使用
        lvAppList.setAdapter(adapter);
    }

    /**
     * The number of the latest request.
     */
    private int mRequestNo = 0;

    /**
     * 发送数据时
     */
    private void sendData() {
        // Prevents overlapping requests. isLoadding is set only once a request is actually issued,
        // and it is cleared in onSuccess and onFailure, or by setUrl, whose request replaces the
        // pending one: only the reply to the latest request is taken.
        if (!isLoadding) {
            // Only shows the spinner; showLoadingPage also requires allComponents to be empty.
            if (mList == null || mList.size() <= 0) {
                showLoadingPage();
            }
            LogUtil.logE("***************" + url);
            if (StringUtil.isNotEmpty(url)) {
                // For example, if request 3 is still pending when setUrl issues request 4, the
                // reply to 3 finds mRequestNo equal to 4 and is dropped.
                final int requestNo = ++mRequestNo;
                RequestManager.getRequest(url, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (requestNo == mRequestNo)
                            AppListFragment.this.onSuccess(object);
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        if (requestNo == mRequestNo)
                            AppListFragment.this.onFailure(exception);
                    }
                });
                isLoadding = true;
            }
        }

    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        praseData(jsonObject);
        hideLoadingErrorPage();
        isLoadding = false;
    }

    @Override
    public void onFailure(Exception e) {
        //在主线程显示错误页面
        m_ParentView.post(new Runnable() {
            @Override
            public void run() {
                showErrorPage();
            }
        });

        // Cleared right away rather than inside the posted runnable, so the retry button on the
        // error panel can send a new request.
        isLoadding = false;
    }

    /**
     * 返回时的json解析
     *
     * @param jsonObject
     */
    private void praseData(JSONObject jsonObject) {
        // mRoot is replaced on each reply, so next_page always refers to the latest page. Rows are
        // appended rather than replaced, so paging accumulates them.
        mRoot = new Root();
        mRoot.fromJson(jsonObject);
        if (resultComponents != null) {
            resultComponents.clear();
        }
        allComponents.addAll(DataFromat.format(mRoot));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        adapter.notifyDataSetChanged();
    }

    private PackageListener mPackageListener = new PackageListener() {
        @Override
        public void onCreateNew(String appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onInstall(String appId) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        // Redraws the rows and turns header alpha updates back on, after onPause turned them off.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        m_bWork = true;
        super.onResume();
    }

    @Override
    public void onPause() {
        m_bWork = false;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the lists backing both adapters and drops the local handler before unregistering
        // from EventBus.
        if (mList != null) {
            mList.clear();
            adapter.notifyDataSetChanged();
            handler = null;
            Log.i("ApplistFragment", "--------------------------------->清空列表");
        }
        if (resultComponents != null) {
            resultComponents.clear();
        }
        if (allComponents != null) {
            allComponents.clear();
        }

        if (m_Loadingpage != null) {
            m_Loadingpage.HideImmediately();
        }
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing while rows are shown, so loading a further page never covers existing rows.
     * Otherwise it also hides any error panel.
     */
    void showLoadingPage() {
        if (allComponents.isEmpty()) {
            m_Loadingpage.ShowLoadAnimation(getActivity(), (FrameLayout) m_ParentView.findViewById(R.id.list_parent));
            m_Error_page.HideImmediately();
        }
    }

    void hideLoadingPage() {
        if (m_Loadingpage.IsLoadingShow()) {
            m_Loadingpage.ExitLoadAnimation();
        }
    }

    /**
     * If rows are already shown, a failure only toasts. If none are shown, the spinner is replaced
     * by an error panel whose reload button calls onRetry.
     */
    void showErrorPage() {
        if (allComponents != null && !allComponents.isEmpty()) {
            TheUtil.ShowToastInfo(PluginHelper.getContext(), "加载更多失败！");
        } else {
            hideLoadingPage();
            m_Error_page.ShowErrorPanel(getActivity(), (FrameLayout) m_ParentView.findViewById(R.id.list_parent), 0, getResources().getString(R.string.reload), this);

        }
    }

    void hideErrorPage() {
        m_Error_page.HideImmediately();
    }

    public void hideLoadingErrorPage() {
        hideErrorPage();
        hideLoadingPage();
    }

    /**
     * Reuses the current url, which after a failed next-page request is still that page.
     */
    @Override
    public void onRetry(int nError) {
        sendData();
    }

    /**
     * Registered only by registerBroadcast. On the install action it shows a toast. Then it finds
     * the first entry in mList with the same download URL as the received AppInfo, stores its
     * position in itemIndex and sends it to handler with what 1.
     */
    private BroadcastReceiver downloadStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("AppListFragment" + intent.getAction());
            if (intent.getAction().equals(MarketConstant.ACTION_PACKAGE_INSTALLED)) {
                //当安装成功的时候
                System.out.println("AppListFragment" + intent.getAction());
                ToastUtil.shortToast(context, "安装成功");
            }
            AppInfo info = intent.getParcelableExtra("appContent");
            //当有传回来的downLoadInfo时
            if (info != null) {
                for (AppInfo appInfo : mList) {
                    if (info.getDlUrl().equals(appInfo.getDlUrl())) {
                        itemIndex = mList.indexOf(appInfo);
                        Message message = Message.obtain();
                        message.obj = appInfo;
                        message.what = 1;
                        handler.sendMessage(message);
                        break;
                    }
                }
            }


        }
    };

    public void onEventMainThread(String event) {
        ToastUtil.shortToast(getActivity(), event);
    }

    public void onUpdateData() {
        //真正的数据刷新在此处
        if (adapter != null) {
            LogUtil.logE("run here onUpdateData()");
        }
        adapter.notifyDataSetChanged();
    }

    public void onUpdateByInstallGame() {
    }

    /**
     * Empty URLs are ignored. Otherwise the loaded rows are dropped before the new list is
     * fetched, even while an earlier request is pending.
     */
    public void setUrl(String url) {
        if (StringUtil.isNotEmpty(url)) {
            this.url = url;
            allComponents.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Without this reset, sendData would return early while an old request is pending, and
            // the cleared list would not refill.
            isLoadding = false;
            sendData();
        }
    }

    private Handler activityHandler;

    /**
     * Receives the header alpha messages from onScroll; while it is null, those updates are only
     * logged.
     */
    public void setHandler(Handler handler) {
        activityHandler = handler;
    }

    /**
     * Its destroyItem has an empty body and does not call super, so pages leaving the pager are
     * not destroyed through it.
     */
    private static class PagerAdapter extends BaseFragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm, fragmentList);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }
}
