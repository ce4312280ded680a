/*
 * Background job that fills an ImageLoadingParam with a bitmap. It first tries the disk cache for
 * the param's key and size, then falls back to fetching the uri into the local file, and finally
 * hands the param to the load-end listener on the UI thread. cancel reports the param to the
 * cancel listener instead.
 */
package com.galvirix.qmzsmarket.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public class DownloadAndCacheTask implements RunnableEx {
	private ImageLoaderEx.ImageLoadingParam m_param;
	private String m_local_file;

	public DownloadAndCacheTask(String szId, ImageLoaderEx.ImageLoadingParam param, String localfile) {
		this.m_szId = szId;
		this.m_param = param;
		this.m_local_file = localfile;
	}

	private boolean IsNeedRun() {
		if (m_param == null) {
			return false;
		}
		if (m_param.m_uri == null) {
			return false;
		}
		if (m_local_file == null) {
			return false;
		}
		if (m_param.m_image_view == null) {
			return false;
		}
		View view = m_param.m_image_view.get();
		if (view == null) {
			return false;
		}
		if (!ImageLoaderEx.IsViewVisible(view)) {
			return false;
		}
		return true;
	}
	
	public void run() {
		// m_param is read without a null check, so the task must be built with a param that has
		// options set.
		Bitmap bitmap = DiskCacheEx.instance().LoadCachedBitmapFromUri(m_param.SmartGetCacheKey(), m_param.m_options.maxWidth, m_param.m_options.maxHeight);
		if (bitmap == null) {
			bitmap = ImageDownloaderEx.SmartDownloadAndLoad(m_param.m_uri, m_local_file, m_param.m_options.maxWidth, m_param.m_options.maxHeight);
		}
		// The bitmap may be null when both the cache and the fetch fail; the end listener still
		// runs in that case.
		m_param.m_bitmap = bitmap;
		ImageLoaderEx.DoImageLoadEndListenerInUIThread(m_param);
	}
	
	public void cancel() {
		ImageLoaderEx.DoImageLoadCancelListenerInUIThread(m_param);
	}
	
	private String m_szId;
}
