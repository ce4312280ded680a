/*
 * Drives a bottom indicator bar for a set of tab title views and keeps it in step with a
 * ViewPager. setTitles gives the strip the page count and the title views and installs its page
 * listener. Each onMeasure then sizes the bar to one page's share of the measured width. When a
 * page is selected, the bar slides from the old tab to the new one over 300 ms, and the tab change
 * listener is told the new position. mCurrentItem is the shared state: the page listener updates
 * it, and a re-measure uses it to put the bar back without animation.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.Utils.DeviceUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;

public class DetailPagerTitleStrip extends FrameLayout{
	
	private String mClassName;
	private TextView[] mTabViews;

	private ImageView mIndicatorImageView;
	private ViewPager mViewPager;
	
	private int mCurrentItem;
	private int mOffset;
	private int mIndicatorWidth;
	/**
	 * Page count set by setTitles; the measured width is divided by it, so it must not be zero.
	 */
	private int mPagerNum = 1;
	private int mWidth;
	
	
	//指示线的高度，单位为px
	private int mLineHeight = 1;


	private OnHomeTabChangeListener mListener;
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Animates from the previous item before mCurrentItem is updated, so the start point
			// is the old tab.
			indicatorScroll(mCurrentItem, position, 300);
			mCurrentItem = position;
			if (mListener != null) {
				mListener.onTabChange(mCurrentItem);
			}
		}
	};

	public DetailPagerTitleStrip(Context context) {
		this(context, null);
	}

	public DetailPagerTitleStrip(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		// The bar is 10 dp tall, converted to pixels for the bitmap height.
		mLineHeight = DeviceUtil.dip2px(getContext(),10);
		
		mIndicatorImageView = new ImageView(getContext());
		mIndicatorImageView.setScaleType(ImageView.ScaleType.MATRIX);

		// Full width until the first measure, when initIndicator replaces these params with one
		// page's width.
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

		addView(mIndicatorImageView, params);
	}
	
	private Drawable createIndicatorImage(int width) {
		BitmapDrawable bitmapDrawable = null;
		try {
			final int bkColor = Color.WHITE;
			int height = mLineHeight;

			float screenDensity = DeviceUtil.getScreenDensity(getContext());
			// The bitmap is the given width times the screen density and mLineHeight tall, filled
			// solid white.
			int bitmapWidth = (int) (width * screenDensity);

			Bitmap output = Bitmap.createBitmap(bitmapWidth, height,
					Bitmap.Config.ARGB_8888);
			final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(bkColor);
			Canvas canvas = new Canvas(output);
			canvas.drawRect(0, 0, bitmapWidth, mLineHeight, paint);
			bitmapDrawable = new BitmapDrawable(output);
		} catch (Exception e) {
			// On failure the error is logged and null is returned, leaving the image view without
			// a drawable.
			LogUtil.logE(e.getMessage(), e);
		}
		return bitmapDrawable;
	}

	private void initIndicator() {
		int newWidth = mWidth / mPagerNum;

		// The bitmap and params are rebuilt only when the page width changes, so repeated measures
		// at one width reuse the bar.
		if (newWidth != mIndicatorWidth) {
			mIndicatorWidth = newWidth;
			Drawable indicatorImage = createIndicatorImage(mIndicatorWidth);
			LayoutParams lps = new LayoutParams(mIndicatorWidth,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			mIndicatorImageView.setLayoutParams(lps);
			mIndicatorImageView.setImageDrawable(indicatorImage);
		}

		// After the block above, mIndicatorWidth equals mWidth / mPagerNum, so this offset is 0
		// and the bar starts flush left.
		mOffset = (mWidth / mPagerNum - mIndicatorWidth) / 2;
		Matrix indicatorMatrix = new Matrix();
		indicatorMatrix.postTranslate(mOffset, 0);

		mIndicatorImageView.setImageMatrix(indicatorMatrix);

		// A re-measure puts the bar back at the current tab with a zero-length animation; tab 0
		// needs no move.
		if (mCurrentItem > 0) {
			mIndicatorImageView.clearAnimation();
			indicatorScroll(0, mCurrentItem, 0);
		}
	}


	public void setOnHomeTabChangeListener(
			OnHomeTabChangeListener listener) {
		mListener = listener;
	}

	public void setTitles(int pagerNum,
			ViewPager viewPager, TextView... titles) {
		mPagerNum = pagerNum;

		mViewPager = viewPager;
		// Page changes, including those caused by title clicks, reach the strip through this
		// listener.
		viewPager.setOnPageChangeListener(mOnPageChangeListener);
		
		mTabViews = titles;

		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each title's tag is its index in titles, set in the loop below, so a click
				// selects that page.
				Integer pos = (Integer) v.getTag();
				if (pos != null) {
					mViewPager.setCurrentItem(pos);
				}
			}
		};
		
		for (int i=0; i<mTabViews.length; i++) {
			TextView tv = mTabViews[i];
			tv.setOnClickListener(listener);
			tv.setTag(i);
			
        }
	}

	public interface OnHomeTabChangeListener {
		void onTabChange(int position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The indicator is recomputed from the width the parent gives on every measure pass.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		initIndicator();
	}
	
	private void indicatorScroll(int from, int to, long duration) {
		float fromX = 0f;
		// One tab step is mIndicatorWidth plus twice the offset; with width 1080 and 3 pages it is
		// 360, so moving from tab 0 to tab 2 slides from 0 to 720 px.
		int defaultOffset = mOffset * 2 + mIndicatorWidth;

		if (from != 0) {
			fromX = defaultOffset * from;
		}

		float toX = 0f;
		if (to != 0) {
			toX = defaultOffset * to;
		}

		TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
				toX, 0f, 0f);
		// fillAfter keeps the bar drawn at toX after the animation ends, while the view's layout
		// position stays unchanged.
		translateAnimation.setFillAfter(true);
		translateAnimation.setDuration(duration);
		mIndicatorImageView.startAnimation(translateAnimation);
	}
}
