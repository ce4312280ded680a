/*
 * Plain mutable holder for one download task, filled in by DownLoadManager. It is also shared
 * unsynchronized between the download thread and main-thread listeners.
 */
package com.galvirix.qmzsmarket.newdownload.dbcontrol.bean;

import com.galvirix.qmzsmarket.encrypt.info.AppInfo;

/**
 * 一个下载任务的数据：任务id（即appId）、地址、文件和进度
 */
public class SQLDownLoadInfo {
	private String taskID;
	private String url;
	private String filePath;
	private String fileName;
	/**
	 * Set to the resume offset plus the reported content length. It is -1 or less when the length
	 * is unknown.
	 */
	private long fileSize;
	/**
	 * Starts at the resume offset and grows by each chunk written.
	 */
	private long downloadSize;
	private AppInfo appInfo;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}
}
