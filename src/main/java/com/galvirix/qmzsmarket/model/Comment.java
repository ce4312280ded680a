/*
 * Reads and rewrites the comment stored in a ZIP file's end-of-central-directory record. Both
 * operations scan backward from the end of the file for the record's signature, then use the
 * two-byte little-endian comment length at offset 20 and the comment bytes that follow it. Errors
 * and a missing record give an empty string or false.
 */
package com.galvirix.qmzsmarket.model;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 读写apk（zip）文件末尾的注释
 */
public class Comment {
	private static final int EOCD_SIZE = 22;
	private static final int EOCD_SIGNATURE = 0x06054b50;

	public static String getPackagePath(Context context) {
		return context.getPackageCodePath();
	}

	public static String readApk(File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			long eocd = findEndOfCentralDirectory(raf);
			if (eocd < 0) {
				return "";
			}
			raf.seek(eocd + 20);
			int length = readShort(raf);
			byte[] comment = new byte[length];
			raf.readFully(comment);
			return new String(comment, "UTF-8");
		} catch (IOException e) {
			return "";
		} finally {
			close(raf);
		}
	}

	public static boolean writeApk(File file, String comment) {
		RandomAccessFile raf = null;
		try {
			byte[] data = (comment == null ? "" : comment).getBytes("UTF-8");
			raf = new RandomAccessFile(file, "rw");
			long eocd = findEndOfCentralDirectory(raf);
			// The length field is two bytes, so comments longer than 65535 UTF-8 bytes are
			// refused.
			if (eocd < 0 || data.length > 0xFFFF) {
				return false;
			}
			raf.seek(eocd + 20);
			raf.write(data.length & 0xFF);
			raf.write((data.length >> 8) & 0xFF);
			raf.write(data);
			// Truncating to the record plus the new comment drops any leftover bytes of a longer
			// previous comment.
			raf.setLength(eocd + EOCD_SIZE + data.length);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(raf);
		}
	}

	// 从文件尾向前查找中央目录结束记录
	private static long findEndOfCentralDirectory(RandomAccessFile raf) throws IOException {
		long length = raf.length();
		// The record is 22 bytes plus at most 65535 comment bytes, so the search never looks
		// further back than that.
		long stop = Math.max(0, length - EOCD_SIZE - 0xFFFF);
		for (long pos = length - EOCD_SIZE; pos >= stop; pos--) {
			raf.seek(pos);
			int sig = raf.read() | raf.read() << 8 | raf.read() << 16 | raf.read() << 24;
			if (sig == EOCD_SIGNATURE) {
				return pos;
			}
		}
		return -1;
	}

	private static int readShort(RandomAccessFile raf) throws IOException {
		return raf.read() | raf.read() << 8;
	}

	private static void close(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
			}
		}
	}
}
