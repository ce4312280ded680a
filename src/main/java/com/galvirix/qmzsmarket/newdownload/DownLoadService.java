/*
 * Android service that owns the shared DownLoadManager and turns its download events into
 * status-bar notifications with a progress bar. onCreate builds a DownLoadListener, creates the
 * manager and registers that listener, so start, progress and end events reach addNotification,
 * updateNotification and removeNotification. Builders and large icons are kept in maps keyed by
 * task ID, and a notification can be updated or removed only after addNotification has stored its
 * builder.
 */
package com.galvirix.qmzsmarket.newdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.text.TextUtils;
import android.util.Log;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.imageloader.DiskCacheEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.bean.SQLDownLoadInfo;
import com.galvirix.qmzsmarket.ui.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class DownLoadService extends Service {
	public static String START_FROM = "startfrom";
	public static String START_FROM_NOTIFYCATION = "notification_7ef34437-788f-4202-ac8e-5dfa70222313";

	private NotificationManager mNotificationManager = null;
	private Map<String, Builder> mBuilderList = new HashMap<String, Builder>();
	private Map<String, Bitmap> m_HashBitmap = new HashMap<String, Bitmap>();
	/**
	 * Static so getDownLoadManager works without a service reference; it is null before onCreate
	 * and after onDestroy.
	 */
	private static DownLoadManager downLoadManager;
	private DownLoadListener m_downloadListener = null;
	private Bitmap m_defaultlargeIcon = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns no interface; clients reach the manager through getDownLoadManager
		// instead.
		return null;
	}

	public static DownLoadManager getDownLoadManager(){
		return downLoadManager;
	}

	public void onCreate() {
		super.onCreate();
		initDownloadListener();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		downLoadManager = new DownLoadManager(this);
		downLoadManager.setOutdownloadListener(m_downloadListener);
	}

	public void onDestroy() {
		super.onDestroy();
		// Stops all tasks, detaches the listener and clears the static field, so
		// getDownLoadManager returns null afterwards.
		downLoadManager.stopAllTask();
		downLoadManager.setOutdownloadListener(null);
		downLoadManager = null;
		m_downloadListener = null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(downLoadManager == null){
			downLoadManager = new DownLoadManager(this);
		}
	}

	/**
	 * 订阅下载回调
	 */
	private void initDownloadListener(){
		if (m_downloadListener == null) {
			m_downloadListener = new DownLoadListener(){

				@Override
				public void onStart(SQLDownLoadInfo appinfo) {
					addNotification(appinfo);
				}

				@Override
				public void onProgress(SQLDownLoadInfo appinfo, boolean needTip) {
					// Multiplying by 1.f forces float division: 2,500 of 10,000 bytes gives 0.25 *
					// 100 = 25. A file size of 0 gives infinity or NaN, which the int cast turns
					// into Integer.MAX_VALUE or 0.
					int progress = (int) (appinfo.getDownloadSize() * 1.f / appinfo.getFileSize() * 100);
					updateNotification(appinfo.getTaskID(), progress);
				}

				@Override
				public void onStop(SQLDownLoadInfo appinfo, boolean needTip) {
					// Stop, error and success all end the same way: the notification is cancelled
					// and its cached builder and bitmap are dropped.
					removeNotification(appinfo.getTaskID());
				}

				@Override
				public void onError(SQLDownLoadInfo appinfo) {
					removeNotification(appinfo.getTaskID());
				}

				@Override
				public void onSuccess(SQLDownLoadInfo appinfo) {
					removeNotification(appinfo.getTaskID());
				}

			};
		}
	}

	public void addNotification(SQLDownLoadInfo appinfo) {
		// Without an app name nothing is shown and no builder is stored, so later progress and
		// removal calls for this task do nothing.
		if (appinfo.getAppInfo() == null || appinfo.getAppInfo().getAppName() == null
				|| TextUtils.isEmpty(appinfo.getAppInfo().getAppName()))
			return;

		Builder builder = new Builder(this);

		if (!TextUtils.isEmpty(appinfo.getAppInfo().getIcoUrl())) {
			// The icon is read from the disk cache under the MD5 of its URL; a miss leaves no
			// entry in m_HashBitmap.
			Bitmap bb = DiskCacheEx.instance().LoadCachedBitmapFromUri(
					ImageLoaderUtils.toMD5(appinfo.getAppInfo().getIcoUrl()), 480, 480);
			if (bb != null)
				m_HashBitmap.put(appinfo.getTaskID(), bb);
		}

		int icoId;
		// When plugin resources are present, the logo id is resolved by name against the host
		// package; otherwise the compiled R id is used.
		if (PluginHelper.getsResources() != null) {
			String pkgName = getPackageName();
			icoId = PluginHelper.getsResources().getIdentifier("qm_logo", "drawable", pkgName);
		}else
			icoId = R.drawable.qm_logo;

		builder.setSmallIcon(icoId);

		Bitmap largeIcon = m_HashBitmap.get(appinfo.getTaskID());
		// A recycled bitmap cannot be drawn, so it is dropped and the default icon takes its
		// place.
		if (largeIcon != null && largeIcon.isRecycled()) {
			m_HashBitmap.remove(appinfo.getTaskID());
			largeIcon = null;
		}

		// The default large icon is decoded once and reused until it is recycled.
		if(m_defaultlargeIcon ==null || m_defaultlargeIcon.isRecycled())
			m_defaultlargeIcon = BitmapFactory.decodeResource(PluginHelper.getsResources() != null ? PluginHelper.getsResources() : getResources(),
					icoId);

		if (largeIcon == null)
			largeIcon = m_defaultlargeIcon;

		builder.setLargeIcon(largeIcon);

		builder.setTicker("正在下载 " + appinfo.getAppInfo().getAppName() + "...");
		builder.setContentTitle(appinfo.getAppInfo().getAppName());
		Log.e("DownloadService", "addNotification:"+ appinfo.getTaskID() + "===" + " hashcode:" + appinfo.getTaskID().hashCode());

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(START_FROM, START_FROM_NOTIFYCATION);
		// The request code comes from the app ID's hash, so each app keeps its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes the extras when a code is reused.
		PendingIntent pi = PendingIntent.getActivity(this, appinfo.getAppInfo().getAppId().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);

		builder.setProgress(100, 0, false);

		mNotificationManager.notify(appinfo.getAppInfo().getAppId(), 0, builder.build());
		mBuilderList.put(appinfo.getTaskID(), builder);
	}

	public void updateNotification(String appId, int rate) {
		Builder builder = mBuilderList.get(appId);
		if (builder != null) {
			Bitmap largeIcon = m_HashBitmap.get(appId);
			if (largeIcon != null && largeIcon.isRecycled()) {
				m_HashBitmap.remove(appId);
				largeIcon = null;
			}

			int icoId;
			if (PluginHelper.getsResources() != null) {
				String pkgName = getPackageName();
				icoId = PluginHelper.getsResources().getIdentifier("qm_logo", "drawable", pkgName);
			}else
				icoId = R.drawable.qm_logo;

			if(m_defaultlargeIcon ==null || m_defaultlargeIcon.isRecycled())
				m_defaultlargeIcon = BitmapFactory.decodeResource(PluginHelper.getsResources() != null ? PluginHelper.getsResources() : getResources(),
						icoId);

			if (largeIcon == null)
				largeIcon = m_defaultlargeIcon;

			builder.setLargeIcon(largeIcon);
			builder.setContentText("下载进度：" + rate + "%");

			builder.setProgress(100, rate, false);

			Notification notification = builder.build();
			// Assigning FLAG_NO_CLEAR replaces all other flags, so the user cannot swipe away a
			// notification that is still in progress.
			notification.flags = Notification.FLAG_NO_CLEAR;

			mNotificationManager.notify(appId, 0, notification);
		}
	}

	public void removeNotification(String appId) {
		Builder builder = mBuilderList.get(appId);
		if (builder != null) {
			builder.setProgress(0, 0, true);
			builder.setContentText("下载完成");


			Notification notification = builder.build();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;

			// The maps are cleared here, so a new download of the same task starts with a fresh
			// builder and icon.
			mNotificationManager.cancel(appId, 0);
			mBuilderList.remove(appId);
			m_HashBitmap.remove(appId);
		}
	}

}
