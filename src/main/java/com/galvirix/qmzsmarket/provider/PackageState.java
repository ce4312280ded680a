package com.galvirix.qmzsmarket.provider;

/**
 * Stored in the state column by name, so renaming a constant breaks existing rows.
 */
public enum PackageState {
	// 未知
	UNKNOW,
	// 安装_下载中
	INSTALL_DOWNLOADING,
	// 安装_下载暂停
	INSTALL_DOWNLOADING_PAUSED,
	// 安装_下载失败
	INSTALL_DOWNLOAD_FAILED,
	// 安装_等待安装
	INSTALL_WAIT,
	// 安装_安装中
	INSTALLING,
	// 安装_安装失败
	INSTALL_FAILED,
	// 已安装
	INSTALLED,
	// 更新_下载中
	UPDATE_DOWNLOADING,
	// 更新_下载暂停
	UPDATE_DOWNLOADING_PAUSED,
	// 更新_下载失败
	UPDATE_DOWNLOAD_FAILED,
	// 更新_等待更新
	UPDATE_WAIT,
	// 更新_更新中
	UPDATING,
	// 更新_更新失败
	UPDATE_FAILED,
	// 已更新
	UPDATED
}
