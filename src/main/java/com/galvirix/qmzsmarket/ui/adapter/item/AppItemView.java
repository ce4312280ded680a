/*
 * Binds one app row. The constructor looks up the row's icon, text, button and progress bar views
 * in an already inflated parent. setData fills the name from the AppInfo and passes the download
 * button, the installed-package state and the key to a ListButtonBusiness created for this row.
 * Size, download count and intro are written as fixed literal text, not read from appInfo.
 */
package com.galvirix.qmzsmarket.ui.adapter.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.ui.adapter.AppListAdapter;
import com.galvirix.qmzsmarket.weight.ProgressButton;

/**
 * 应用列表中一项的子View，主要用来显示应用数据；
 */
public class AppItemView {
	private Context context;
	private AppInfo appInfo;
	private ListButtonBusiness buttonBusiness;
	private PackageInfos packageInfos;

	private ImageView imgAppIcon;
	private TextView tvTitle;
	private TextView tvAppSize;
	private TextView tvDownloadCount;
	private TextView tvIntroShort;
	private ProgressButton btnDownload;

	private ProgressBar progressBar;

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * parent must already contain the ids looked up below; a missing id leaves that field null,
	 * and setData then throws when it calls setText on it.
	 */
	public AppItemView(Context context, View parent, AppInfo appInfo) {
		this.context = context;
		this.appInfo = appInfo;
		buttonBusiness = new ListButtonBusiness(context);
		initAppItemView(parent);
	}

	private void initAppItemView(View parent) {
		imgAppIcon = (ImageView) parent.findViewById(R.id.icon);
		tvTitle = (TextView) parent.findViewById(R.id.title);
		tvAppSize = (TextView) parent.findViewById(R.id.size);
		tvDownloadCount = (TextView) parent.findViewById(R.id.patch_size);
		tvIntroShort = (TextView) parent.findViewById(R.id.summary_text);
		btnDownload = (ProgressButton) parent
				.findViewById(R.id.download_button);
		progressBar = (ProgressBar) parent
				.findViewById(R.id.download_progressbar);
	}

	public void setData(AppListAdapter adapter, int postion, String key) {
		tvTitle.setText(this.appInfo.getAppName());
		tvAppSize.setText("12.6M");
		tvDownloadCount.setText("100万次下载");
		tvIntroShort.setText("this is short introduce content ");
		// 设置按钮组件
		buttonBusiness.setViews(null, btnDownload);
		// The package state is queried by package name on each bind rather than kept from the
		// constructor.
		PackageInfos packageInfos = PackageInfos.getPackageInfos(context,
				appInfo.getPkgName());
		// 设置按钮数据
		buttonBusiness.setData(adapter, packageInfos, appInfo, key);
	}

}
