/*
 * Base fragment whose hooks are empty by default. It can also make the status bar translucent and
 * pad a view below it.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galvirix.qmzsmarket.ui.activity.MyLocalGamesActivity;

/**
 * 页面基类：子类在 onCreateView 中调用 setupViews 找到控件，setupData 请求数据
 */
public class BaseFragment extends Fragment {

	/**
	 * Returns the host activity, which is null while the fragment is not attached.
	 */
	public Context getContext() {
		return getActivity();
	}

	protected void setupViews(LayoutInflater inflater, View rootView) {
	}

	protected void setupData() {
	}

	/**
	 * 状态栏透明，view 顶部留出状态栏高度
	 */
	protected void setImmerseLayout(View view) {
		// Below KitKat the status bar stays opaque and no padding is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Only the top padding is set. Any existing left, right or bottom padding on the view
			// is cleared.
			view.setPadding(0, MyLocalGamesActivity.getStatusBarHeight(getActivity()), 0, 0);
		}
	}
}
