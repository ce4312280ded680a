/*
 * Keeps one list row's button in step with one app's download and install state, and carries out
 * what a click on the row, icon or button asks for. setData reads the stored PackageState, puts a
 * command tag, label and progress on the ProgressButton, and registers a DownloadManagerListener
 * for the app id. Every click listener ends in onDownloadOrOpenApp, which dispatches on that tag
 * to addTask, installApk, launchApp or the manager's stop and start calls. The listener callbacks
 * then relabel the button and write the new state through mPackageInfo to the content provider.
 * Views and actions are set before setData; setData skips the button when none is set.
 */
package com.galvirix.qmzsmarket.business;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.AnalyticsUtil;
import com.galvirix.qmzsmarket.Utils.ApkUtil;
import com.galvirix.qmzsmarket.Utils.GlobalUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.NetworkUtil;
import com.galvirix.qmzsmarket.Utils.PreferenceManager;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.constants.UIConstant;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Action;
import com.galvirix.qmzsmarket.model.Comment;
import com.galvirix.qmzsmarket.model.GloadInstallBtnManger;
import com.galvirix.qmzsmarket.newdownload.DownLoadListener;
import com.galvirix.qmzsmarket.newdownload.DownLoadManager;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.newdownload.TaskInfo;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.bean.SQLDownLoadInfo;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageState;
import com.galvirix.qmzsmarket.ui.popupWindow.PromptWindow;
import com.galvirix.qmzsmarket.weight.ProgressButton;
import com.umeng.analytics.AnalyticsConfig;

import java.io.File;
import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Binds one list item's views to one app's download/install state. The tag stored on mProgressBtn
 * decides what a click does: CMD_INSTALL download, CMD_UPDATE update, CMD_PAUSE pause,
 * CMD_CONTINUE continue, CMD_INSTALL_WAIT install, CMD_LAUNCH launch, CMD_INSTALLING installing (no
 * click action).
 */
public class ListButtonBusiness {
    private ImageView mImageView;
    /**
     * Two tags live on this button: the plain tag holds the Integer command read on click, and
     * R.id.pb_tag holds the bound app id, which every callback compares before touching the button
     * so a button now bound to another app is left alone.
     */
    private ProgressButton mProgressBtn;
    private View mView;

    /**
     * action serves the row and icon clicks, btn_action the button click; a null action means the
     * default download-or-launch step runs.
     */
    private Action action, btn_action;

    private BaseAdapter adapter;
    private Context context;
    /**
     * Taken from DownLoadService, so each instance talks to the same manager and its task ids.
     */
    private DownLoadManager downLoadManager;

    private ContentResolver mResolver;
    /**
     * The stored package record whose state the callbacks write; download and onStart replace it
     * with a new record when none is stored yet.
     */
    private PackageInfos mPackageInfo;
    /**
     * Passed with the app id to setSingleTaskListener.
     */
    private String listenerKey;

    /**
     * Package name from the last setData; a null packageInfos leaves the earlier value in place.
     */
    public String strPakgeName = "";
    // 格式下载的应用信息
    private AppInfo appInfo;

    private int pbKey = 1;

    /**
     * Each new instance switches the shared manager to breakpoint support again.
     */
    public ListButtonBusiness(Context context) {
        this.context = context;

        downLoadManager = DownLoadService.getDownLoadManager();
        downLoadManager.setSupportBreakpoint(true);

        mResolver = context.getContentResolver();

    }

    public void setImageItem(ImageView mImageView) {

        this.mImageView = mImageView;

        if (this.mImageView != null)
            this.mImageView.setOnClickListener(listener);

    }

    /**
     * Row clicks here act at once; sethListItemViews differs only in using listenerconvertView,
     * which acts only while the row's click-effective flag is true.
     */
    public void setViews(View mView, ProgressButton mProgressBtn) {
        this.mView = mView;
        this.mProgressBtn = mProgressBtn;

        if (this.mView != null)
            this.mView.setOnClickListener(listener);

        if (this.mProgressBtn != null && btn_listener != null) {
            this.mProgressBtn.setOnProgressButtonClickListener(btn_listener);
        }
    }

    /**
     * Used for rows whose click must first be marked effective through the
     * R.id.horizontallist_item_click_is_effective tag.
     */
    public void sethListItemViews(View mView, ProgressButton mProgressBtn) {
        this.mView = mView;
        this.mProgressBtn = mProgressBtn;

        if (this.mView != null)
            this.mView.setOnClickListener(listenerconvertView);

        if (this.mProgressBtn != null && btn_listener != null) {
            this.mProgressBtn.setOnProgressButtonClickListener(btn_listener);
        }
    }

    public void setActions(Action action, Action btnactions) {
        this.action = action;
        this.btn_action = btnactions;
    }

    /**
     * Picks the button's command from the stored state, checking the download manager for live
     * tasks and the installed version for updates, then registers this object's download listener
     * for the app.
     */
    public void setData(BaseAdapter adapter, PackageInfos packageInfos, Object objinfo, String listenerKey) {

        this.mPackageInfo = packageInfos;
        if (packageInfos != null) {
            strPakgeName = packageInfos.getPackageName();
        }

        this.appInfo = (AppInfo) objinfo;
        this.adapter = adapter;
        this.listenerKey = listenerKey;

        // 为空的时候默认为UNKNOW
        PackageState state = PackageState.UNKNOW;

        // A null packageInfos or a record with no state both end up as UNKNOW, which leads to the
        // installed-or-not check further down.
        state = packageInfos == null ? PackageState.UNKNOW : state;
        state = packageInfos != null ? packageInfos.getState() : state;

        if (state == null) {
            state = PackageState.UNKNOW;
        }

        // Clearing the tag first matters: a branch that sets no command leaves it null, and
        // onDownloadOrOpenApp ignores a null tag, so a stale command from an earlier bind is never
        // acted on.
        if (mProgressBtn != null) {
            mProgressBtn.setTag(null);
            mProgressBtn.setEnabled(true);
            if (appInfo != null) {
                mProgressBtn.setTag(R.id.pb_tag, appInfo.getAppId());
            }
        }
        if (state == PackageState.INSTALL_DOWNLOADING || state == PackageState.UPDATE_DOWNLOADING) {
            // 下载中(UI->停止按钮)
            TaskInfo taskInfo = downLoadManager.getTaskInfo(appInfo.getAppId());
            // A downloading state with no task in the manager sets no tag, label or progress, so
            // the button stays inert until a callback or another bind changes it.
            if (taskInfo != null) {
                // A task that exists but is not running is offered as continue rather than pause,
                // so one click restarts it with startTask.
                if (taskInfo.isOnDownloading()) {

                    if (mProgressBtn != null)
                        mProgressBtn.setTag(UIConstant.CMD_PAUSE);

                    if (mProgressBtn != null)
                        mProgressBtn.setText(context.getResources().getString(R.string.pause));

                    if (mProgressBtn != null)
                        mProgressBtn.setProgress(taskInfo.getProgress());

                } else {
                    // 任务存在但未在下载(UI->继续按钮)
                    if (mProgressBtn != null)
                        mProgressBtn.setTag(UIConstant.CMD_CONTINUE);
                    if (mProgressBtn != null)
                        mProgressBtn.setText(context.getResources().getString(R.string.continued));
                    if (mProgressBtn != null)
                        mProgressBtn.setProgress(taskInfo.getProgress());
                }
            }
        } else if (state == PackageState.INSTALL_DOWNLOADING_PAUSED || state == PackageState.UPDATE_DOWNLOADING_PAUSED) {


            // 下载暂停(UI->继续按钮)
            if (mProgressBtn != null) {
                // The label is set even when no task is found; a click then reaches CMD_CONTINUE,
                // which adds a fresh task instead of starting one.
                mProgressBtn.setTag(UIConstant.CMD_CONTINUE);
            }
            if (mProgressBtn != null)
                mProgressBtn.setText(context.getResources().getString(R.string.continued));

            TaskInfo taskInfo = downLoadManager.getTaskInfo(appInfo.getAppId());
            if (taskInfo != null) {
                if (mProgressBtn != null)
                    mProgressBtn.setProgress(taskInfo.getProgress());
            }


        } else if (state == PackageState.INSTALLING || state == PackageState.UPDATING) {
            // 安装中(UI->安装中)
            if (mProgressBtn != null)
                mProgressBtn.setTag(UIConstant.CMD_INSTALLING);
            // CMD_INSTALLING has no case in onDownloadOrOpenApp, so clicks fall to default and do
            // nothing while installing.
            if (mProgressBtn != null)
                mProgressBtn.setText(context.getResources().getString(R.string.installing));
            if (mProgressBtn != null)
                mProgressBtn.setProgress(100);

        } else if (state == PackageState.INSTALL_DOWNLOAD_FAILED || state == PackageState.UPDATE_FAILED
                || state == PackageState.INSTALL_WAIT) {
            // 安装失败(UI->安装按钮)
            if (mProgressBtn != null)
                mProgressBtn.setTag(UIConstant.CMD_INSTALL_WAIT);
            // Failed download, failed update and waiting-to-install all show install; installApk
            // adds the download again when the file is missing or unusable.
            if (mProgressBtn != null)
                mProgressBtn.setText(context.getResources().getString(R.string.install));
            if (mProgressBtn != null)
                mProgressBtn.setProgress(100);

        } else if (state == PackageState.UPDATE_WAIT) {
            // 等待更新(UI->更新按钮)
            if (mProgressBtn != null) {
                // An update waiting in storage reuses the download path: CMD_UPDATE calls addTask
                // just as CMD_INSTALL does.
                mProgressBtn.setTag(UIConstant.CMD_UPDATE);
                mProgressBtn.setText(context.getResources().getString(R.string.update));
                mProgressBtn.setProgress(100);
            }

        } else if (state == PackageState.INSTALLED || state == PackageState.UPDATED) {
            // 已安装(判断是否需要更新有更新->更新按钮,没有->启动按钮)
            if (mProgressBtn != null) {

                LogUtil.logE(getNewVerCode() + "-------------------" + getLocalVerCode());

                // Update wins only when both codes are positive and the new one is larger: new 12
                // over local 10 shows update; new 12 over local 12, or a local code of 0 or below,
                // shows launch.
                if (getNewVerCode() > 0 && getLocalVerCode() > 0 && getNewVerCode() > getLocalVerCode()) {
                    mProgressBtn.setTag(UIConstant.CMD_UPDATE);
                    mProgressBtn.setText(context.getResources().getString(R.string.update));
                    mProgressBtn.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    mProgressBtn.setProgress(100);
                } else {
                    mProgressBtn.setTag(UIConstant.CMD_LAUNCH);
                    mProgressBtn.setText(context.getResources().getString(R.string.launch));
                    mProgressBtn.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    mProgressBtn.setProgress(100);
                }
            }
        } else if (state == PackageState.UNKNOW) {
            // 未安装并未下载(运行.../版本更新有更新->更新按钮,没有->下载按钮)
            if (ApkUtil.isAppInstalled(context, appInfo.getPkgName())) {
                // 启动或更新
                if (mProgressBtn != null) {

                    // Same version rule as the INSTALLED branch, used when no stored record exists
                    // but the package is found on the device.
                    LogUtil.logE(getNewVerCode() + "-------------------" + getLocalVerCode());

                    if (getNewVerCode() > 0 && getLocalVerCode() > 0 && getNewVerCode() > getLocalVerCode()) {
                        mProgressBtn.setTag(UIConstant.CMD_UPDATE);
                        mProgressBtn.setText(context.getResources().getString(R.string.update));
                        mProgressBtn.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        mProgressBtn.setProgress(100);
                    } else {
                        mProgressBtn.setTag(UIConstant.CMD_LAUNCH);
                        mProgressBtn.setText(context.getResources().getString(R.string.launch));
                        mProgressBtn.setTextColor(context.getResources().getColor(R.color.colorWhite));
                        mProgressBtn.setProgress(100);
                    }
                }
            } else {
                // 下载
                if (mProgressBtn != null) {
                    // Not installed and no stored state: the button offers a plain download, which
                    // sends the download analytics event before addTask.
                    mProgressBtn.setTag(UIConstant.CMD_INSTALL);
                    mProgressBtn.setText(context.getResources().getString(R.string.download));
                    mProgressBtn.setTextColor(context.getResources().getColor(R.color.colorWhite));
                    mProgressBtn.setProgress(100);
                }
            }
        }
        // 给每个任务设置监听（如果ID为空就不设置了）
        if (appInfo != null && StringUtil.isNotEmpty(appInfo.getAppId())) {

            // Registered on every bind, so the callbacks follow whichever app this object
            // currently holds; an empty id leaves no listener.
            downLoadManager.setSingleTaskListener(appInfo.getAppId(), listenerKey, new DownloadManagerListener());

        }
    }

    // 监听开启
    View.OnClickListener listener = new View.OnClickListener() {

        // With an action set it runs first, and only type 5 adds the download-or-launch step;
        // other types just run the action.
        @Override
        public void onClick(View v) {
            // The state is on the button's tag; a row without a button has none to act on.
            if (action == null) {
                // 默认执行下载或者启动
                if (mProgressBtn != null)
                    onDownloadOrOpenApp(mProgressBtn);
            } else {
                action.startAction(context, appInfo);
                if (action.getType() == 5 && mProgressBtn != null) {
                    onDownloadOrOpenApp(mProgressBtn);
                }
                if (action.getType() == 6) {
                }
            }
        }
    };

    // 监听开启_convertView
    View.OnClickListener listenerconvertView = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A missing or non-Boolean tag counts as false, so nothing happens.
            boolean beffect = false;

            Object objtag = v.getTag(R.id.horizontallist_item_click_is_effective);
            if (objtag instanceof Boolean) {
                beffect = (boolean) objtag;
            }

            if (beffect) {
                if (action == null) {

                    // 默认执行下载或者启动
                    if (mProgressBtn != null)
                        onDownloadOrOpenApp(mProgressBtn);
                } else {
                    action.startAction(context, appInfo);
                    if (action.getType() == 5 && mProgressBtn != null) {
                        onDownloadOrOpenApp(mProgressBtn);
                    }
                    if (action.getType() == 6) {
                    }

                    // Only the action path resets the flag, so the next click is ignored until the
                    // tag is set true again; the default path leaves it as it was.
                    v.setTag(R.id.horizontallist_item_click_is_effective, false);
                }
            }
        }
    };
    // 监听开启
    ProgressButton.OnProgressButtonClickListener btn_listener = new ProgressButton.OnProgressButtonClickListener() {

        @Override
        public void onClickListener() {
            // Same dispatch as the row listener, but driven by btn_action.
            if (btn_action == null) {
                // 默认执行下载或者启动
                onDownloadOrOpenApp(mProgressBtn);
            } else {
                btn_action.startAction(context, appInfo);
                if (btn_action.getType() == 5) {
                    onDownloadOrOpenApp(mProgressBtn);
                }
                if (btn_action.getType() == 6) {
                }
            }
        }
    };

    /**
     * The button's Integer tag names the command; a null tag does nothing, and each case here
     * matches one label set by setData or a callback.
     */
    protected void onDownloadOrOpenApp(View v) {
        // 启动或者下载
        Integer status = (Integer) v.getTag();
        if (status != null) {
            switch (status) {
                // 未安装 下载
                case UIConstant.CMD_INSTALL:
                    // LinkedHashMap keeps actionid before target; target joins id and name, so id
                    // 1001 and name Chess give "1001:Chess".
                    Map<String, String> data_map_update = new LinkedHashMap<String, String>();
                    data_map_update.put("actionid", MarketConstant.ACTION_DOWNLOADING);
                    data_map_update.put("target", appInfo.getAppId() + ":" + appInfo.getAppName());
                    AnalyticsUtil.Analytics(MarketConstant.DOWN_INST_GAME, data_map_update);
                    addTask();
                    break;
                // 安装 按钮
                case UIConstant.CMD_INSTALL_WAIT:
                    installApk();
                    break;
                // 已安装 启动
                case UIConstant.CMD_LAUNCH:
                    launchApp();
                    break;
                // 已安装 更新
                case UIConstant.CMD_UPDATE:

                    Map<String, String> data_map_stop = new LinkedHashMap<String, String>();
                    data_map_stop.put("actionid", MarketConstant.ACTION_UPDATE);
                    data_map_stop.put("target", appInfo.getAppId() + ":" + appInfo.getAppName());
                    AnalyticsUtil.Analytics(MarketConstant.DOWN_INST_GAME, data_map_stop);

                    addTask();
                    break;
                // 下载 停止
                case UIConstant.CMD_PAUSE:
                    // Only the request is sent here; the button turns to continue when onStop
                    // arrives.
                    downLoadManager.stopTask(appInfo.getAppId());
                    break;
                // 下载 开始
                case UIConstant.CMD_CONTINUE:
                    // 如果空则添加任务（可能要添加任务）
                    TaskInfo taskInfo = downLoadManager.getTaskInfo(appInfo.getAppId());
                    if (taskInfo != null) {
                        // 开始任务
                        downLoadManager.startTask(appInfo.getAppId());
                    } else {
                        // 添加任务
                        addTask();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 添加任务
     */
    public void addTask() {
        // Wi-Fi downloads at once, mobile data asks first, and no network shows a notice without
        // downloading.
        if (NetworkUtil.isNetworkAvailable(context)) {
            if (NetworkUtil.isWifiNetworkAvailable(context)) {
                download();
            } else {
                // 非Wifi网络，给予提示
                final PromptWindow pw = new PromptWindow(context);
                pw.showTitle("下载提醒");
                pw.showTvContent("当前网络非Wifi环境，是否继续下载");
                pw.showBtnOk("继续下载");
                pw.showBtnCancel("稍后下载");
                pw.getBtnOk().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        download();
                        pw.dismiss();
                    }
                });
                pw.getBtnCancel().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        pw.dismiss();
                    }
                });
                pw.showAtLocation(mProgressBtn, Gravity.CENTER, 0, 0);
            }
        } else {
            // 无网络，弹出警告窗
            final PromptWindow pw = new PromptWindow(context);
            pw.showTvContent("无网络，请检查您的网络链接");
            pw.showBtnOk("确定");
            pw.getBtnOk().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pw.dismiss();
                }
            });
            pw.showAtLocation(mProgressBtn, Gravity.CENTER, 0, 0);

        }
    }

    /**
     * 开始下载
     */
    public void download() {

        // 添加任务
        int result = downLoadManager.addTask(appInfo);

        // 没有包信息时新建一条
        PackageInfos info = PackageInfos.getPackageInfo(mResolver, appInfo.getPkgName());
        // A package record is created when none is stored, and a stored one is taken, so
        // mPackageInfo exists for the download callbacks to write states to.
        if (info == null) {
            // The new record takes the app's download URL, so the provider row exists before any
            // callback writes a state.
            mPackageInfo = PackageInfos.createNew(mResolver, appInfo.getAppId(), appInfo.getPkgName(),
                    appInfo.getAppName());
            mPackageInfo.setDownloadUri(Uri.parse(appInfo.getDlUrl()));
        } else {
            mPackageInfo = info;
        }

        // The result of addTask picks the next step: -1 installs the existing file at once, 0
        // registers the listener and starts the task if it is not running, 1 only registers the
        // listener, and other values change nothing.
        if (result == -1) {
            // apk已存在，直接安装
            installApk();
            // 按钮显示为安装
            if (mProgressBtn != null)
                mProgressBtn.setTag(UIConstant.CMD_INSTALL_WAIT);
            if (mProgressBtn != null)
                mProgressBtn.setText(context.getResources().getString(R.string.install));

        } else if (result == 0) {
            // 添加成功
            downLoadManager.setSingleTaskListener(appInfo.getAppId(), listenerKey, new DownloadManagerListener());
            // After result 0 the task is read back and used without a null check.
            TaskInfo taskInfo = downLoadManager.getTaskInfo(appInfo.getAppId());
            // If the task is already running the button shows pause now; otherwise startTask is
            // called, and onStart relabels it.
            if (taskInfo.isOnDownloading()) {
                if (mProgressBtn != null)
                    mProgressBtn.setTag(UIConstant.CMD_PAUSE);
                if (mProgressBtn != null)
                    mProgressBtn.setText(context.getResources().getString(R.string.pause));
            } else {
                // 未在下载则开始任务
                downLoadManager.startTask(appInfo.getAppId());
            }
        } else if (result == 1) {

            // The task is kept and the listener registered again, so callbacks reach this row.
            downLoadManager.setSingleTaskListener(appInfo.getAppId(), listenerKey, new DownloadManagerListener());

        }
    }

    /**
     * 开始安装
     */
    public void installApk() {
        // The file is looked up as the package name plus .apk in the default folder, for example
        // com.example.game.apk; whatever branch runs, this object is then added to
        // GloadInstallBtnManger.
        File installfile = new File(
                FileHelper.getFileDefaultPath() + File.separator + appInfo.getPkgName() + ".apk");
        // Only an existing, valid file is installed; before that, the file and the analytics
        // channel are passed to Comment.writeApk. Otherwise addTask queues the download again.
        if (installfile.exists() && ApkUtil.isApkFileAvailable(context, installfile.getAbsolutePath())) {
            Comment.writeApk(installfile, AnalyticsConfig.getChannel(context));

            Map<String, String> data_install = new LinkedHashMap<String, String>();
            data_install.put("actionid", MarketConstant.ACTION_INSTALLING);
            data_install.put("target", appInfo.getAppId() + ":" + appInfo.getAppName());
            AnalyticsUtil.Analytics(MarketConstant.DOWN_INST_GAME, data_install);
            // 获取是否自动安装
            if (PreferenceManager.getInstance(context).getSharedBoolean(MarketConstant.AUTO_INSTALL_ROOT, false)) {
                // With the auto-install preference on (default off) the install is run by
                // GlobalUtil.installRootAuto and the label shows installing; otherwise the system
                // installer screen opens.
                GlobalUtil.installRootAuto(context, installfile, appInfo);
                mProgressBtn.setText(context.getResources().getString(R.string.installing));// 安装中...
            } else {
                GlobalUtil.startApkInstallActivity(context, Uri.fromFile(installfile));
            }
        } else {
            // 安装包不存在或不可用，重新添加任务
            addTask();
        }
        // 加入个项队列，准备更新监听
        GloadInstallBtnManger.getInstance().addItem(this);
    }

    /**
     * 打开应用
     */
    public void launchApp() {

        // An app no longer on the device is downloaded again rather than launched; a null appInfo
        // shows a failure toast.
        if (appInfo != null) {

            if (ApkUtil.isAppInstalled(context, appInfo.getPkgName())) {
                GlobalUtil.launchApp(context, appInfo.getPkgName(), appInfo.getAppName());
            } else {
                addTask();
            }
        } else {
            ToastUtil.shortToast(context, "启动失败了!");
        }
    }

    /*******************************************************************/
    private class DownloadManagerListener implements DownLoadListener {

        /**
         * Each callback ignores tasks whose id is not this app's, since the listener is registered
         * per app id and key.
         */
        @Override
        public void onStart(SQLDownLoadInfo sqlDownLoadInfo) {
            // 点击下载时，这里要判断下
            if (appInfo.getAppId().equals(sqlDownLoadInfo.getTaskID())) {

                // The pb_tag check keeps a button that now shows another app from being
                // relabelled.
                if (mProgressBtn != null && mProgressBtn.getTag(R.id.pb_tag) == appInfo.getAppId()) {
                    mProgressBtn.setTag(UIConstant.CMD_PAUSE);
                    // 更新状态为下载中
                    mProgressBtn.setText(context.getResources().getString(R.string.pause));
                }
                // 更新icon和下载状态为下载中
                PackageInfos info = PackageInfos.getPackageInfo(mResolver, appInfo.getPkgName());
                // A stored record found here is not loaded; the state goes to whatever
                // mPackageInfo holds, which may be null.
                if (info == null) {
                    mPackageInfo = PackageInfos.createNew(mResolver, appInfo.getAppId(), appInfo.getPkgName(),
                            appInfo.getAppName());
                    mPackageInfo.setDownloadUri(Uri.parse(appInfo.getDlUrl()));
                }
                if (mPackageInfo != null) {
                    mPackageInfo.setState(PackageState.INSTALL_DOWNLOADING);
                    mPackageInfo.commitChange(mResolver);
                }
            }
        }

        @Override
        public void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {

            // Percent in hundredths is avoided: for 2,500,000 of 10,000,000 bytes, 100 × 2,500,000
            // / 10,000,000 gives 25.0, and a zero file size gives 0.
            if (appInfo.getAppId().equals(sqlDownLoadInfo.getTaskID())) {

                float nowSize = sqlDownLoadInfo.getFileSize() == 0 ? 0
                        : (float) (100L * sqlDownLoadInfo.getDownloadSize()) / sqlDownLoadInfo.getFileSize();

                if (mProgressBtn != null && mProgressBtn.getVisibility() == View.VISIBLE
                        && mProgressBtn.getTag(R.id.pb_tag) == appInfo.getAppId()) {
                    // Progress updates need the button to be visible; the text update below needs
                    // part of it on screen, which getLocalVisibleRect reports.
                    mProgressBtn.setProgress((int) nowSize);
                }
                if (mProgressBtn != null && mProgressBtn.getLocalVisibleRect(new Rect())
                        && mProgressBtn.getTag(R.id.pb_tag) == appInfo.getAppId()) {
                    // 控制显示小数的位数
                    DecimalFormat df = new DecimalFormat(".0");
                    // DecimalFormat(".0") prints no integer digit below 1, so 0.5 becomes ".5";
                    // the added "0" makes it "0.5%", while 25.0 prints as "25.0%".
                    if (nowSize < 1) {
                        mProgressBtn.setText("0" + df.format(nowSize) + "%");
                    } else {
                        mProgressBtn.setText(df.format(nowSize) + "%");
                    }
                }
            }
        }

        @Override
        public void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint) {
            if (appInfo.getAppId().equals(sqlDownLoadInfo.getTaskID())) {

                if (mProgressBtn != null && mProgressBtn.getTag(R.id.pb_tag) == appInfo.getAppId()) {
                    // CMD_CONTINUE makes the next click restart the existing task, or add a new one
                    // if the task is gone.
                    mProgressBtn.setTag(UIConstant.CMD_CONTINUE);
                    // 更新状态为暂停
                    mProgressBtn.setText(context.getResources().getString(R.string.continued));
                }

                // 更新下载状态为下载暂停
                if (mPackageInfo != null) {
                    // Written as the install-side paused state whether the task was a first
                    // download or an update.
                    mPackageInfo.setState(PackageState.INSTALL_DOWNLOADING_PAUSED);
                    mPackageInfo.commitChange(mResolver);
                }
            }
        }

        @Override
        public void onError(SQLDownLoadInfo sqlDownLoadInfo) {

            if (appInfo.getAppId().equals(sqlDownLoadInfo.getTaskID())) {

                if (mProgressBtn != null && mProgressBtn.getTag(R.id.pb_tag) == appInfo.getAppId()) {
                    // CMD_INSTALL makes the next click take the download path again, shown as
                    // retry. The stored state returns to UNKNOW.
                    mProgressBtn.setTag(UIConstant.CMD_INSTALL);
                    // 更新状态为下载失败
                    mProgressBtn.setText(context.getResources().getString(R.string.retry));
                }

                // 更新icon和下载状态为下载失败或者未下载
                if (mPackageInfo != null) {
                    // The stored state goes back to UNKNOW, so a later setData picks download or
                    // launch from what is on the device.
                    mPackageInfo.setState(PackageState.UNKNOW);
                    mPackageInfo.commitChange(mResolver);
                }
            }
        }

        @Override
        public void onSuccess(SQLDownLoadInfo sqlDownLoadInfo) {

            // The success event is sent before the task id check, so it is recorded for each
            // onSuccess this listener receives.
            Map<String, String> data_map_stop = new LinkedHashMap<String, String>();
            data_map_stop.put("actionid", MarketConstant.ACTION_DOWNLOAD_SUCCESS);
            data_map_stop.put("target", appInfo.getAppId() + ":" + appInfo.getAppName());
            AnalyticsUtil.Analytics(MarketConstant.DOWN_INST_GAME, data_map_stop);
            if (appInfo.getAppId().equals(sqlDownLoadInfo.getTaskID())) {

                if (mProgressBtn != null && mProgressBtn.getTag(R.id.pb_tag) == appInfo.getAppId()) {
                    mProgressBtn.setTag(UIConstant.CMD_INSTALL_WAIT);
                    // 更新状态为下载完成
                    mProgressBtn.setText(context.getResources().getString(R.string.install));
                }

                // 更新icon和下载状态为下载完成
                if (mPackageInfo != null) {
                    // INSTALL_WAIT is stored first, so a rebind shows install even if the
                    // automatic install below is skipped.
                    mPackageInfo.setState(PackageState.INSTALL_WAIT);
                    mPackageInfo.commitChange(mResolver);
                }

                LogUtil.logW("下载成功，执行onSuccess（）");

                // GlobalUtil.packageNames holds file names already handed to installApk, so each
                // file is installed once automatically; a null list skips the install.
                if (GlobalUtil.packageNames != null && !GlobalUtil.packageNames.contains(sqlDownLoadInfo.getFileName())) {
                    installApk();
                    // 排除掉已经执行过的安装任务
                    GlobalUtil.packageNames.add(sqlDownLoadInfo.getFileName());
                }
            }
        }
    }



    /**
     * Rebinds with mPackageInfo, which download or onStart may have replaced since the last bind,
     * so the label follows the newest record.
     */
    public void updateUI() {
        // Binds the same app, adapter and listener key again, so the button shows the new state.
        setData(adapter, mPackageInfo, appInfo, listenerKey);
    }

    // 获取新包的版本号
    public int getNewVerCode() {
        // A missing appInfo gives -1, which fails the positive check in setData and so never
        // offers an update.
        if (appInfo != null) {
            return appInfo.getVerCode();
        } else {
            return -1;
        }
    }

    // 获取本地已安装的版本号
    public int getLocalVerCode() {
        // The version code comes from ApkUtil for the installed package; without appInfo it is -1
        // for the same reason.
        if (appInfo != null) {
            return ApkUtil.getVersionCode(context, appInfo.getPkgName());
        } else {
            return -1;
        }
    }
}
