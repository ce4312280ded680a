/*
 * Wraps one task's SQLDownLoadInfo and adds a downloading flag that the download thread polls.
 */
package com.galvirix.qmzsmarket.newdownload;

import com.galvirix.qmzsmarket.newdownload.dbcontrol.bean.SQLDownLoadInfo;

/**
 * 任务的下载状态与进度
 */
public class TaskInfo {
	private final SQLDownLoadInfo info;
	/**
	 * Volatile because one thread writes the flag and another reads it without locking.
	 */
	private volatile boolean onDownloading;

	TaskInfo(SQLDownLoadInfo info) {
		this.info = info;
	}

	public boolean isOnDownloading() {
		return onDownloading;
	}

	void setOnDownloading(boolean onDownloading) {
		this.onDownloading = onDownloading;
	}

	SQLDownLoadInfo getInfo() {
		return info;
	}

	/**
	 * 0到100
	 */
	public int getProgress() {
		if (info.getFileSize() <= 0) {
			return 0;
		}
		// Computed in long arithmetic to avoid overflow. For example, 512000 of 2048000 bytes
		// gives 25.
		return (int) (100L * info.getDownloadSize() / info.getFileSize());
	}
}
