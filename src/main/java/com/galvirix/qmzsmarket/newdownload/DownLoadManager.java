/*
 * Keeps download tasks in memory, keyed by app id, and downloads each one on its own thread into a
 * ".tmp" file next to its target path. The thread renames the temp file to "<package>.apk" when
 * the download completes. addTask must come before startTask, because startTask ignores ids it
 * does not hold. The running thread polls TaskInfo's downloading flag before each read, so
 * stopTask and deleteTask only flip that flag. Every event is posted to the main thread and sent
 * to the global listener and to the listeners registered for that task id. Tasks that finish or
 * fail leave the map, so a retry has to call addTask again.
 */
package com.galvirix.qmzsmarket.newdownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvirix.qmzsmarket.Utils.ApkUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理：任务id为appId，完成的文件为 FileHelper.getFileDefaultPath()/包名.apk。
 * 回调都在主线程执行。
 */
public class DownLoadManager {
	/**
	 * Unfinished bytes live at the target path plus this suffix. Only a successful rename produces
	 * the final file.
	 */
	private static final String TEMP_SUFFIX = ".tmp";
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Bound to the main looper, so listener callbacks never run on a download thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Keeps insertion order, so stopAllTask walks the tasks in the order they were added. Guarded
	 * by this manager's monitor.
	 */
	private final Map<String, TaskInfo> tasks = new LinkedHashMap<String, TaskInfo>();
	/**
	 * Maps a task id to its listeners, each stored under a caller-chosen key. Registering again
	 * with the same key replaces the earlier listener.
	 */
	private final Map<String, Map<String, DownLoadListener>> listeners = new HashMap<String, Map<String, DownLoadListener>>();
	private DownLoadListener outListener;
	/**
	 * When false, each start deletes the temp file and downloads from byte 0.
	 */
	private boolean supportBreakpoint = false;

	private final Context context;

	public DownLoadManager(Context context) {
		this.context = context;
	}

	public void setOutdownloadListener(DownLoadListener listener) {
		outListener = listener;
	}

	/**
	 * 断点续传：保留未完成的文件，继续时从已下载处请求
	 */
	public void setSupportBreakpoint(boolean support) {
		supportBreakpoint = support;
	}

	/**
	 * @return -1 可用的apk已下载完成；0 新建了任务（尚未开始，不可用的文件先删除）；1 任务已存在
	 */
	public synchronized int addTask(AppInfo appInfo) {
		// The target path is derived from the package name, while the task key is the app id, so
		// two app ids with the same package share one file.
		File file = new File(FileHelper.getFileDefaultPath(), appInfo.getPkgName() + ".apk");
		if (file.exists()) {
			if (ApkUtil.isApkFileAvailable(context, file.getAbsolutePath())) {
				return -1;
			}
			// A file that exists but is not a usable apk is deleted, so the caller always receives
			// 0 or 1 for it.
			file.delete();
		}
		// Checked only after the file test, so a completed apk returns -1 even while a task with
		// that id is still in the map.
		if (tasks.containsKey(appInfo.getAppId())) {
			return 1;
		}
		SQLDownLoadInfo info = new SQLDownLoadInfo();
		info.setTaskID(appInfo.getAppId());
		info.setUrl(appInfo.getDlUrl());
		info.setFileName(file.getName());
		info.setFilePath(file.getAbsolutePath());
		info.setAppInfo(appInfo);
		tasks.put(appInfo.getAppId(), new TaskInfo(info));
		return 0;
	}

	public synchronized TaskInfo getTaskInfo(String taskId) {
		return tasks.get(taskId);
	}

	public synchronized boolean isTaskdownloading(String taskId) {
		TaskInfo task = tasks.get(taskId);
		return task != null && task.isOnDownloading();
	}

	public synchronized void startTask(String taskId) {
		final TaskInfo task = tasks.get(taskId);
		// A task that is already downloading is not started twice. An unknown id is silently
		// ignored.
		if (task == null || task.isOnDownloading()) {
			return;
		}
		// The flag is set under the lock before the thread starts, so a second startTask arriving
		// before the thread runs still sees the task as busy.
		task.setOnDownloading(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		}, "download-" + taskId).start();
	}

	public synchronized void stopTask(String taskId) {
		TaskInfo task = tasks.get(taskId);
		if (task != null) {
			task.setOnDownloading(false);
		}
	}

	public synchronized void stopAllTask() {
		for (TaskInfo task : tasks.values()) {
			task.setOnDownloading(false);
		}
	}

	/**
	 * 停止并删除任务及未完成的文件
	 */
	public synchronized void deleteTask(String taskId) {
		TaskInfo task = tasks.remove(taskId);
		if (task != null) {
			task.setOnDownloading(false);
			// Only the temp file is removed. A completed apk at the target path stays.
			new File(task.getInfo().getFilePath() + TEMP_SUFFIX).delete();
		}
		listeners.remove(taskId);
	}

	public synchronized void setSingleTaskListener(String taskId, String key, DownLoadListener listener) {
		Map<String, DownLoadListener> map = listeners.get(taskId);
		if (map == null) {
			map = new HashMap<String, DownLoadListener>();
			listeners.put(taskId, map);
		}
		map.put(key, listener);
	}

	public synchronized void removeDownLoadListener(String taskId) {
		listeners.remove(taskId);
	}

	/**
	 * Runs on the task's own thread and reads and writes the shared SQLDownLoadInfo without
	 * holding the lock.
	 */
	private void download(TaskInfo task) {
		SQLDownLoadInfo info = task.getInfo();
		File temp = new File(info.getFilePath() + TEMP_SUFFIX);
		HttpURLConnection conn = null;
		try {
			if (!supportBreakpoint) {
				temp.delete();
			}
			// Resume offset: 0 for a missing file. For example, a 3000-byte leftover file sends
			// "Range: bytes=3000-".
			long start = temp.length();
			conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (start > 0) {
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code);
			}
			// A 200 reply means the server ignored the Range, so the offset resets and the stream
			// below truncates the file instead of appending.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0;
			}
			info.setDownloadSize(start);
			// Total size is the offset plus the bytes remaining. An unknown length (-1) with start
			// 0 gives -1, which turns off the completeness check further down.
			info.setFileSize(start + conn.getContentLength());
			notify(info, Event.START);
			InputStream in = conn.getInputStream();
			// Appends only when resuming from a 206 reply. Otherwise it overwrites.
			FileOutputStream out = new FileOutputStream(temp, start > 0);
			byte[] buffer = new byte[8192];
			int n;
			int lastProgress = -1;
			try {
				// The flag is read before each 8 KB read, so a stop takes effect after at most one
				// more buffer.
				while (task.isOnDownloading() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					info.setDownloadSize(info.getDownloadSize() + n);
					// Events fire only when the integer percent changes. A 10 MB file therefore
					// sends about 100 progress events instead of about 1280.
					if (task.getProgress() != lastProgress) {
						lastProgress = task.getProgress();
						notify(info, Event.PROGRESS);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A stopped task stays in the map with its temp file, so startTask can resume it when
			// breakpoints are supported.
			if (!task.isOnDownloading()) {
				notify(info, Event.STOP);
				return;
			}
			// Checked only when the size is known. With 900 of 1000 bytes received, the task fails
			// rather than installing a truncated apk.
			if (info.getFileSize() > 0 && info.getDownloadSize() < info.getFileSize()) {
				throw new IOException("incomplete " + info.getDownloadSize() + "/" + info.getFileSize());
			}
			if (!temp.renameTo(new File(info.getFilePath()))) {
				throw new IOException("rename " + temp);
			}
			// The task is removed before SUCCESS is posted, so listeners see getTaskInfo return
			// null.
			finish(task);
			notify(info, Event.SUCCESS);
		} catch (IOException e) {
			LogUtil.logE("download " + info.getUrl() + " " + e);
			finish(task);
			notify(info, Event.ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// 完成或出错的任务从列表移除，重试时重新添加
	private synchronized void finish(TaskInfo task) {
		task.setOnDownloading(false);
		tasks.remove(task.getInfo().getTaskID());
	}

	private enum Event {
		START, PROGRESS, STOP, ERROR, SUCCESS
	}

	/**
	 * The same info object is posted for every event, so a listener sees its fields as they are
	 * when the Runnable runs, not as they were when posted.
	 */
	private void notify(final SQLDownLoadInfo info, final Event event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<DownLoadListener> targets = new ArrayList<DownLoadListener>();
				// The targets are copied under the lock and invoked outside it, so a listener can
				// call back into this manager without deadlocking.
				synchronized (DownLoadManager.this) {
					if (outListener != null) {
						targets.add(outListener);
					}
					Map<String, DownLoadListener> map = listeners.get(info.getTaskID());
					if (map != null) {
						targets.addAll(map.values());
					}
				}
				for (DownLoadListener l : targets) {
					switch (event) {
						case START:
							l.onStart(info);
							break;
						case PROGRESS:
							l.onProgress(info, false);
							break;
						case STOP:
							l.onStop(info, true);
							break;
						case ERROR:
							l.onError(info);
							break;
						case SUCCESS:
							l.onSuccess(info);
							break;
					}
				}
			}
		});
	}
}
