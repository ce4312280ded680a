/*
 * LinearLayout holding the tabs that paints its own decorations in onDraw, before the children
 * draw on top: a 1 dp underline along the bottom, 1 dp dividers before every tab but the first,
 * and a 3 dp indicator under the selected tab. Each setter is package-private, stores a value and
 * invalidates.
 */
package com.galvirix.qmzsmarket.weight.Tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 标签栏的容器：在选中的标签下画指示线，可画标签间的分隔线和底部下划线
 */
public class NiceTabStrip extends LinearLayout {

	public interface TabStripColorize {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	private final Paint mPaint = new Paint();
	private final float mDensity;
	private TabStripColorize mColorize;
	private int mSelectedPosition;
	private boolean mShowUnderline;
	private boolean mShowDivider;

	public NiceTabStrip(Context context) {
		super(context);
		// LinearLayout skips onDraw by default; without this call no lines would be drawn.
		setWillNotDraw(false);
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	void setTabStripColorize(TabStripColorize colorize) {
		mColorize = colorize;
		invalidate();
	}

	void setShowUnderline(boolean show) {
		mShowUnderline = show;
		invalidate();
	}

	void setShowDivider(boolean show) {
		mShowDivider = show;
		invalidate();
	}

	void setSelectedPosition(int position) {
		mSelectedPosition = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		if (mShowUnderline) {
			mPaint.setColor(0x1A000000);
			canvas.drawRect(0, height - mDensity, getWidth(), height, mPaint);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			if (mShowDivider && i > 0) {
				// With no colorize set, fixed translucent black dividers and a white indicator are
				// used.
				mPaint.setColor(mColorize == null ? 0x33000000 : mColorize.getDividerColor(i));
				canvas.drawRect(tab.getLeft(), height / 4f, tab.getLeft() + mDensity, height * 3 / 4f, mPaint);
			}
			// A position that matches no child draws no indicator.
			if (i == mSelectedPosition) {
				mPaint.setColor(mColorize == null ? 0xFFFFFFFF : mColorize.getIndicatorColor(i));
				canvas.drawRect(tab.getLeft(), height - 3 * mDensity, tab.getRight(), height, mPaint);
			}
		}
	}
}
