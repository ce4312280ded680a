/*
 * Requests the runtime permissions passed in its intent and finishes with PERMISSIONS_GRANTED once
 * all are held. Denial shows a dialog that either finishes with PERMISSIONS_DENIED or opens the
 * app's system settings page. onResume performs the check, and isRequireCheck decides which resume
 * should run it. A return from settings therefore checks again, while the resume right after a
 * denial does not.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.model.PermissionsChecker;

/**
 * 申请缺少的权限。全部授予时结果为 PERMISSIONS_GRANTED，用户放弃时为 PERMISSIONS_DENIED
 */
public class PermissionsActivity extends Activity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;

	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "com.galvirix.qmzsmarket.permission.extra_permission";

	private PermissionsChecker mChecker;
	/**
	 * False right after a denial, so the resume that follows the system dialog does not ask again
	 * at once.
	 */
	private boolean isRequireCheck;

	/**
	 * The permissions travel as a string array extra. The caller gets the result through
	 * requestCode.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		mChecker = new PermissionsChecker(this);
		isRequireCheck = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRequireCheck) {
			String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
			// Only missing permissions trigger the system request. If all are already held, the
			// activity finishes straight away.
			if (mChecker.lacksPermissions(permissions)) {
				requestPermissions(permissions, PERMISSION_REQUEST_CODE);
			} else {
				allPermissionsGranted();
			}
		} else {
			// That resume is skipped and the flag is restored, so the next resume, for example
			// returning from settings, checks again.
			isRequireCheck = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A different request code is treated the same as a denial.
		if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
			isRequireCheck = true;
			allPermissionsGranted();
		} else {
			isRequireCheck = false;
			showMissingPermissionDialog();
		}
	}

	/**
	 * An empty results array counts as all granted, because the loop never runs.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	private void allPermissionsGranted() {
		setResult(PERMISSIONS_GRANTED);
		finish();
	}

	// 提示缺少权限：退出，或去设置中打开
	private void showMissingPermissionDialog() {
		// Not cancelable, so the user must choose quit or settings.
		new AlertDialog.Builder(this)
				.setTitle(R.string.help)
				.setMessage(R.string.string_help_text)
				.setCancelable(false)
				.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(PERMISSIONS_DENIED);
						finish();
					}
				})
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens this app's details page. The activity stays open and checks again
						// on resume.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.parse("package:" + getPackageName()));
						startActivity(intent);
					}
				}).show();
	}
}
