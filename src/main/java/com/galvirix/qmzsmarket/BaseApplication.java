/*
 * Sets up process-wide services when the app starts and keeps a registry of open activities.
 * onCreate records the start time, hands the application context to PluginHelper, configures the
 * shared image loader, starts DownLoadService and turns off Umeng's automatic activity timing.
 * Activities are tracked only if they call addActivity, and exitActivity finishes every one still
 * held. An inner handler class writes a crash report to external storage and ends the process.
 */
package com.galvirix.qmzsmarket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class BaseApplication extends Application {

    private boolean isDownload;
    /**
     * Finishing activities are dropped when another is added, and exitActivity empties the list.
     */
    private List<Activity> list = new ArrayList<Activity>();
    public long mLoginTime;

    @Override
    public void onCreate() {
        super.onCreate();
        mLoginTime = System.currentTimeMillis();
        // PluginHelper gets the application context first, and AnalyticsUtil later reads a context
        // back through PluginHelper.getContext().
        PluginHelper.initPluginHelper(getApplicationContext());
        initImageLoader(getApplicationContext());
        isDownload = false;
        startService(new Intent(this, DownLoadService.class));
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Static so it can run without an instance. ImageLoader's singleton cannot display anything
     * until init has been called.
     */
    public static void initImageLoader(Context context) {
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "qebb/imageloader/Cache");
        // The disk cache given here is the one used, so it carries the size limit itself; the
        // folder is used without a limit only when that cache cannot be opened.
        DiskCache diskCache = new UnlimitedDiscCache(cacheDir);
        try {
            // 60 * 1024 * 1024 = 62,914,560 bytes, or 60 MB. File names come from each URI's
            // hashCode.
            diskCache = new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), 60 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // threadPriority(1) is Thread.MIN_PRIORITY, and LIFO loads the most recently requested
        // image first. Four threads download at once, and the downloader waits 10000 ms to connect
        // and 30000 ms to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(1)
                .diskCache(diskCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(4)
                .diskCacheSize(60 * 1024 * 1024).imageDownloader(new BaseImageDownloader(context, 10000, 30000))
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Removes finishing activities before adding the new one. The loop runs backwards so removing
     * index i never shifts an unvisited element. With [A, B] both finishing, a forward loop would
     * remove A, move B to index 0 and then skip it.
     */
    public void addActivity(Activity activity) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isFinishing()) {
                list.remove(i);
            }
        }
        list.add(activity);
    }

    /**
     * finish() does not touch this list, so indexing stays stable through the loop. Clearing
     * afterwards drops the references.
     */
    public void exitActivity() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).finish();
        }
        list.clear();
    }

    /**
     * Turns the stack trace into a string. Only when external storage is mounted does it write a
     * timestamp and that trace to exception.log at the storage root, then kill the process.
     */
    private class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Log.e("TAG", "异常被我捕获了");
            String state = Environment.getExternalStorageState();
            // 异常log保存在sd卡中
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                Log.e("TAG", "内存卡不可以用");
            } else {
                File sd = Environment.getExternalStorageDirectory();
                File file = new File(sd, "exception.log");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        Log.e("TAG", "eeee===" + e.toString());
                    }
                }
                try {
                    // FileOutputStream without the append flag truncates the file, so each report
                    // replaces the previous one.
                    OutputStream os = new FileOutputStream(file);
                    DateFormat ft = new SimpleDateFormat("yyyy-MM-dd--HH-mm-ss");
                    String t = ft.format(new Date());
                    os.write((t + sw.toString()).getBytes());
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Umeng is told first, before killProcess ends the process at once.
                MobclickAgent.onKillProcess(BaseApplication.this);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

}
