/*
 * Builds two kinds of dialog without showing them: a progress dialog with a message, and a confirm
 * builder whose positive and negative buttons carry the OK and Cancel labels and the given
 * listeners. Callers call show() themselves.
 */
package com.galvirix.qmzsmarket.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelp {

	/**
	 * 等待框，由调用者显示
	 */
	public static ProgressDialog getWaitDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	public static AlertDialog.Builder getConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener onOkClickListener,
			DialogInterface.OnClickListener onCancelClickListener) {
		return new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton("确定", onOkClickListener)
				.setNegativeButton("取消", onCancelClickListener);
	}
}
