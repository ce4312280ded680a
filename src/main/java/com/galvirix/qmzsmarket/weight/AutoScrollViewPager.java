/*
 * ViewPager that turns pages on a timer: startAutoScroll posts scrollTask on a main-thread
 * Handler, each run turns one page with scrollOnce and posts itself again after interval ms, and
 * stopAutoScroll removes it. The pager's internal Scroller is swapped through reflection for a
 * DurationScroller, so automatic turns can run slower or faster than user swipes. When
 * stopScrollWhenTouch is set, a touch pauses the timer and lifting the finger resumes it.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 按固定间隔自动翻页的 ViewPager
 */
public class AutoScrollViewPager extends ViewPager {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private long interval = 1500;
	private int direction = RIGHT;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean isBorderAnimation = true;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private double autoScrollFactor = 1.0;
	private DurationScroller scroller;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The factor is raised only around scrollOnce and reset afterwards, so user swipes and other
	 * setCurrentItem calls keep the normal duration; for example, factor 2 turns a 300 ms scroll
	 * into 600 ms.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			scroller.factor = autoScrollFactor;
			scrollOnce();
			scroller.factor = 1.0;
			sendScrollMessage(interval);
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Replaces ViewPager's private mScroller with one that uses ViewPager's own interpolator;
		// if either field lookup fails, the fallback scroller is never installed in the pager, so
		// the duration factor has no effect.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
			field.set(this, scroller);
		} catch (Exception e) {
			scroller = new DurationScroller(context, null);
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	private void sendScrollMessage(long delay) {
		// Removing the task first keeps at most one task pending, and nothing is posted once
		// isAutoScroll is false.
		handler.removeCallbacks(scrollTask);
		if (isAutoScroll) {
			handler.postDelayed(scrollTask, delay);
		}
	}

	/**
	 * 按方向翻一页；到头时循环到另一端
	 */
	public void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		// Any direction other than LEFT moves right. With 3 pages, going right from page 2 gives
		// next 3, so a cycling pager jumps to page 0 using isBorderAnimation, and a non-cycling
		// pager stays where it is.
		int next = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
		if (next < 0) {
			if (isCycle) {
				setCurrentItem(count - 1, isBorderAnimation);
			}
		} else if (next == count) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			// isStopByTouch records that the touch, not the caller, paused scrolling, so lifting
			// the finger restarts only a timer that was running before.
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		// A task already posted keeps its old delay; the new interval applies from the next post.
		this.interval = interval;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/**
	 * 只支持 0：手指滑到边界时不做处理
	 */
	public void setSlideBorderMode(int slideBorderMode) {
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	/**
	 * 自动翻页时滚动时长的倍数
	 */
	public void setAutoScrollDurationFactor(double factor) {
		this.autoScrollFactor = factor;
	}

	private static class DurationScroller extends Scroller {
		double factor = 1.0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
