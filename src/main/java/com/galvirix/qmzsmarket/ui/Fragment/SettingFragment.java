/*
 * Settings screen with four toggles, each stored as a shared boolean preference, plus a
 * clear-cache row. setupViews binds the views, attaches a listener to every toggle, then calls
 * initView, which sets each toggle from its stored value. Three toggles save their state directly,
 * but switching on root auto-install first runs a background root check and keeps the setting only
 * when access is granted. The clear-cache row deletes a cache folder on external storage in the
 * background and shows a prompt window while it works.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.FileUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.PreferenceManager;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.Utils.stericson.RootTools.RootTools;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.ui.popupWindow.PromptWindow;

import java.io.File;

public class SettingFragment extends BaseFragment {

    /**
     * Stored under AUTO_SYNC_PC.
     */
    private ToggleButton autoSyncPcTb;//自动同步到电脑
    /**
     * Stored under AUTO_INSTALL_ROOT, and only after getRootPermission confirms access.
     */
    private ToggleButton rootAutoInstallTb;//root自动安装
    private LinearLayout btnClearCache;
    /**
     * Result of the last root check, written on the background thread.
     */
    private boolean rootResult;
    /**
     * Stores the CLEAR_CACHE preference only; the cache is deleted by the btnClearCache row, not
     * by this toggle.
     */
    private ToggleButton clearCacheTb;
    private ToggleButton autoCheckUpdateTb;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, null);
        setupViews(inflater, rootView);
        return rootView;
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        btnClearCache = (LinearLayout) rootView.findViewById(R.id.clear_cache);
        autoSyncPcTb = (ToggleButton) rootView.findViewById(R.id.tb_auto_sync_pc);
        rootAutoInstallTb = (ToggleButton) rootView.findViewById(R.id.tb_root_auto_install);
        clearCacheTb = (ToggleButton) rootView.findViewById(R.id.tb_clear_cache);
        autoCheckUpdateTb = (ToggleButton) rootView.findViewById(R.id.tb_auto_check_update);
        // Checked and unchecked store true and false under AUTO_CHECK_UPDATE.
        autoCheckUpdateTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_CHECK_UPDATE,true);
                }
                else
                {
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_CHECK_UPDATE,false);
                }
            }
        });

        //root权限自动安装
        rootAutoInstallTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning off is saved at once; setChecked(false) here changes nothing, since the
                // toggle is already off, so the listener is not called again.
                if (!isChecked) {
                    rootAutoInstallTb.setChecked(false);
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_INSTALL_ROOT, false);
                } else {
                    //开始获取权限
                    getRootPermission();

                }
            }

        });
        clearCacheTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.CLEAR_CACHE,true);

                }
                else
                {
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.CLEAR_CACHE,false);
                }
            }


        });

        //自动同步到电脑
        autoSyncPcTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.logE("" + isChecked);
                if (isChecked) {
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_SYNC_PC, true);

                } else {
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_SYNC_PC, false);
                }

            }
        });
        // Each tap starts a new background task over the same cache folder.
        btnClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PromptWindow window = new PromptWindow(getContext());
                // The cache folder is QmAppMgr/.cache under the external storage root.
                String strPath = Environment.getExternalStorageDirectory() + File.separator + "QmAppMgr/.cache";
                LogUtil.logE("文件的路径" + strPath);
                final File file = new File(strPath);
                /**
                 * 开启线程清理缓存文件
                 * */
                AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    // Byte count taken before deletion, since afterwards nothing is left to
                    // measure.
                    private long freed;

                    @Override
                    protected void onPreExecute() {

                        window.showTitle("清理缓存");
                        window.showLine();
                        window.showTvContent("正在清理中...");
                        // The prompt is centred over the screen, anchored on the clear-cache row,
                        // and stays up until onPostExecute.
                        window.showAtLocation(btnClearCache, Gravity.CENTER, 0, 0);
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // A missing folder returns false without deleting anything, which leads to
                        // the "cache already cleared" toast.
                        if (file.exists()) {
                            freed = FileUtil.getFileSize(file);
                            // The result is whatever deleteFile reports, so a failed delete also
                            // gives the "already cleared" message instead of a size.
                            return FileUtil.deleteFile(file);
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (window != null) {
                            window.dismiss();
                        }
                        // On true the toast reports the size measured before deletion, formatted
                        // by FileUtil.
                        if (aBoolean) {
                            ToastUtil.shortToast(getActivity(), "清理了" + FileUtil.formatFileSize(freed) + "缓存");
                        } else {
                            ToastUtil.shortToast(getActivity(), "缓存已清理");
                        }
                    }
                };
                task.execute();

            }
        });
        // Runs after the listeners are attached, so any setChecked in initView that changes a
        // toggle calls its listener; switching the root toggle on this way starts a new root
        // check.
        initView();
    }

    /**
     * 初始化控件状态
     */
    private void initView() {
        // Each toggle defaults to off when no value has been stored.
        if (PreferenceManager.getInstance(getActivity()).getSharedBoolean(MarketConstant.AUTO_SYNC_PC, false)) {
            autoSyncPcTb.setChecked(true);
        } else {
            autoSyncPcTb.setChecked(false);
        }
        if (PreferenceManager.getInstance(getActivity()).getSharedBoolean(MarketConstant.AUTO_INSTALL_ROOT, false)) {
            rootAutoInstallTb.setChecked(true);

        } else {
            rootAutoInstallTb.setChecked(false);

        }
        if(PreferenceManager.getInstance(getActivity()).getSharedBoolean(MarketConstant.CLEAR_CACHE,false)){
            clearCacheTb.setChecked(true);
        }else{
            clearCacheTb.setChecked(false);
        }
        if(PreferenceManager.getInstance(getActivity()).getSharedBoolean(MarketConstant.AUTO_CHECK_UPDATE,false)){
            autoCheckUpdateTb.setChecked(true);
        }else {
            autoCheckUpdateTb.setChecked(false);
        }
    }
    /***
     * 启动获取root权限线程
     * */
    private void getRootPermission()
    {
        // Runs RootTools off the main thread, then updates the toggle and the preference in
        // onPostExecute.
        final AsyncTask<Void, Void, Boolean> rootCheckTask = new AsyncTask<Void, Void, Boolean>()
        {
            private boolean mIsError;

            @Override
            protected void onPreExecute()
            {

            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                // ret starts true but is always overwritten: by isAccessGiven when root exists, or
                // by false when it does not.
                boolean ret = true;
                if (RootTools.isRootAvailable())
                {
                    try
                    {
                        ret = RootTools.isAccessGiven();

                    }
                    catch (final Exception ex)
                    {
                        // Any exception while asking for access counts as refusal.
                        ret = false;
                    }

                    // mIsError marks the case where root exists but access was refused or failed,
                    // unlike a device without root.
                    if (!ret)
                    {
                        mIsError = true;
                    }
                }
                else
                {
                    ret = false;
                }
                rootResult = ret;
                return ret;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean)
            {
                // A refused request saves false directly; on a device without root,
                // setChecked(false) turns the toggle off, which calls its listener and also stores
                // false.
                if (!aBoolean)
                {
                    if (mIsError)
                    {
                        ToastUtil.shortToast(getActivity(), "获取权限失败");
                        PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_INSTALL_ROOT,false);
                        rootAutoInstallTb.setChecked(false);
                    }
                    else
                    {

                        ToastUtil.shortToast(getActivity(), "你的手机尚未获取Root权限");
                        rootAutoInstallTb.setChecked(false);
                    }
                }
                else
                {
                    // Only this branch saves true; the toggle is usually already on, since the
                    // user's check started this task.
                    ToastUtil.shortToast(getActivity(), "获取Root权限");
                    PreferenceManager.getInstance(getActivity()).putSharedBoolean(MarketConstant.AUTO_INSTALL_ROOT,true);
                    rootAutoInstallTb.setChecked(true);
                }

            }

        };
        rootCheckTask.execute();
    }

}
