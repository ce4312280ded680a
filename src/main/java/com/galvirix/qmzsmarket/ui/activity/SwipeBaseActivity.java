/*
 * Activity base that finishes on a mostly horizontal rightward drag and plays a slide-out
 * animation on every finish. It also offers a translucent status bar with the header padded below
 * it. Touches are watched in dispatchTouchEvent before any child view sees them.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.galvirix.qmzsmarket.R;

/**
 * 可右滑关闭的界面，标题栏延伸到状态栏下
 */
public class SwipeBaseActivity extends BaseActivity {
	private View mImmerseView;
	private float mDownX, mDownY;
	private boolean mSwiping;

	/**
	 * 状态栏透明，view 顶部留出状态栏高度
	 */
	protected void setImmerseLayout(View view) {
		mImmerseView = view;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Relayout can be called again later to reapply the status bar padding.
		Relayout();
	}

	/**
	 * 重新给标题栏留出状态栏高度
	 */
	protected void Relayout() {
		if (mImmerseView != null) {
			mImmerseView.setPadding(0, MyLocalGamesActivity.getStatusBarHeight(this), 0, 0);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int slop = ViewConfiguration.get(this).getScaledTouchSlop();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// With a slop of 8 px, the swipe arms after more than 32 px to the right that is
				// also over twice the vertical travel.
				if (!mSwiping && dx > slop * 4 && dx > Math.abs(ev.getY() - mDownY) * 2) {
					mSwiping = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Release must land beyond a third of the window width. For a 1080 px window that
				// is 360 px.
				if (mSwiping && ev.getX() - mDownX > getWindow().getDecorView().getWidth() / 3) {
					finish();
					// The UP event is consumed, so children never receive it.
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs for every finish, swipe or not, so all subclasses leave with this animation.
		overridePendingTransition(R.anim.base_slide_remain, R.anim.base_slide_right_out);
	}
}
