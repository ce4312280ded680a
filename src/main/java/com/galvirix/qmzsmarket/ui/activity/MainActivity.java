/*
 * Hosts the market's main screen: four radio-button tabs that swap fragments inside one content
 * container, plus the launch routing around them. onCreate checks the launch intent first. A
 * shortcut launch hands off to the local games screen and finishes. A notification launch sets a
 * flag that, once views and fragments exist, clicks the game tab and opens its download manager.
 * switchContent and currentFragment together track the visible fragment, and each resume re-checks
 * runtime permissions.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.AnalyticsUtil;
import com.galvirix.qmzsmarket.Utils.GlobalConfig;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.Group;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchRecommendInfo;
import com.galvirix.qmzsmarket.model.Comment;
import com.galvirix.qmzsmarket.model.PermissionsChecker;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.UpdateShareDatas;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.qrcode.CaptureActivirty.CaptureActivity;
import com.galvirix.qmzsmarket.shortcut.ShortcutUtils;
import com.galvirix.qmzsmarket.ui.Fragment.NewGameFragment;
import com.galvirix.qmzsmarket.ui.Fragment.PersonalFragment;
import com.galvirix.qmzsmarket.ui.Fragment.RankGameFragment;
import com.galvirix.qmzsmarket.ui.Fragment.SearchFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressWarnings("deprecation")
public class MainActivity extends BaseActivity implements View.OnClickListener, HttpRequestCallback {

    /**
     * Each tab fragment is created once in setViewData and then only hidden or shown, so its state
     * survives tab switches.
     */
    private NewGameFragment newGameFragment;
    private SearchFragment searchFragment;
    private RankGameFragment rankFragment;
    private PersonalFragment personalFragment;

    private static final ArrayList<String> listImg = new ArrayList<String>();

    private FragmentTransaction transaction;
    /**
     * Time of the last back press that showed the exit toast; zero means none has been recorded
     * yet.
     */
    private long lastBackPressedTime;

    private RadioButton rbTabSearch;
    private RadioButton rbTabNewGame;
    private RadioButton rbTabRank;
    private RadioButton rbTabGame;
    private List<String> cates = new ArrayList<String>();
    private List<Component> allComponents = new ArrayList<Component>();
    /**
     * Search recommendations from the last onSuccess; null until a response has arrived, and
     * passed as-is to the search screen.
     */
    private List<SearchRecommendInfo> mSRInfos;

    /**
     * Given to the personal fragment in setViewData, so that fragment can send message 1 to return
     * the user to the search tab.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                switchContent(currentFragment, searchFragment);
                // currentFragment must be updated after every switch, because switchContent hides
                // whatever fragment is passed as the source.
                currentFragment = searchFragment;
                rbTabSearch.setChecked(true);
            }
        }
    };

    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private PermissionsChecker mPermissionsChecker; // 权限检测器
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * Set when the launch came from a download notification; the game-tab click clears it after
     * scheduling the download manager page.
     */
    private boolean m_FlagOpenDownloadManagerPage=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved bundle means the support library restores no
        // fragments, so setViewData always builds a fresh set and never stacks duplicates in the
        // container.
        super.onCreate(null);

        mPermissionsChecker = new PermissionsChecker(this);
		/*
		 * 先判断是不是通过快捷图标进来的
		 */
        String from = getIntent().getStringExtra(ShortcutUtils.START_FROM);
        // A shortcut launch replaces this task with the local games screen and finishes, so none
        // of the layout or fragment setup below runs on that path.
        if (!TextUtils.isEmpty(from) && from.equals(ShortcutUtils.START_FROM_SHORTCUT)) {
            Intent itnew = new Intent(MainActivity.this, MyLocalGamesActivity.class);
            itnew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(itnew);
            finish();
        } else {
            // 通过通知栏点击通知进来的
            if (!TextUtils.isEmpty(from) && from.equals(DownLoadService.START_FROM_NOTIFYCATION)) {
                // Only records the request here; the tab cannot be clicked until setView and
                // setViewData have run at the end of this method.
                m_FlagOpenDownloadManagerPage=true;
            }
        // 当刚安装完应用第一次运行时，打开相应的详情页面
        String strcommentid=getCommentId();
        Log.i("getCommentId:", "-------------------------------->id:"+strcommentid);
        // On first run with an embedded app id, the detail page opens on top of this screen, and
        // installnow asks it to begin installing.
        if (UpdateShareDatas.getKeyFirstInstall(this) && !TextUtils.isEmpty(strcommentid)) {
            Intent itnt = new Intent(this,AppDetailActivity.class);
            itnt.putExtra("appId", strcommentid);
            itnt.putExtra("installnow", true);
            Log.e("oncreate:", "-------------------------------->启动详情页");
            startActivity(itnt);
        }

        //打开DEBUG模式
        MobclickAgent.setDebugMode(GlobalConfig.OPEN_UM_DEBUG);
        //WIFI下自动更新
        UmengUpdateAgent.setUpdateOnlyWifi(GlobalConfig.UMUPDATE_WIFI);
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.update(this);

        // Views must exist before setView looks up the tab buttons, and setViewData relies on
        // those buttons already being assigned.
        setContentView(R.layout.activity_main);
        setView();
        setViewData();
    }
}

    /**
     * Nothing is written to the bundle here, which matches onCreate ignoring the saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same routing as onCreate, but for an activity that is already running; here the
        // fragments already exist, so the notification case can switch tabs at once.
        if(intent!=null){
           String from = intent.getStringExtra(ShortcutUtils.START_FROM);
           if (!TextUtils.isEmpty(from) && from.equals(ShortcutUtils.START_FROM_SHORTCUT)) {
               Intent itnew = new Intent(MainActivity.this, MyLocalGamesActivity.class);
                itnew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(itnew);
                finish();
           }
            else if(!TextUtils.isEmpty(from) && from.equals(DownLoadService.START_FROM_NOTIFYCATION)){
               m_FlagOpenDownloadManagerPage=true;
               switchByFromNotifycation();
           }
        }
    }

    @Override
    public void setView() {
        rbTabGame = (RadioButton) findViewById(R.id.hometab_game);
        rbTabRank = (RadioButton) findViewById(R.id.hometab_rank);
        rbTabSearch = (RadioButton) findViewById(R.id.hometab_search);
        rbTabNewGame = (RadioButton) findViewById(R.id.hometab_newgame);
        rbTabSearch.setOnClickListener(this);
        rbTabRank.setOnClickListener(this);
        rbTabGame.setOnClickListener(this);
        rbTabNewGame.setOnClickListener(this);
    }

    // 如果是从通知栏点击过来的，则自动选中/点开应用程序页
    void switchByFromNotifycation(){
        // Going through performClick routes the switch through onClick, so the tab switch, the
        // delayed download page and the analytics event all happen in one place.
        if(m_FlagOpenDownloadManagerPage) {
            rbTabGame.performClick();
        }
    }

    @Override
    public void setViewData() {

        searchFragment = new SearchFragment();
        newGameFragment = new NewGameFragment();
        rankFragment = new RankGameFragment();
        personalFragment = new PersonalFragment();
        personalFragment.setHandler(handler);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // The search fragment is the first one added; other fragments are added lazily by
        // switchContent the first time their tab is chosen.
        transaction.add(R.id.layout_content, searchFragment).commit();
        currentFragment = searchFragment;
        rbTabSearch.setChecked(true);

        setUpData();

        // Must come after the fragments and currentFragment are set, since the resulting click
        // switches away from currentFragment.
        switchByFromNotifycation();
    }

    /**
     * @param from
     * @param to   切换内容方法
     */
    public void switchContent(Fragment from, Fragment to) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first visit to a tab adds its fragment to the container; later visits only show it,
        // so fragments are never added twice.
        if (!to.isAdded()) { // 先判断是否被add过
            transaction.hide(from).add(R.id.layout_content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab case swaps fragments, updates currentFragment and reports the same action id
        // with its own target label.
        switch (v.getId()) {
            case R.id.hometab_search:
                switchContent(currentFragment, searchFragment);
                currentFragment = searchFragment;
                Map<String, String> params1 = new LinkedHashMap<String, String>();
                params1.put("actionid", MarketConstant.ACTION_OPENTAB);
                params1.put("target", "找游戏:tab1");
                AnalyticsUtil.Analytics(MarketConstant.ACTION_OPENTAB, params1);
                break;
            case R.id.hometab_newgame:
                switchContent(currentFragment, newGameFragment);
                currentFragment = newGameFragment;
                Map<String, String> params4 = new LinkedHashMap<String, String>();
                params4.put("actionid", MarketConstant.ACTION_OPENTAB);
                params4.put("target", "我的游戏:tab4");
                AnalyticsUtil.Analytics(MarketConstant.ACTION_OPENTAB, params4);
                break;
            case R.id.hometab_rank:
                switchContent(currentFragment, rankFragment);
                currentFragment = rankFragment;
                Map<String, String> params2 = new LinkedHashMap<String, String>();
                params2.put("actionid", MarketConstant.ACTION_OPENTAB);
                params2.put("target", "新游:tab2");
                AnalyticsUtil.Analytics(MarketConstant.ACTION_OPENTAB, params2);
                break;
            case R.id.hometab_game:

                switchContent(currentFragment, personalFragment);
                currentFragment = personalFragment;
                if(m_FlagOpenDownloadManagerPage) {
                    // The 500 ms delay lets the asynchronously committed transaction add the
                    // personal fragment before its download manager page is opened.
                    rbTabGame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personalFragment.ShowDownloadManger();
                        }
                    }, 500);

                    // Cleared right away so later manual taps on this tab don't reopen the
                    // download manager.
                    m_FlagOpenDownloadManagerPage=false;
                }

                Map<String, String> params3 = new LinkedHashMap<String, String>();
                params3.put("actionid", MarketConstant.ACTION_OPENTAB);
                params3.put("target", "榜单:tab3");
                AnalyticsUtil.Analytics(MarketConstant.ACTION_OPENTAB, params3);
                break;
            case R.id.edt_search:
                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                // If no response has arrived yet, the extra is null.
                searchIntent.putExtra("srInfos", (Serializable) mSRInfos);
                startActivity(searchIntent);
                break;
            case R.id.image_right: {
                Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the permission page with permissions still
        // missing starts the request again.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setUpData() {
    }

    private void initCateGory() {
    }

    Root mRoot = new Root();

    @Override
    public void onSuccess(JSONObject jsonObject) {
        LogUtil.logE(jsonObject.toString());
        // Parses the whole response into mRoot, which is kept as a field and reused on later
        // responses.
        mRoot.fromJson(jsonObject);
        List<Group> groups = mRoot.getContent().getGroups();

        // Flattens the components of every group into allComponents in group order; repeated
        // responses append to the same list.
        for (int i = 0; i < groups.size();

             i++) {
            List<Component> components = groups.get(i).getComponents();
            for (int j = 0; j < components.size();

                 j++) {
                allComponents.add(components.get(j));
            }
        }


        //找游戏里面的推荐标签
        SearchInfo searchInfo=mRoot.getSearch();
         mSRInfos = searchInfo.getSearchrecommends();
        // The category setup only runs when more than one category is present.
        if (cates.size() > 1) {
            initCateGory();
        }
    }

    @Override
    public void onFailure(Exception e) {

    }

    // 启动权限请求页面
    private void startPermissionsActivity() {
        // The result returns through onActivityResult with REQUEST_CODE.
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // A denial on the permission page ends this activity. Any other result records the
            // permission through PluginHelper.
            if (resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
                finish();
            } else {
                PluginHelper.setPermission(true);
            }
        }
    }

    /**
     * Returns "" when the APK file is missing, its comment is empty, the comment is not a JSON
     * object or cannot be parsed; otherwise returns appId, which optString also turns into "" when
     * the key is absent.
     */
    private String getCommentId() {
        String id = "";
        String apkPath = Comment.getPackagePath(this);
        File file = new File(apkPath);
        if (file.exists()) {
            String comment = Comment.readApk(file);
            if (!TextUtils.isEmpty(comment)) {
                JSONTokener tokener = new JSONTokener(comment);
                try {
                    // nextValue reads only the first JSON value in the comment, so a comment
                    // holding an array or a plain string yields no id.
                    Object object = tokener.nextValue();
                    if (object instanceof JSONObject) {
                        JSONObject obj = (JSONObject) object;
                        id =obj==null?"" :obj.optString("appId");
                    }
                } catch (JSONException e) {
                }
            }
        }

        return id;
    }


    @Override
    public void onBackPressed() {
        // A press starts a 3000 ms window: for example, a press at 10000 ms shows the toast,
        // another at 12000 ms (2000 ms later) finishes, but one at 14000 ms (4000 ms later) shows
        // the toast again and restarts the window.
        if (lastBackPressedTime == 0 || System.currentTimeMillis() - lastBackPressedTime > 3000) {
            lastBackPressedTime = System.currentTimeMillis();
            ToastUtil.shortToast(this, R.string.toast_exit_press_back_again);
        } else {
            finish();
        }
    }
}
