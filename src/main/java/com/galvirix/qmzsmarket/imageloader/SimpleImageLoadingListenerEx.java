/*
 * No-op implementation of ImageLoadingListenerEx that callers can subclass to override only the
 * callbacks they need.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 空实现，加载完成后直接显示图片
 */
public class SimpleImageLoadingListenerEx implements ImageLoadingListenerEx {

	@Override
	public void onEvaluateLoadingMode(boolean bSuggestSyncLoading) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * Returning true is the only non-empty behaviour here; every other callback ignores its
	 * arguments.
	 */
	@Override
	public boolean onPreLoadingComplete(String imageUri, View view) {
		return true;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
