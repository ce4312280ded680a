/*
 * Horizontally scrolling row of adapter views, held in one inner horizontal LinearLayout. Adapter
 * changes only set a flag and request layout, and the next onMeasure rebuilds the row in populate
 * before measuring. Taps are detected by a GestureDetector fed from dispatchTouchEvent and mapped
 * to the child under the finger.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：子控件在布局时由 adapter 提供；点击某一项时通知 OnItemClickListener（parent 为 null）
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout mContainer;
	private final GestureDetector mGestureDetector;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private boolean mDataChanged;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		// onSingleTapUp returns false and the event still goes to super, so tap detection does not
		// stop scrolling.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				performItemClick(e);
				return false;
			}
		});
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered, so its later changes no longer rebuild this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		dataChanged();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void dataChanged() {
		mDataChanged = true;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			mDataChanged = false;
			populate();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void populate() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// The existing child at the same index is offered back as the convert view; the child
			// at that index is replaced only when the adapter returns a different view.
			View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
			View view = mAdapter.getView(i, old, mContainer);
			if (view != old) {
				if (old != null) {
					mContainer.removeViewAt(i);
				}
				mContainer.addView(view, i);
			}
		}
		// Drops children beyond the new count; for example, 5 old children and a count of 3 remove
		// indexes 3 and 4.
		while (mContainer.getChildCount() > count) {
			mContainer.removeViewAt(count);
		}
	}

	private void performItemClick(MotionEvent e) {
		if (mOnItemClickListener == null) {
			return;
		}
		// Converts the tap to content coordinates: with scrollX 200 and a tap at x 50, x is 250,
		// which falls in the third 100-pixel child (200 to 300), index 2.
		int x = (int) e.getX() + getScrollX();
		for (int i = 0; i < mContainer.getChildCount(); i++) {
			View child = mContainer.getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				mOnItemClickListener.onItemClick(null, child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}
