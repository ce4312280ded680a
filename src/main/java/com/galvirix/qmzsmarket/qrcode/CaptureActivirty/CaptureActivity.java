/*
 * Scans QR codes from live camera preview frames or from an image picked through
 * ACTION_GET_CONTENT. Both paths decode with zxing and send the text to handleText. An http or
 * https URL is opened and ends the screen. Without a URL, an "appid" extra sends the text to the
 * server as a downloadpc request and ends with the server's verdict. Otherwise the text is only
 * toasted and scanning continues. The camera is opened in onResume and released in onPause.
 * mHandling makes the screen ignore preview frames once a code is being handled.
 */
package com.galvirix.qmzsmarket.qrcode.CaptureActivirty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.constants.ApiConstant;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.DownloadPcInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * 扫描二维码：相机预览或相册图片。网址用浏览器打开（结果4）；带 appid 启动时，
 * 二维码内容是PC客户端的会话，发送 downloadpc（成功结果1，失败2）；返回键结果3
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final int RESULT_PC_SUCCESS = 1;
	public static final int RESULT_PC_FAILED = 2;
	public static final int RESULT_CANCEL = 3;
	public static final int RESULT_URL = 4;
	private static final int REQUEST_PHOTO = 100;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private boolean mTorchOn;
	/**
	 * Set once a code is accepted, so later preview frames are dropped until the handling finishes
	 * or resets it.
	 */
	private boolean mHandling;
	private String mAppId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_activity);
		// Null or empty means there is no session, so plain text is only shown.
		mAppId = getIntent().getStringExtra("appid");
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		mHolder = preview.getHolder();
		mHolder.addCallback(this);
		findViewById(R.id.textView_Light).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTorch(!mTorchOn);
			}
		});
		findViewById(R.id.textView_ScanPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_PHOTO);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opened on every resume. Any failure here releases the camera and leaves scanning
			// unavailable, with no other feedback.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtil.logE("open camera " + e);
			releaseCamera();
		}
	}

	@Override
	protected void onPause() {
		// Released before super.onPause so that other apps can open the camera.
		releaseCamera();
		super.onPause();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The callback is cleared first, so no frame arrives on a camera that is being
			// released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Reset because a reopened camera starts with the light off.
		mTorchOn = false;
	}

	private void setTorch(boolean on) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
		mCamera.setParameters(parameters);
		mTorchOn = on;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames are skipped while a code is being handled.
		if (mHandling || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole preview frame is decoded, with no crop and no mirroring.
		handleText(decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false)));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data returns quietly without a toast.
		if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				// Holds one ARGB int per pixel. For example, a 1000×800 image takes 800000 ints.
				int[] pixels = new int[w * h];
				bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
				text = decode(new RGBLuminanceSource(w, h, pixels));
			}
		} catch (Exception e) {
			LogUtil.logE("decode photo " + e);
		}
		// Null here means either no QR code or a read error. Either way the toast shows, and
		// handleText returns at once on null.
		if (text == null) {
			TheUtil.ShowToastInfo(this, "未发现二维码");
		}
		handleText(text);
	}

	/**
	 * 找不到二维码时返回 null
	 */
	private static String decode(LuminanceSource source) {
		try {
			// Any decode failure, including finding no code, is turned into null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private void handleText(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		mHandling = true;
		// The URL check comes first, so a URL opens the browser even when an appid was given.
		if (text.startsWith("http://") || text.startsWith("https://")) {
			TheUtil.safeOpenUrl(this, text);
			setResult(RESULT_URL);
			finish();
		} else if (!TextUtils.isEmpty(mAppId)) {
			RequestManager.postRequest(Protocol.getProtocolInfo(this, Protocol.ACTION_DOWNLOAD_PC,
					new DownloadPcInfo(text, mAppId)), ApiConstant.QMYX_REQUEST_URL, new HttpRequestCallback() {
				@Override
				public void onSuccess(JSONObject object) {
					StateInfo state = Protocol.parseJsonObject(CaptureActivity.this, object);
					// Success needs both a parsed state and the server's success code. Anything
					// else reports RESULT_PC_FAILED.
					setResult(state != null && state.getCode() == QMServerCode.code_success ? RESULT_PC_SUCCESS : RESULT_PC_FAILED);
					finish();
				}

				@Override
				public void onFailure(Exception exception) {
					setResult(RESULT_PC_FAILED);
					finish();
				}
			});
		} else {
			TheUtil.ShowToastInfo(this, text);
			// Cleared so that the next preview frame can be decoded again.
			mHandling = false;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCEL);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Covers a surface created after onResume has already opened the camera.
		if (mCamera != null) {
			try {
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
			} catch (Exception e) {
				LogUtil.logE("preview " + e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
