/*
 * Resolves the download directory and falls back to "download" under the app files directory when
 * DownloadUtils gives null.
 */
package com.galvirix.qmzsmarket.newdownload.dbcontrol;

import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.DownloadUtils;

import java.io.File;

/**
 * 下载文件的目录
 */
public class FileHelper {

	/**
	 * 外部存储的下载目录；未挂载时用应用私有目录。目录不存在时创建
	 */
	public static String getFileDefaultPath() {
		String path = DownloadUtils.getDownloadPath();
		if (path == null) {
			path = PluginHelper.getContext().getFilesDir() + File.separator + "download";
		}
		// Called on every lookup. The return value is ignored, so an existing directory is not an
		// error.
		new File(path).mkdirs();
		return path;
	}
}
