/*
 * Activity whose onCreate, setView and setViewData overrides only call the BaseActivity versions.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.os.Bundle;

public class WeclomeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setView() {
		super.setView();
	}

	@Override
	public void setViewData() {
		super.setViewData();
	}
}
