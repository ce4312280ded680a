/*
 * Shows an app's detail screen. onCreate reads the app id from the launching intent, builds the
 * list with a scrolling header, shows a loading overlay and requests the app's detail JSON. The
 * response arrives in onSuccess: praseData flattens the groups into allComponents and fills the
 * header through setViewData, and then the list adapter and the download button are bound. A
 * failure shows a reload panel whose retry sends the same request again. allComponents is shared
 * state, and whether it is empty decides whether the loading overlay and the full error panel
 * appear or only a toast.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.AnalyticsUtil;
import com.galvirix.qmzsmarket.Utils.FastBlurUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.NumberUtil;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.DetailHeadInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Group;
import com.galvirix.qmzsmarket.encrypt.info_static.GroupTitle;
import com.galvirix.qmzsmarket.encrypt.info_static.ItemInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.model.UpdateShareDatas;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.ui.adapter.QmCommonAdapter;
import com.galvirix.qmzsmarket.weight.CommonErrorPanelHelper;
import com.galvirix.qmzsmarket.weight.LoadAnimationMgr;
import com.galvirix.qmzsmarket.weight.ProgressButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用详情页对应的Activity类文件 <br>
 *
 */

public class AppDetailActivity extends SwipeBaseActivity implements View.OnClickListener, HttpRequestCallback,
        CommonErrorPanelHelper.IRetry {

    private ImageView backImg;

    // ActionBar title text
    private TextView titleTextView;

    // app 名称
    private TextView appNameTv;

    private TextView downloadCountTv;

    private TextView updateTimeTv;

    // 头部图像背景
    private ImageView headBgImg;

    // app图标
    private ImageView iconImg;

    // app下载按钮
    private Button btn;

    // app下载进度条按钮
    private ProgressButton pb;

    //上部的进度条
    private ProgressBar progress;

    // 存放所有的组件
    private List<Component> allComponents = new ArrayList<Component>();

    // 应用ID
    private String appId = "";

    // 是否进入后立即安装
    private boolean m_appInstallRightNow = false;

    // 头部静态数据对象
    private DetailHeadInfo detailHeadInfo;

    // 总的listview
    private ListView listView;

    // 列表适配器
    private QmCommonAdapter adapter;

    // RootBean对象
    private Root mRoot;

    //头部标题布局
    private FrameLayout titleLayout;

    LoadAnimationMgr m_Loadingpage = new LoadAnimationMgr();
    CommonErrorPanelHelper m_Error_page = new CommonErrorPanelHelper();
    /**
     * Set in setView. The loading and error helpers attach to this view, so setView must run
     * before showLoadingPage or showErrorPage.
     */
    View m_ParentView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        setImmerseLayout(findViewById(R.id.layout_detail_title));
        try {
            // If the extras carry no id, it comes from the appid query parameter of the launching
            // data URI. When that URI is absent the call throws and the catch swallows it. appId
            // then stays empty or null and installnow is never read, so sendData only shows a
            // toast.
            appId = getIntent().getStringExtra("appId");
            if (TextUtils.isEmpty(appId)) {
                appId = getIntent().getData().getQueryParameter("appid");
            }
            m_appInstallRightNow = getIntent().getBooleanExtra("installnow", false);
        } catch (Exception e) {
        }
        setView();

        showLoadingPage();

        sendData();

        // Returning false leaves every touch to the list's own scrolling and click handling.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Reports one detail-page view on each start, with the app id as target. onStart follows
        // onCreate, so appId has already been read.
        params.put("actionid", MarketConstant.ACTION_APPDETAIL);
        params.put("target", appId);
        AnalyticsUtil.Analytics(MarketConstant.ACTION_APPDETAIL, params);
    }

    /**
     * Reuses this instance for a new app by re-reading the id and reloading, but the installnow
     * flag is not re-read here. showLoadingPage only acts while allComponents is empty, so a page
     * that already shows data gets no loading overlay during this reload.
     */
    protected void onNewIntent(Intent intent) {

        try {
            appId = intent.getStringExtra("appId");
            if (TextUtils.isEmpty(appId)) {
                appId = intent.getData().getQueryParameter("appid");
            }
            showLoadingPage();
            sendData();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("actionid", MarketConstant.ACTION_APPDETAIL);
            params.put("target", appId);
            AnalyticsUtil.Analytics(MarketConstant.ACTION_APPDETAIL, params);
        } catch (Exception e) {
        }
        super.onNewIntent(intent);
    }

    @Override
    public void setView() {
        super.setView();
        m_ParentView = findViewById(R.id.list_parent);
        // The header is a separate inflated view added as list row 0, so it scrolls with the
        // content. MyScrollListener relies on it being at that position.
        View view = LayoutInflater.from(this).inflate(R.layout.include_appdetail_head, null);
        headBgImg = (ImageView) view.findViewById(R.id.img_head_bg);
        titleTextView = (TextView) view.findViewById(R.id.txt_title);
        downloadCountTv = (TextView) view.findViewById(R.id.tv_download_count);
        updateTimeTv = (TextView) view.findViewById(R.id.tv_update_time);

        appNameTv = (TextView) view.findViewById(R.id.app_name);
        iconImg = (ImageView) view.findViewById(R.id.img_app_icon);
        listView = (ListView) findViewById(R.id.layout_content);
        listView.addHeaderView(view);

        // This second lookup searches the activity layout and its result replaces the first one.
        // The view found here is the one whose text setViewData sets and whose visibility the
        // scroll listener toggles.
        titleTextView = (TextView) findViewById(R.id.txt_title);
        backImg = (ImageView) findViewById(R.id.img_back);
        backImg.setOnClickListener(this);

        progress = (ProgressBar) findViewById(R.id.btn_progressbar);
        btn = (Button) findViewById(R.id.btn_txt);
        pb = (ProgressButton) findViewById(R.id.pg_btn);

        titleLayout = (FrameLayout) findViewById(R.id.layout_detail_title);
        // The title bar starts transparent over the header and turns opaque only once the header
        // scrolls away. Its background is its own, not the state every colorMain view shares.
        titleLayout.getBackground().mutate().setAlpha(0);
    }

    /**
     * Issues a GET for the detail JSON with appId as param1, and the answer comes back through
     * this activity's onSuccess or onFailure. An empty or null id sends nothing and only shows a
     * toast, which leaves the loading overlay up.
     */
    private void sendData() {
        if (StringUtil.isNotEmpty(appId)) {
            String url = "https://app.appstore.example/app/app.jsp?aId=appdetail&type=init&param1=" + appId;
            RequestManager.getRequest(url, this);
            LogUtil.logE("Request URL = " + url);
        } else {
            ToastUtil.shortToast(AppDetailActivity.this, "appId 为空");
        }

    }

    /**
     * Fills the header from detailHeadInfo once praseData has parsed a response, using fixed
     * fallback texts for missing fields. It always ends by binding the download button, even when
     * detailHeadInfo is null.
     */
    @Override
    public void setViewData() {
        super.setViewData();
        if (detailHeadInfo != null) {
            if (StringUtil.isNotEmpty(detailHeadInfo.getHead_bg())) {
                ImageLoaderEx.instance().displayImage(detailHeadInfo.getApp_id(), detailHeadInfo.getHead_bg(),
                        ImageLoaderUtils.toMD5(detailHeadInfo.getHead_bg()), headBgImg, new ImageLoaderEx.DisplayOptions(), null);
            } else if (mRoot.getContent().getGroups().size() > 1
                    && !mRoot.getContent().getGroups().get(1).getComponents().isEmpty()
                    && !mRoot.getContent().getGroups().get(1).getComponents().get(0).getItems().isEmpty()) {
                // Takes the first item's picture from the first component of group 1, when there
                // is one.
                final String url = mRoot.getContent().getGroups().get(1).getComponents().get(0).getItems().get(0).getPic();
                // The picture is fetched and scaled on a worker thread with ratio 12. The bitmap
                // returns to the UI thread through handler as message what 1, where it becomes the
                // header background.
                if (StringUtil.isNotEmpty(url)) {
                    new Thread(new Runnable() {
                        public void run() {
                            int scaleRatio = 12;
                            Bitmap bitmap = FastBlurUtil.GetUrlBitmap(url, scaleRatio);
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = bitmap;
                            handler.sendMessage(message);

                        }
                    }).start();
                }

            }

            if (StringUtil.isNotEmpty(detailHeadInfo.getIcon())) {
                ImageLoaderEx.instance().displayImage(detailHeadInfo.getApp_id(), detailHeadInfo.getIcon(),
                        ImageLoaderUtils.toMD5(detailHeadInfo.getIcon()), iconImg, new ImageLoaderEx.DisplayOptions(), null);
            }

            if (StringUtil.isNotEmpty(detailHeadInfo.getName())) {
                appNameTv.setText(detailHeadInfo.getName());
                // The name also goes into the title bar text, which stays hidden until the header
                // scrolls away.
                titleTextView.setText(detailHeadInfo.getName());
            } else {
                appNameTv.setText("未知");
            }

            if (StringUtil.isNotEmpty(detailHeadInfo.getDownload_count())) {
                downloadCountTv.setText("下载：" + detailHeadInfo.getDownload_count());
            } else {
                downloadCountTv.setText("10万人下载");
            }

            if (StringUtil.isNotEmpty(detailHeadInfo.getUpdate_time())) {
                updateTimeTv.setText("更新时间：" + detailHeadInfo.getUpdate_time());
            } else {
                updateTimeTv.setText("更新时间:" + "未知");
            }
        }
        initButtonInit();
    }

  

    /**
     * Builds an AppInfo from the header data and hands it to ListButtonBusiness, together with the
     * installed package info for that package name; the business then drives the progress button
     * pb. Each response calls this twice. The first call comes from setViewData inside praseData,
     * before onSuccess makes the new adapter, so adapter is still the old one or null. The second
     * call comes after the new adapter is set.
     */
    private void initButtonInit() {
        if (detailHeadInfo == null)
            return;
        ListButtonBusiness business = new ListButtonBusiness(this);
        LogUtil.logE(detailHeadInfo.getVer_code()+"************");
        AppInfo appInfo = new AppInfo(appId, detailHeadInfo.getName(),
                detailHeadInfo.getDownload_url(), detailHeadInfo.getPackage_name(),
                NumberUtil. toInt( detailHeadInfo.getVer_code()), detailHeadInfo.getIcon());
        business.setViews(null, pb);
        business.setData(adapter, PackageInfos.getPackageInfos(PluginHelper.getContext(), detailHeadInfo.getPackage_name()),
                appInfo, this.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_txt:
                ToastUtil.shortToast(AppDetailActivity.this, "Click Install Button");
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. praseData replaces mRoot and allComponents first, and only a non-empty
     * result swaps in a new adapter and hides the overlays. An empty result leaves the loading
     * overlay showing.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        praseData(jsonObject);
        if (allComponents != null && allComponents.size() > 0) {
            hideLoadingErrorPage();
            adapter = new QmCommonAdapter(allComponents);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setOnScrollListener(new MyScrollListener());
        }

        initButtonInit();
        // With installnow set, the download starts by clicking pb once. Clearing the flag keeps
        // later responses, such as one after a retry, from clicking it again.
        if (m_appInstallRightNow) {
            TheUtil.ShowToastInfo(AppDetailActivity.this, "开始下载");
            pb.performClick();
            m_appInstallRightNow = false;
            UpdateShareDatas.setKeyInstalled(AppDetailActivity.this);
        }

        // Relayout is deferred by one second through pb's message queue, after the list and the
        // button have been bound.
        pb.postDelayed(new Runnable() {
            @Override
            public void run() {
                Relayout();
            }
        }, 1000);

    }

    @Override
    public void onFailure(Exception e) {
        // Posting to the view runs showErrorPage on the UI thread, whatever thread delivers the
        // failure.
        m_ParentView.post(new Runnable() {
            @Override
            public void run() {
                showErrorPage();
            }
        });

    }

    /**
     * Flattens the groups from index 1 on, so group 0 never appears in the list. For each
     * component that has items, it first adds one type-7 component carrying a copy of the group
     * title, provided the title text is set. Then it adds the components themselves, splitting
     * each type-5 component into one component per item with visible_item_num 0 and dropping
     * type-5 components that have no items. A type-8 component with no items closes each group.
     */
    private void praseData(JSONObject jsonObject) {
        mRoot = new Root();
        mRoot.fromJson(jsonObject);
        if (allComponents != null) {
            allComponents.clear();
        }
        List<Group> groups = mRoot.getContent().getGroups();
        if (groups != null && groups.size() > 0) {
            for (int i = 1; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).getComponents().size(); j++) {
                    if (groups.get(i).getComponents().get(j).getItems().size() > 0
                            && groups.get(i).getTitle() != null && StringUtil.isNotEmpty(groups.get(i).getTitle().getTxt())) {
                        ItemInfo itemInfo = new ItemInfo();
                        ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
                        itemInfos.add(itemInfo);
                        Component component = new Component(7,itemInfos);
                        GroupTitle title = new GroupTitle();
                        title.setIcon(groups.get(i).getTitle().getIcon());
                        title.setTxt(groups.get(i).getTitle().getTxt());
                        title.setTxt_sub(groups.get(i).getTitle().getTxt_sub());
                        title.setTxt_sub_color(groups.get(i).getTitle().getTxt_sub_color());
                        component.setTitle_info(title);
                        allComponents.add(component);
                    }
                }

                // Example: a titled group holding a type-5 component with three items and a type-3
                // component with two items yields seven entries, typed 7, 7, 5, 5, 5, 3, 8.
                List<Component> components = groups.get(i).getComponents();
                for (int j = 0; j < components.size(); j++) {

                    if (components.get(j).getType() == 5) {
                        if (components.get(j).getItems().size() == 0) {

                        } else {
                            for (int k = 0; k < components.get(j).getItems().size(); k++) {
                                ArrayList<ItemInfo> itemInfos = new ArrayList<ItemInfo>();
                                itemInfos.add(components.get(j).getItems().get(k));
                                Component component = new Component();
                                component.setItems(itemInfos);
                                component.setType(5);
                                component.setVisible_item_num(0);
                                allComponents.add(component);
                            }
                        }
                    } else {
                        allComponents.add(components.get(j));
                    }
                }

                allComponents.add(new Component(8,new ArrayList<ItemInfo>()));
            }
            LogUtil.logE("length" + allComponents.size());
        } else {
            ToastUtil.shortToast(AppDetailActivity.this, "数据走丢了");
        }

        // The header info is taken even when there are no groups. setViewData runs here, so the
        // header is filled before onSuccess binds the list.
        detailHeadInfo = mRoot.getDetail_head();
        setViewData();
    }

    private class MyScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
             // 状态改变的时候回调
        }

        /**
         * Row 0 is the header view, so a firstVisibleItem of 1 or more means the header has
         * scrolled off. The title bar then turns opaque at alpha 255 and shows the app name. Back
         * at row 0, the bar turns transparent and the name is hidden.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 当listview滑动时回调
            if (firstVisibleItem >= 1) {
                titleLayout.getBackground().setAlpha(255);
                titleTextView.setVisibility(View.VISIBLE);
            } else {
                titleLayout.getBackground().setAlpha(0);
                titleTextView.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * touch headBgImg. Only what 1 is handled, and it carries the bitmap from the background
	 * thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
                headBgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                headBgImg.setImageBitmap((Bitmap) msg.obj);
			}

		}

	};

	/**
	 * Shows the overlay only while no components are loaded, and clears any error panel at the
	 * same time. m_ParentView already has the id list_parent, so findViewById returns m_ParentView
	 * itself.
	 */
	void showLoadingPage() {
		if (allComponents.isEmpty()) {
			m_Loadingpage.ShowLoadAnimation(this,
					(FrameLayout) m_ParentView
							.findViewById(R.id.list_parent));
			m_Error_page.HideImmediately();
		}
	}

	void hideLoadingPage() {
		if (m_Loadingpage.IsLoadingShow()) {
			m_Loadingpage.ExitLoadAnimation();
		}
	}

	/**
	 * With nothing loaded, the loading overlay gives way to a full error panel whose reload button
	 * calls onRetry. With data already on screen, the failure is only a toast and the list stays
	 * visible.
	 */
	void showErrorPage() {
		if (allComponents == null || allComponents.isEmpty()) {
			hideLoadingPage();
			m_Error_page.ShowErrorPanel(this,
					(FrameLayout) m_ParentView.findViewById(R.id.list_parent), 0,
					getResources().getString(R.string.reload), this);
		} else {
			TheUtil.ShowToastInfo(PluginHelper.getContext(), "加载更多失败！");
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
	 * The error code is not used. Retrying resends the same request for the current appId.
	 */
	public void onRetry(int nError) {

		sendData();
	}

}
