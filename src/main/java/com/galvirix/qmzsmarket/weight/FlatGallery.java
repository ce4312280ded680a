/*
 * Shows every item of a BaseAdapter side by side in one horizontal LinearLayout that scrolls
 * horizontally. Children are not built when the adapter is set. reset clears them and requests
 * layout, and the next onLayout builds one child per item, tags it with its index and routes its
 * clicks to the item click listener. A DataSetObserver marks the data as changed so the next
 * layout rebuilds all children, and the observer is taken off the adapter while the gallery is out
 * of the window. The scroll listener gets the scroll offset together with the content width, both
 * on scroll and after each layout.
 */
package com.galvirix.qmzsmarket.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galvirix.qmzsmarket.R;

import java.util.ArrayList;

public class FlatGallery extends HorizontalScrollView {
	private ArrayList<View> mViewList;
    private LinearLayout mLayout;
    private Context mContext;
    private boolean mDataChanged = false;
    private BaseAdapter mAdapter;
    private OnItemClickListener mOnItemClicked;
    private int mMeasuredWidth;
    private int mSpacing;
    private OnScrollChangeListener mOnScrollChangeListener;
    /**
     * Last horizontal scroll offset, reported again after each layout.
     */
    private int mScroll;
    /**
     * Touch-down position, used to judge the direction of a move.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    /** True while the observer is off the adapter because the gallery left the window. */
    private boolean mObserverDetached = false;
    
    public FlatGallery(Context context) {
        this(context, null);
    }
    
    public FlatGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public FlatGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mContext = context;
        mViewList = new ArrayList<View>();

        TypedArray typeArray = context.obtainStyledAttributes(attrs,
                R.styleable.FlatGallery);
        // Spacing in pixels comes from index 0 of the FlatGallery attributes, or 0 when unset; it
        // becomes the left margin of every child but the first.
        mSpacing = typeArray
                .getDimensionPixelOffset(0, 0);
        typeArray.recycle();
        
        init();
    }

    private void init() {        
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mLayout = new LinearLayout(mContext);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLayout);
    }
    
    public int getCount() {
        if (mAdapter == null) {
            return 0;
        }
        return mAdapter.getCount();
    }
    
    private synchronized void reset() {
        mViewList.clear();
        // Removes the children without a layout request for each; the single requestLayout below
        // leads to the rebuild.
        mLayout.removeAllViewsInLayout();
        
        requestLayout();
    }
    
    private DataSetObserver mDataObserver =
        new DataSetObserver() {
        
        public void onChanged() {
            synchronized(FlatGallery.this) {
                // Only flags the change; layout rebuilds the children on the next layout pass.
                mDataChanged = true;
            }

            invalidate();
            requestLayout();
        };
        
        public void onInvalidated() {
            // Drops the children at once; with the list empty and no change flag set, the next
            // layout builds them from the adapter again.
            reset();
            invalidate();
            requestLayout();
        };
    };
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            // The observer is registered again when the gallery is attached again.
            mAdapter.unregisterDataSetObserver(mDataObserver);
            mObserverDetached = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only if onDetachedFromWindow took the observer off.
        if (mAdapter != null && mObserverDetached) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mObserverDetached = false;
    }
    
    public void setAdapter(BaseAdapter adapter) {
        // The old adapter is released before the new one is registered, and reset then clears the
        // old children.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        
        reset();
    }
    
    public BaseAdapter getAdapter() {
        return mAdapter;
    }
    
    public static interface OnItemClickListener {
        void onItemClick(FlatGallery parent, View v, int position);
    }
    
    public static interface OnScrollChangeListener {
        void onScrollChanged(int left, int measuredWidth);
    }
    
    private OnClickListener mOnClickListener = new OnClickListener() {
    
    @Override
    public void onClick(View v) {
        Object posObject = v.getTag();
        // Only views tagged with an Integer index report a click, and layout gives every child
        // such a tag.
        if (posObject != null && posObject instanceof Integer
                && mOnItemClicked != null) {
            mOnItemClicked.onItemClick(FlatGallery.this, v, (Integer)posObject);
        }
    }
    };
    
    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClicked = l;
    }
    
    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        mOnScrollChangeListener = l;
    }
    
    public void setSpacing(int spacing) {
        mSpacing = spacing;
    }
    
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mScroll = l;
        if (mOnScrollChangeListener != null) {
            // Reports the new offset and the content width measured in the last build.
            mOnScrollChangeListener.onScrollChanged(l, mMeasuredWidth);
        }
    }
    
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Children are built on the first layout pass and after a data change, and the listener
        // then gets the stored scroll offset and content width.
        layout();
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChanged(mScroll, mMeasuredWidth);
        }
    }
    
    public static void performLayout(FlatGallery flatGallery) {
        // Builds the children at once instead of waiting for a layout pass; does nothing if they
        // are already built and no change is flagged.
        flatGallery.layout();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - mLastMotionX;
                float deltaY = ev.getY() - mLastMotionY;
                // The ratio is the tangent of the move's angle to the horizontal; below 0.577,
                // about 30 degrees, the parent is told not to intercept, so dx 100 and dy 50 (0.5)
                // keeps the drag here, while a zero dx gives an infinite or NaN ratio and no
                // claim.
                float angle = Math.abs(deltaY) / Math.abs(deltaX);
                if (angle < 0.577) {
                    ViewParent vp = getParent();
                    vp.requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Scrolling itself is still handled by HorizontalScrollView.
        return super.onTouchEvent(ev);
    }
    
    private void layout() {
        if (mAdapter == null) {
            return;
        }
        
        // A flagged change rebuilds every child; otherwise children already built mean there is
        // nothing to do.
        if (mDataChanged) {
            reset();
        } else if (!mViewList.isEmpty()) {
            // The children of the current data are built already.
            return;
        }
        
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            // Each view is created fresh, with no convertView and no parent.
            View view = mAdapter.getView(i, null, null);
            view.setTag(i);
            ViewGroup.LayoutParams childParams = view.getLayoutParams();
            LinearLayout.LayoutParams layoutParams;

            // The child's own params are copied when it has them, and each child gets the spacing
            // as its left margin; with spacing 8 and 3 items the margins are 0, 8 and 8.
            if (childParams == null) {
                layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = mSpacing;
            } else {
                layoutParams = new LinearLayout.LayoutParams(childParams);
                layoutParams.leftMargin = mSpacing;
            }

            if (i == 0) {
                layoutParams.leftMargin = 0;
            }

            // Added at index i, so the children follow adapter order.
            mLayout.addView(view, i, layoutParams);
            view.measure(view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setOnClickListener(mOnClickListener);
            mViewList.add(view);
        }

        // The content width measured here is stored for the scroll listener.
        mLayout.measure(mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());
        mMeasuredWidth = mLayout.getMeasuredWidth();
        mLayout.layout(0, 0, mMeasuredWidth, mLayout.getMeasuredHeight());
        mLayout.requestLayout();
        // Clearing the flag lets later layouts return early until the adapter changes again.
        mDataChanged = false;
    }
}
