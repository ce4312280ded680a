/*
 * Recursively deletes or measures a file or directory tree, and formats a byte count in binary
 * units.
 */
package com.galvirix.qmzsmarket.Utils;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 删除文件或整个目录
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return false;
		}
		// Children are deleted first because a directory must be empty before delete succeeds.
		// Their failures are ignored, and only this file's result is returned.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * 文件或整个目录的大小
	 */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit is 1024 of the previous one, so 1536 gives 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
