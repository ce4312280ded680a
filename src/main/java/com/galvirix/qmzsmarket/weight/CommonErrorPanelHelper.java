/*
 * Shows and hides one error panel, inflated from common_error_panel, inside a parent ViewGroup,
 * with an error message and a retry callback. mParent doubles as the shown flag. While it is set,
 * the Activity overload with a message only refreshes the error number, message and callback, and
 * the two-argument overloads do nothing. HideImmediately removes the panel and resets the state,
 * so the next show inflates afresh.
 */
package com.galvirix.qmzsmarket.weight;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galvirix.qmzsmarket.R;

public class CommonErrorPanelHelper {
	private View mErrorPanel = null;
	private ViewGroup mParent = null;
	private int mErrorno = 0;
	private String mErrorMsg ="";
	private Button mTextView = null;
	private Button mRetryBtn = null;
	private IRetry m_Iretry = null;
	
	public interface IRetry{
		void onRetry(int errorNo);
		
	}
	
	public void ShowErrorPanel(Activity parentActivity,
			ViewGroup parent,
			int errorNo ,
			String errMsg,
			IRetry iretry) {
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Already shown: the existing panel is rebound to the new values, and the parent argument
		// is ignored.
		if (mParent != null) {
			mErrorno = errorNo;
			mErrorMsg = errMsg;
			m_Iretry = iretry;
			initViews();
			return;
		}
		
		mParent = parent;
		// Inflated without attaching, then added to the parent as its last child.
		mErrorPanel = inflater.inflate(R.layout.common_error_panel, parent, false);
		parent.addView(mErrorPanel);
		
		mErrorno = errorNo;
		mErrorMsg = errMsg;
		m_Iretry = iretry;
		initViews();
	}
	
	private void initViews() {
		if (mErrorPanel != null) {
			mTextView = (Button)mErrorPanel.findViewById(R.id.error_sub_textView);
			if (mTextView != null) {
				mTextView.setText(mErrorMsg);
			}
			
			mRetryBtn = (Button)mErrorPanel.findViewById(R.id.error_retry_btn);
			if (mRetryBtn != null) {
				// The message view and the retry button both read mErrorno and m_Iretry at click
				// time, so a later refresh changes what a click reports; each call replaces the
				// earlier listeners.
				mRetryBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (m_Iretry != null) {
							m_Iretry.onRetry(mErrorno);
						}
					}
				});
			}
			
			mTextView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (m_Iretry != null) {
						m_Iretry.onRetry(mErrorno);
					}
				}
			});
			
		}
	}

	/**
	 * Shows the panel with no message or callback; initViews is not run, so the layout's own text
	 * stays.
	 */
	public void ShowErrorPanel(LayoutInflater inflater,
			ViewGroup parent) {
		if (mParent != null) {
			return;
		}
		
		mParent = parent;
		mErrorPanel = inflater.inflate(R.layout.common_error_panel, parent, false);
		parent.addView(mErrorPanel);
		
	}

	public void ShowErrorPanel(Activity parentActivity,
			ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ShowErrorPanel(inflater, parent);
	}

	public boolean IsLoadingShow() {
		// True whenever a panel is shown, whichever overload showed it.
		return mErrorPanel != null;
	}

	public void HideImmediately() {
		// Does nothing when no panel is shown.
		if (mParent == null || mErrorPanel == null) {
			return;
		}
		
		mParent.removeView(mErrorPanel);
		mParent = null;
		mErrorPanel = null;
		mErrorno = 0;
		mErrorMsg ="";
		m_Iretry = null;
	}

}
