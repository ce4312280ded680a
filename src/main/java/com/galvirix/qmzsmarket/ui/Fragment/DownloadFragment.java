/*
 * Shows a list of app entries read from the PackageInfos provider, replaces them with details from
 * a server query, and keeps the list in step with package events. setupViews registers a package
 * listener, binds an InstalledAppAdapter to mDownloadedAppList and calls initListData. When a
 * package listener reports a new app id, createSingleData queries that id and puts the result at
 * the top. EventBus package-removed events delete rows by package name. Every change ends with
 * notifyDataSetChanged, and the server replies also pass the list to the adapter through setData.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info.AppInfoList;
import com.galvirix.qmzsmarket.encrypt.info.BaseInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;
import com.galvirix.qmzsmarket.model.QmEvent;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;
import com.galvirix.qmzsmarket.network.RequestManager;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageListener;
import com.galvirix.qmzsmarket.ui.adapter.InstalledAppAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class DownloadFragment extends BaseFragment {
	public static final String TAG = "DownloadFragment";

	private ListView lvAppList;
	/**
	 * Rows on screen; the full-list server reply swaps in a new list object, so after each change
	 * the current list is handed to the adapter with setData.
	 */
	private List<AppInfo> mDownloadedAppList = new ArrayList<>();

	private InstalledAppAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_downloaded, null);
		setupViews(inflater, mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs again when the view is made again; onDestroy unregisters.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	/**
	 * 订阅更新列表方法，根据Tag接收不同的操作
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateListEvent(QmEvent event) {
		String msg = "收到了消息：" + event.getMsg();
		Log.i("qmzs", msg);

		// Registration lasts until onDestroy, so an event can arrive while no adapter exists;
		// there is then nothing to refresh.
		if (mAdapter == null) {
			return;
		}
		// Only package-removed events change the list; the event message carries the package name,
		// which must equal a row's package name exactly.
		if (event.getCode().equals(MarketConstant.ACTION_PACKAGE_REMOVED)) {
			// 卸载成功后删除对应在已安装对应的id
			if (mDownloadedAppList != null) {
				// Removing through the iterator avoids the ConcurrentModificationException that
				// list.remove inside a for-each loop would throw; every matching row goes, so two
				// rows with the same package are both removed, with one notify each.
				for (Iterator<AppInfo> aiIter = mDownloadedAppList.iterator();
					 aiIter.hasNext(); ) {
					AppInfo aInfo = aiIter.next();
					if (aInfo.getPkgName().equals(event.getMsg())) {
						aiIter.remove();
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}


	@Override
	protected void setupViews(LayoutInflater inflater, View mView) {
		super.setupViews(inflater, mView);

		// Registered under the TAG key; onCreateNew leads to createSingleData and onInstall only
		// redraws the rows.
		PackageInfos.setPackageistener(TAG, mPackageListener);

		mAdapter = new InstalledAppAdapter(getActivity(), mDownloadedAppList);
		lvAppList = (ListView) mView.findViewById(R.id.lv_applist);
		lvAppList.setAdapter(mAdapter);
		initListData();
	}

	private PackageListener mPackageListener = new PackageListener() {

		@Override
		public void onCreateNew(String appId) {
			createSingleData(appId);
		}

		@Override
		public void onInstall(String pkgName) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 加载已安装游戏
	 */
	protected void initListData() {
		// Null selection arguments ask the provider for all of its rows; a null result skips both
		// the local rows and the server query.
		PackageInfos[] packageInfos = PackageInfos.getPackageInfos(getActivity()
				.getContentResolver(), null, null);

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.length; i++) {
				PackageInfos info = packageInfos[i];
				// Null entries are skipped; each row carries only id, package name and app name
				// until the server answers.
				if (info != null) {
					AppInfo appInfo = new AppInfo();
					appInfo.setAppId(info.getAppId());
					appInfo.setPkgName(info.getPackageName());
					appInfo.setAppName(info.getAppName());
					mDownloadedAppList.add(appInfo);
				}
			}

			// All local rows go out as one query; on success the reply list replaces them, so rows
			// the server does not return vanish from the list.
			AppInfoList upList = new AppInfoList();
			upList.setAppInfoList(mDownloadedAppList);
			BaseInfo baseInfo = Protocol.getProtocolInfo(getActivity(), Protocol.ACTION_QUERY_APPINFO_ID, upList);
			RequestManager.postRequest(baseInfo, "http://app.appmarket.example/app/trade.htm", new HttpRequestCallback() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					StateInfo stateInfo = Protocol.parseJsonObject(getActivity(), jsonObject);
					if (stateInfo != null) {
						// A null parse result or any code other than success leaves the local rows
						// on screen.
						if (stateInfo.getCode() == QMServerCode.code_success) {
							AppInfoList downList = new AppInfoList();
							downList.fromJson(stateInfo.getObject());
							mDownloadedAppList = downList.getAppInfoList();
							mAdapter.setData(mDownloadedAppList);
							mAdapter.notifyDataSetChanged();
						}
					}
				}

				@Override
				public void onFailure(Exception e) {

				}
			});
		}
	}

	/**
	 * 加载列表
	 */
	protected void createSingleData(String appId) {
		AppInfo appInfo = new AppInfo();
		appInfo.setAppId(appId);
		List<AppInfo> list = new ArrayList<AppInfo>();
		list.add(appInfo);
		AppInfoList upList = new AppInfoList();
		upList.setAppInfoList(list);
		BaseInfo baseInfo = Protocol.getProtocolInfo(getActivity(), Protocol.ACTION_QUERY_APPINFO_ID, upList);
		RequestManager.postRequest(baseInfo, "http://app.appmarket.example/app/trade.htm", new HttpRequestCallback() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				StateInfo stateInfo = Protocol.parseJsonObject(getActivity(), jsonObject);
				if (stateInfo != null) {
					if (stateInfo.getCode() == QMServerCode.code_success) {
						AppInfoList downList = new AppInfoList();
						downList.fromJson(stateInfo.getObject());
						// Only the first returned entry is used and it goes in at index 0, so the
						// newest app is on top; an empty reply adds nothing.
						if (downList.getAppInfoList().size() >= 1) {
							AppInfo info = downList.getAppInfoList().get(0);
							mDownloadedAppList.add(0, info);
							mAdapter.setData(mDownloadedAppList);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(Exception e) {

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onActivityCreated, which skips registering when already
		// registered.
		EventBus.getDefault().unregister(this);
	}
}
