/*
 * Shows one app, named by the appid query parameter of the launching URI, and drives its download
 * and install from a single button. requestAppinfo posts a query for that id and fills the name,
 * size, download count and icon from the first returned AppInfo. It then calls startDownload,
 * which registers the task with the shared DownLoadManager and looks up or creates the matching
 * PackageInfos row. The button's tag holds its next command; the server callback, startDownload
 * and SingleDownloadListener rewrite that tag and its text as the download starts, pauses, fails
 * or finishes. mAppInfo and mPackageInfo are shared by all these paths, and the listener exists
 * only once startDownload has run.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.GlobalUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.constants.UIConstant;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info.AppInfoList;
import com.galvirix.qmzsmarket.encrypt.info.BaseInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;
import com.galvirix.qmzsmarket.imageloader.FailReason;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.imageloader.ImageLoadingListenerEx;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.galvirix.qmzsmarket.newdownload.DownLoadListener;
import com.galvirix.qmzsmarket.newdownload.DownLoadManager;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.newdownload.TaskInfo;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.bean.SQLDownLoadInfo;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SingleDownloadActivity extends BaseActivity{
    private static final String TAG = "SingleDownloadActivity";
    private ImageView mIcon;
    private TextView mName;
    private TextView mTimes;
    private TextView mSize;
    private ProgressBar mProgress;
    private Button mButton;
    /**
     * Starts as an empty AppInfo so the button handlers have an object before the server replies;
     * it is replaced by the first entry of the reply.
     */
    private AppInfo mAppInfo = new AppInfo();
    private Bitmap mIconBitmap;
    private String mParamAppId;
    /**
     * Stays null until startDownload runs; the pause and continue tags are only set after that
     * call, so the click handler can use it.
     */
    private DownLoadManager downloadManager;
    private PackageInfos mPackageInfo; //用于判断安装还是下载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_download);
        // If the URI has no appid, this is null and requestAppinfo falls back to a fixed default
        // id.
        mParamAppId = getIntent().getData().getQueryParameter("appid");
        Log.e(TAG, "onCreate:" + mParamAppId);
        initViews();
        requestAppinfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mParamAppId = intent.getData().getQueryParameter("appid");
        Log.e(TAG, "onNewIntent:" + mParamAppId);
        // Blanks the previous app's views while the new query is pending; mAppInfo and the button
        // tag keep their old values until the reply arrives.
        resetViews();
        requestAppinfo();
    }

    protected void initViews() {
        mIcon = (ImageView)findViewById(R.id.qm_iv_download_icon);
        mName = (TextView)findViewById(R.id.qm_tv_download_name);
        mTimes = (TextView)findViewById(R.id.qm_tv_download_times);
        mSize = (TextView)findViewById(R.id.qm_tv_app_size);
        mProgress = (ProgressBar)findViewById(R.id.qm_pb_download_rate);
        ImageView imgBack = (ImageView) findViewById(R.id.qm_img_header_back);
        if (imgBack != null) {
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        mButton = (Button)findViewById(R.id.qm_btn_download);
        if (mButton != null) {
            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is an Integer command set by the other methods; it stays null until
                    // the first server reply, so clicks before then do nothing.
                    Integer command = (Integer)v.getTag();
                    if (command != null) {
                        switch (command) {
                            // Runs the whole startDownload flow; this tag is set both after the
                            // first reply and by onError, so it also acts as a retry.
                            case UIConstant.CMD_INSTALL:
                                startDownload();
                                break;
                            case UIConstant.CMD_PAUSE:
                                // Download tasks are keyed by the app id as a string.
                                downloadManager.stopTask(""+mAppInfo.getAppId());
                                break;
                            case UIConstant.CMD_CONTINUE:
                                downloadManager.startTask("" + mAppInfo.getAppId());
                                break;
                            case UIConstant.CMD_INSTALL_WAIT:
                                installApk(SingleDownloadActivity.this, mPackageInfo);
                                finish();
                                break;
                            // A failed or empty query leaves this tag, so a click clears the views
                            // and queries again.
                            case UIConstant.CMD_ERROR: //无当前应用
                                resetViews();
                                requestAppinfo();
                                break;
                        }
                    }
                }
            });
        }
    }

    protected void resetViews() {
        // Only the views are cleared; the button's tag and text are left as they were.
        mIcon.setImageResource(R.mipmap.ic_launcher);
        mName.setText("");
        mTimes.setText("");
        mSize.setText("");
        mProgress.setProgress(0);
    }

    protected void requestAppinfo() {
        AppInfoList upList = new AppInfoList();
        AppInfo appInfo = new AppInfo();
        // An empty or null parameter uses a fixed default id instead.
        appInfo.setAppId(TextUtils.isEmpty(mParamAppId) ? "2016020514276505" : mParamAppId);
        List<AppInfo> list = new ArrayList<>();
        list.add(appInfo);
        upList.setAppInfoList(list);
        // The query body is a one-element AppInfo list carrying just the id.
        BaseInfo baseInfo = Protocol.getProtocolInfo(this, Protocol.ACTION_QUERY_APPINFO_ID, upList);
        RequestManager.postRequest(baseInfo, "http://market.example/app/trade.htm",
                new HttpRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                StateInfo stateInfo = Protocol.parseJsonObject(SingleDownloadActivity.this, jsonObject);
                // A reply that cannot be parsed closes the activity; since there is no return, the
                // else branch below still sets the error tag.
                if (stateInfo == null) {
                    finish();
                }
                if ((stateInfo!= null) && (stateInfo.getCode() == QMServerCode.code_success)) {
                    Log.i("TAG", stateInfo.getObject().toString());
                    AppInfoList downList=new AppInfoList();
                    downList.fromJson(stateInfo.getObject());
                    // Only the first entry is used and any others are ignored; an empty list sets
                    // the error tag so a click re-queries.
                    if (downList.getAppInfoList().size() >= 1) {
                        mAppInfo = downList.getAppInfoList().get(0);
                        mName.setText(mAppInfo.getAppName());
                        // The size is shown as sent by the server with "M" appended, without
                        // conversion.
                        mSize.setText(mAppInfo.getSize()+"M");
                        mTimes.setText(String.format(getResources().getString(R.string.game_install_times), mAppInfo.getDownloadtimes()));
                        mButton.setTag(UIConstant.CMD_INSTALL);
                        // The icon is cached under the app id and the MD5 of its URL;
                        // mImageListner keeps the loaded bitmap.
                        ImageLoaderEx.instance().displayImage(mAppInfo.getAppId(), mAppInfo.getIcoUrl(), ImageLoaderUtils.toMD5(mAppInfo.getIcoUrl()),
                                mIcon, new ImageLoaderEx.DisplayOptions(), mImageListner);
                        startDownload(); //执行下载判断与场景处理。
                    } else {
                        mButton.setTag(UIConstant.CMD_ERROR);
                    }
                } else {
                    mButton.setTag(UIConstant.CMD_ERROR);
                }
            }

            @Override
            public void onFailure(Exception error) {
                // On a network failure the views stay blank and only the tag changes, so the next
                // click retries the query.
                mButton.setTag(UIConstant.CMD_ERROR);
            }
        });
    }

    protected void startDownload() {
        downloadManager = DownLoadService.getDownLoadManager();
        // The value returned here selects the branch of the switch below.
        int state = downloadManager.addTask(mAppInfo);
        // Looks up by package name; when there is no row, a new one is created from the app id,
        // package and name, and the download URL is stored on it.
        PackageInfos packageInfos = PackageInfos.getPackageInfo(getContentResolver(), mAppInfo.getPkgName());
        if (packageInfos == null) {
            mPackageInfo = PackageInfos.createNew(getContentResolver(), mAppInfo.getAppId(), mAppInfo.getPkgName(), mAppInfo.getAppName());
            mPackageInfo.setDownloadUri(Uri.parse(mAppInfo.getDlUrl()));
        } else {
            mPackageInfo = packageInfos;
        }
        switch (state) {
            case 0:
                // The listener is registered under the key "single" before the task is started, so
                // its onStart callback can update the button.
                downloadManager.setSingleTaskListener(mAppInfo.getAppId(), "single", new SingleDownloadListener());
                TaskInfo taskInfo = downloadManager.getTaskInfo(mAppInfo.getAppId());
                // A task that is already running only gets the pause button; anything else is
                // started, and the button then changes through onStart.
                if (taskInfo.isOnDownloading()) {
                    mButton.setTag(UIConstant.CMD_PAUSE);
                    mButton.setText(getResources().getString(R.string.pause));
                } else {
                    downloadManager.startTask("" + mAppInfo.getAppId());
                }
                break;
            case -1:
                // Launches the installer at once without registering a listener, and leaves the
                // button able to launch it again.
                installApk(this, mPackageInfo);
                mButton.setTag(UIConstant.CMD_INSTALL_WAIT);
                mButton.setText(getResources().getString(R.string.install));
                break;
            case 1:
                // Only the listener is attached; the button keeps its current tag until a callback
                // changes it.
                downloadManager.setSingleTaskListener(mAppInfo.getAppId(), "single", new SingleDownloadListener());
                break;
            // Other return values leave the button exactly as the caller set it.
            default:
                break;
        }
    }

    public void installApk(Context context, PackageInfos packageInfos) {
        // The path is the default download directory plus the package name and ".apk", for example
        // com.foo.bar gives <dir>/com.foo.bar.apk, so the download must be saved under that name
        // for the installer to find it.
        File file = new File(FileHelper.getFileDefaultPath() + File.separator + mAppInfo.getPkgName() + ".apk");
        LogUtil.logE(file.getName());
        GlobalUtil.startApkInstallActivity(context, Uri.fromFile(file));
    }

    /**
     * Only onLoadingComplete acts, keeping the loaded bitmap in mIconBitmap; the other callbacks
     * do nothing.
     */
    ImageLoadingListenerEx mImageListner = new ImageLoadingListenerEx() {
        @Override
        public void onEvaluateLoadingMode(boolean bSuggestSyncLoading) {

        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String path, View view, Bitmap image) {
            mIconBitmap = image;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }

        @Override
        public boolean onPreLoadingComplete(String imageUri, View view) {
            return true;
        }
    }; //下载图标回调

    /**
     * Each callback first compares the task id with the current app id and ignores events for any
     * other task; each matching state change updates the button tag and text and commits the
     * matching PackageState to the content resolver.
     */
    private class SingleDownloadListener implements DownLoadListener {
        @Override
        public void onStart(SQLDownLoadInfo downLoadInfo) {
            if (mAppInfo.getAppId().equals(downLoadInfo.getTaskID())) {
                mButton.setTag(UIConstant.CMD_PAUSE);
                mButton.setText(getResources().getString(R.string.pause));
                mPackageInfo.setState(PackageState.INSTALL_DOWNLOADING);
                mPackageInfo.commitChange(getContentResolver());
            }
        }

        @Override
        public void onProgress(SQLDownLoadInfo downLoadInfo, boolean isSupportBreakpoint) {
            if (mAppInfo.getAppId().equals(downLoadInfo.getTaskID())) {
                // Integer percent of bytes done, with zero used while the total size is unknown;
                // for example, 512 of 2048 bytes gives 512*100/2048 = 25.
                int progress = downLoadInfo.getFileSize() == 0 ? 0 : (int)(downLoadInfo.getDownloadSize()*100/downLoadInfo.getFileSize());
                mProgress.setProgress(progress);
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo downLoadInfo, boolean isSupportBreakpoint) {
            if (mAppInfo.getAppId().equals(downLoadInfo.getTaskID())) {
                mButton.setTag(UIConstant.CMD_CONTINUE);
                mButton.setText(getResources().getString(R.string.continued));
                mPackageInfo.setState(PackageState.INSTALL_DOWNLOADING_PAUSED);
                mPackageInfo.commitChange(getContentResolver());
            }
        }

        @Override
        public void onError(SQLDownLoadInfo downLoadInfo) {
            if (mAppInfo.getAppId().equals(downLoadInfo.getTaskID())) {
                // Resetting to the install command makes the next click run startDownload again.
                mButton.setTag(UIConstant.CMD_INSTALL);
                mButton.setText(getResources().getString(R.string.retry));
                mPackageInfo.setState(PackageState.UNKNOW);
                mPackageInfo.commitChange(getContentResolver());
            }
        }

        @Override
        public void onSuccess(SQLDownLoadInfo downLoadInfo) {
            if (mAppInfo.getAppId().equals(downLoadInfo.getTaskID())) {
                mButton.setTag(UIConstant.CMD_INSTALL_WAIT);
                mButton.setText(getResources().getString(R.string.install));
                mPackageInfo.setState(PackageState.INSTALL_WAIT);
                mPackageInfo.commitChange(getContentResolver());
                installApk(SingleDownloadActivity.this, mPackageInfo); //下载完即刻安装
                // The activity closes as soon as the installer has been launched.
                finish();
            }
        }
    } //下载状态处理监听

    @Override
    protected void onPause() {
        super.onPause();
        // The activity does not survive leaving the foreground; this includes moving to the
        // installer, so any later return starts again from a fresh query.
        finish();
    }
}
