/*
 * Custom view drawn entirely in onDraw: a full background, a darker bar covering the progress
 * share of the width, and centered text. The text, text color and progress setters store the value
 * and invalidate. A click listener installed in the constructor forwards clicks to the
 * OnProgressButtonClickListener.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带下载进度的按钮：底色上按进度画前景色，中间写文字
 */
public class ProgressButton extends View {

	public interface OnProgressButtonClickListener {
		void onClickListener();
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mText = "";
	private int mTextColor = Color.WHITE;
	private int mProgress;
	private OnProgressButtonClickListener mListener;

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Calling setOnClickListener from outside replaces this forwarder, after which the
		// progress listener is no longer called.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClickListener();
				}
			}
		});
	}

	public void setOnProgressButtonClickListener(OnProgressButtonClickListener listener) {
		mListener = listener;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		mTextColor = color;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	/**
	 * 0到100
	 */
	public void setProgress(int progress) {
		// Out-of-range values are clamped: 150 becomes 100 and -5 becomes 0.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Defaults to 64 by 30 dp, which resolveSize fits to the parent's spec.
		setMeasuredDimension(resolveSize((int) (64 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		mPaint.setColor(isEnabled() ? 0xFF2E9BE6 : 0xFF9E9E9E);
		canvas.drawRect(0, 0, w, h, mPaint);
		if (mProgress > 0) {
			mPaint.setColor(0xFF1565C0);
			// The bar width is the progress share of the width: a width of 200 at progress 40
			// gives 80 pixels.
			canvas.drawRect(0, 0, w * mProgress / 100f, h, mPaint);
		}
		mPaint.setColor(mTextColor);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Ascent is negative, so subtracting half of ascent plus descent centers the glyphs
		// vertically; ascent -30 and descent 8 put the baseline 11 pixels below the middle.
		canvas.drawText(mText, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2, mPaint);
	}
}
