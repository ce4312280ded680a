/*
 * Shows a loading overlay, inflated from a layout into a parent the caller supplies, with a frame
 * animation playing in its image view. It removes the overlay either at once or after an
 * accelerating fade to transparent. mLoadAnimation and mParent together mark an attached overlay,
 * so Layout, setBackgroundColor and showLoadingText only act after ShowLoadAnimation.
 * ExitLoadAnimation records the overlay in mFadingView and removes it through HideImmediately when
 * the fade ends.
 */
package com.galvirix.qmzsmarket.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;

public class LoadAnimationMgr {
	private View mLoadAnimation;
	private ViewGroup mParent;
	private TextView mLoadingText = null;
	private ImageView mLoadingImage = null;
	/**
	 * Read only when ExitLoadAnimation builds its fade, so SetDuration affects later exits, not
	 * one already running.
	 */
	private int m_nDuration = 500; // 渐隐画面持续500毫秒
	private View mListView;
	/** The view that ExitLoadAnimation fades out last. */
	private View mFadingView;

	public void ShowLoadAnimation(LayoutInflater inflater, ViewGroup parent) {
		// Inflates only once; calls while a view is already shown are ignored. A view that is
		// fading out is removed first, so the new one shows.
		if (null != mLoadAnimation && mLoadAnimation == mFadingView) {
			HideImmediately();
		}
		// Both fields are cleared together by HideImmediately, which is what lets a later call
		// inflate a fresh overlay.
		if (null == mLoadAnimation && null == mParent) {
			mParent = parent;
			mLoadAnimation = inflater.inflate(R.layout.layout_load_animation,
					parent, false);
			parent.addView(mLoadAnimation);
			mLoadingText = (TextView) mLoadAnimation
					.findViewById(R.id.loading_textView);
			mLoadingImage = (ImageView) mLoadAnimation
					.findViewById(R.id.imageView9);
			mLoadingImage.setImageResource(R.drawable.anim_loading);
			// The cast holds only if anim_loading is an animation-list drawable; the reference is
			// kept so ExitLoadAnimation can stop it.
			animationDrawable = (AnimationDrawable)mLoadingImage.getDrawable();
			animationDrawable.start();

		}
	}

	public void showLoadingText(boolean bVisible) {
		if (mLoadingText != null) {
			mLoadingText.setVisibility(bVisible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setBackgroundColor(int color) {
		if (mLoadAnimation != null) {
			mLoadAnimation.setBackgroundColor(color);
		}
	}

	public void ShowLoadAnimation(Activity activity, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ShowLoadAnimation(inflater, parent);
	}

	/**
	 * Stays true while the overlay fades, until the posted removal runs HideImmediately.
	 */
	public boolean IsLoadingShow() {
		return mLoadAnimation != null;
	}

	public void Layout(View refrence) {
		if (null == mLoadAnimation || null == refrence) {
			return;
		}
		// Both views' layout params must be MarginLayoutParams, otherwise the casts throw
		// ClassCastException; margins, width and height are all copied from the reference.
		MarginLayoutParams src = (MarginLayoutParams) refrence
				.getLayoutParams();
		MarginLayoutParams dst = (MarginLayoutParams) mLoadAnimation
				.getLayoutParams();
		dst.setMargins(src.leftMargin, src.topMargin, src.rightMargin,
				src.bottomMargin);
		mLoadAnimation.requestLayout();
		mLoadAnimation.getLayoutParams().width = refrence.getLayoutParams().width;
		mLoadAnimation.getLayoutParams().height = refrence.getLayoutParams().height;
	}

	public void Layout(int cx, int cy) {
		if (null == mLoadAnimation) {
			return;
		}
		mLoadAnimation.getLayoutParams().width = cx;
		mLoadAnimation.getLayoutParams().height = cy;
	}

	public void SetDuration(int nMillSecond) {
		m_nDuration = nMillSecond;
	}

	/**
	 * After the first call the fields are null, so a repeated call only reruns ClearResource.
	 */
	public void HideImmediately() {
		ClearResource();
		if (null != mParent && null != mLoadAnimation) {
			mParent.removeView(mLoadAnimation);
			mParent = null;
			mLoadAnimation = null;
			mLoadingText = null;
		}
	}

	/**
	 * Dropping the drawable callback stops the drawable from keeping a reference to the image
	 * view; both hide paths call this first, so the spinner vanishes before the fade starts.
	 */
	public void ClearResource() {
		if (null != mLoadingImage) {
			Drawable d = mLoadingImage.getDrawable();
			if (null != d) {
				d.setCallback(null);
			}
			mLoadingImage.setImageDrawable(null);
			mLoadingImage.setBackgroundDrawable(null);

		}
	}
private AnimationDrawable animationDrawable;
	/**
	 * With no overlay attached this only clears and stops the drawable. With the default of 500,
	 * the overlay fades from alpha 1 to 0 over 500 ms and is then removed.
	 */
	public void ExitLoadAnimation() {
		ClearResource();
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		synchronized (this) {
			if (null == mParent || null == mLoadAnimation) {
				return;
			}
		}
		mFadingView = mLoadAnimation;
		// Captured so the end callback can tell whether this same view is still the current
		// overlay.
		final View faded = mLoadAnimation;
		// 动画集合
		AnimationSet animationSet = new AnimationSet(true);
		// 透明度渐变
		AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
		animationSet.addAnimation(hideAnimation);
		// 加速变化
		animationSet.setInterpolator(new AccelerateInterpolator());
		// 动画持续时间
		animationSet.setDuration(m_nDuration);
		// 添加动画监听
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removal is posted so it runs after the animation callback returns, not during
				// it. A view shown since then stays.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						synchronized (LoadAnimationMgr.this) {
							if (mLoadAnimation == faded)
								HideImmediately();
						}
					}

				});

			}

		});
		// 开始渐变隐藏动画
		mLoadAnimation.startAnimation(animationSet);
	}
}
