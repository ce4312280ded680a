package com.galvirix.qmzsmarket.newdownload;

import com.galvirix.qmzsmarket.newdownload.dbcontrol.bean.SQLDownLoadInfo;

//下载回调（UI层使用此接口）
public interface DownLoadListener {
	/**
	 * 下载任务开始
	 * @param appinfo
	 */
	public void onStart(SQLDownLoadInfo appinfo);

	/**
	 * 下载任务进度
	 * @param appinfo
	 */
	public void onProgress(SQLDownLoadInfo appinfo, boolean needTip);

	/**
	 * 下载任务暂停(被动)
	 * @param appinfo
	 */
	public void onStop(SQLDownLoadInfo appinfo, boolean needTip);

	/**
	 * 下载任务异常(被动)
	 * @param appinfo
	 */
	public void onError(SQLDownLoadInfo appinfo);

	/**
	 * 下载任务完成
	 * @param appinfo
	 */
	public void onSuccess(SQLDownLoadInfo appinfo);

}
