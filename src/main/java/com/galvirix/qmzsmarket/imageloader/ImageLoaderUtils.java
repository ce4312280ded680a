/*
 * Starts album image loads into ImageViews and tags each view with its uri, so a reused view
 * rejects an older result. It also makes the MD5 hex key that names the cache entry. Both
 * SmartLoadAlbumImageEx overloads end in ImageLoaderEx.displayImage.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvirix.qmzsmarket.R;

import java.security.MessageDigest;

public class ImageLoaderUtils {
	public static class ImageInfo {
		// 图片URL
		public String m_strImageUri = "";

		/**
		 * The cache key is the MD5 hex of the uri, so the same uri always maps to the same key.
		 */
		public String GetPathKey() {
			return toMD5(m_strImageUri);
		}

	}

	public static class BaseImageLoadingListener extends SimpleImageLoadingListenerEx {
	}

	/**
	 * 同下，listener 为 null 时按 url 标签决定是否显示
	 */
	public static void SmartLoadAlbumImageEx(String strImageUrl,
			ImageInfo imginfo, ImageView view, View progressView, int maxWidth,
			int maxHeight, BaseImageLoadingListener listener, ViewGroup parent) {
		// Forwards with a null inflater; the other overload builds its own listener.
		SmartLoadAlbumImageEx(strImageUrl, imginfo, view, progressView, maxWidth,
				maxHeight, (LayoutInflater) null, parent);
	}

	/**
	 * 智能的加载相册图片
	 */
	public static void SmartLoadAlbumImageEx(String strImageUrl,
			ImageInfo imginfo, ImageView view, View progressView, int maxWidth,
			int maxHeight, LayoutInflater inflater, ViewGroup parent) {
		ImageLoadingListenerEx listner = new ImageLoadingListenerEx() {
			public void onLoadingStarted(String imageUri, View view) {

			}

			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			public void onLoadingComplete(String imageUri, View view,
					Bitmap image) {

			}

			public void onLoadingCancelled(String imageUri, View view) {

			}

			// The bitmap is shown only if the view's tag still equals this uri, ignoring case. A
			// view retagged for another image, or already collected (null), rejects the late result.
			public boolean onPreLoadingComplete(String imageUri, View view) {
				if (view == null) {
					return false;
				}
				String oldUri = (String) view
						.getTag(R.id.image_loader_url_tag);
				if (oldUri != null && !oldUri.isEmpty()
						&& oldUri.compareToIgnoreCase(imageUri) == 0) {
					return true;
				}
				return false;
			}

			@Override
			public void onEvaluateLoadingMode(boolean bSuggestSyncLoading) {
			}

		};
		// Clears the previous image first, so a reused view shows nothing while the new one loads.
		view.setImageBitmap(null);
		view.invalidate();
		String uri = imginfo.m_strImageUri;
		// The tag is set before the task is queued, so onPreLoadingComplete has the current uri to
		// compare against.
		view.setTag(R.id.image_loader_url_tag, uri);
		ImageLoaderEx.DisplayOptions options = new ImageLoaderEx.DisplayOptions();
		options.maxWidth = maxWidth;
		options.maxHeight = maxHeight;
		// ImageInfo keeps Object's toString, which adds an identity hash, so the same uri from two
		// ImageInfo objects gets two task ids.
		String strTaskId = uri + imginfo.toString();
		ImageLoaderEx.instance().displayImage(strTaskId, uri,
				imginfo.GetPathKey(), view, options, listner);
	}

	/**
	 * Returns 32 lowercase hex digits for the 16-byte digest, or null if strText is null or
	 * hashing fails. The bytes use the platform default charset.
	 */
	public static String toMD5(String strText) {
		try {
			// 获得 md5 消息摘要对象
			MessageDigest digest = MessageDigest.getInstance("MD5");

			// 使用指定的字节更新摘要信息
			digest.update(strText.getBytes());

			// 完成哈希计算，产生16个字节的字节数组
			byte messageDigest[] = digest.digest();

			// 创建一个stringBuffer来拼字节数据
			StringBuffer hexString = new StringBuffer();

			// 把数组中的数据转换成16进制
			for (byte item : messageDigest) {
				// Masking with 0xFF stops sign extension, so byte -1 becomes 255 and prints "ff".
				// The %02x format keeps the leading zero, so 10 prints "0a".
				hexString.append(String.format("%02x", 0xFF & item));
			}

			// 获取md5String
			return hexString.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
}
