package com.galvirix.qmzsmarket.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类。子类在 onCreate 中设置布局，然后调用 setView 找到控件、setViewData 填充数据
 */
public class BaseActivity extends FragmentActivity {

	public void setView() {
	}

	public void setViewData() {
	}
}
