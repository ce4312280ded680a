package com.galvirix.qmzsmarket.provider;

/**
 * onInstall is called from setState when the stored state changes to INSTALLED.
 */
public interface PackageListener {
	/**
	 * 安装结束
	 * @param appId
	 */
	public void onInstall(String appId);

	/**
	 * 新增下载单
	 * @param appId
	 */
	public void onCreateNew(String appId);
}
