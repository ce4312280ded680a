/*
 * Base dialog that keeps the constructing Context in mContext and offers helpers for subclasses:
 * an empty initViews hook, hiding an EditText hint while it has focus, and a translucent status
 * bar with top padding.
 */
package com.galvirix.qmzsmarket.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.galvirix.qmzsmarket.ui.activity.MyLocalGamesActivity;

/**
 * 对话框基类，mContext 为传入的 Context（通常是所在的 Activity）
 */
public class BaseDialog extends Dialog {
	protected Context mContext;

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	protected void initViews() {
	}

	/**
	 * 获得焦点时隐藏提示文字，失去焦点时恢复
	 */
	protected void hideHintWhenFocus(final EditText editText) {
		// The hint is captured once here, so a hint set later is overwritten by this value when
		// focus leaves.
		final CharSequence hint = editText.getHint();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				editText.setHint(hasFocus ? null : hint);
			}
		});
	}

	/**
	 * 状态栏透明，view 顶部留出状态栏高度
	 */
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Left, right and bottom padding are set to 0, replacing any padding the view had.
			view.setPadding(0, MyLocalGamesActivity.getStatusBarHeight(getContext()), 0, 0);
		}
	}
}
