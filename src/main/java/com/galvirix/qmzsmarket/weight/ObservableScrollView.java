/*
 * ScrollView that forwards each scroll position change to one registered
 * ObservableScrollViewListener.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知 ObservableScrollViewListener 的 ScrollView
 */
public class ObservableScrollView extends ScrollView {
	private ObservableScrollViewListener mListener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ObservableScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Runs after super, with the view itself as the source; with no listener set, ScrollView
		// alone handles the change.
		if (mListener != null) {
			mListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
