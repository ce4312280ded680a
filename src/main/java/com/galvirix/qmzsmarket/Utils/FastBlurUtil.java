/*
 * Downloads an image, shrinks it by an integer ratio and box-blurs it, returning null on any
 * failure. doBlur works on a mutable ARGB_8888 copy and runs blurPass twice, rows into a scratch
 * array and then columns back, so each pixel takes the per-channel mean of its clipped window.
 */
package com.galvirix.qmzsmarket.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片，缩小后做模糊处理（在工作线程调用）
 */
public class FastBlurUtil {

	public static Bitmap GetUrlBitmap(String url, int scaleRatio) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap origin = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			if (origin == null) {
				return null;
			}
			// The ratio is at least 1 and each side is at least 1 pixel, so 100x30 at ratio 40
			// becomes 2x1.
			int ratio = Math.max(1, scaleRatio);
			Bitmap small = Bitmap.createScaledBitmap(origin,
					Math.max(1, origin.getWidth() / ratio),
					Math.max(1, origin.getHeight() / ratio), false);
			return doBlur(small, 8);
		} catch (Exception e) {
			LogUtil.logE("GetUrlBitmap " + url + " " + e);
			return null;
		}
	}

	/**
	 * 盒式模糊：横向、纵向各做一次滑动平均
	 */
	public static Bitmap doBlur(Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		// Rows are blurred first; the second call swaps the length and the strides to walk
		// columns.
		blurPass(pix, tmp, w, h, radius, 1, w);
		blurPass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// lines 条线，每条 len 个像素；step 为线内像素间距，lineStep 为线间距
	private static void blurPass(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the ends of the line and n counts only the pixels that
				// exist, so at i=0 a radius of 8 averages 9 pixels.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[base + k * step];
					// The unsigned shift >>> keeps alpha non-negative.
					a += c >>> 24;
					r += (c >> 16) & 0xFF;
					g += (c >> 8) & 0xFF;
					b += c & 0xFF;
					n++;
				}
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
