/*
 * List adapter for installed or downloaded apps, each row showing an icon, a name, a remove button
 * and a launch/progress button. The remove button's handler stops and deletes any download task,
 * then either opens the system uninstaller when the package is installed, or deletes the stored
 * package record, drops matching rows and reports the cancellation. Button state for each row is
 * handed to a new ListButtonBusiness on every bind.
 */
package com.galvirix.qmzsmarket.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.AnalyticsUtil;
import com.galvirix.qmzsmarket.Utils.ApkUtil;
import com.galvirix.qmzsmarket.Utils.GlobalUtil;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.business.ListButtonBusiness;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderEx;
import com.galvirix.qmzsmarket.imageloader.ImageLoaderUtils;
import com.galvirix.qmzsmarket.model.QmEvent;
import com.galvirix.qmzsmarket.newdownload.DownLoadManager;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.weight.ProgressButton;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class InstalledAppAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Kept by reference, not copied, so rows removed by the click handler also disappear from the
	 * caller's list.
	 */
	private List<AppInfo> mList ;
	public InstalledAppAdapter(Context context,List<AppInfo> list){
		this.context = context ;
		mList = list ;
	}

	/**
	 * Swaps the list without notifying; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(List<AppInfo> list){
		this.mList = list ;
	}

	@Override
	public int getCount() {
		// mList must not be null, since it is used without a check.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		final AppInfo appInfo = mList.get(position);
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_install_app, null);
			holder = new ViewHolder();
			holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.appTitle = (TextView) convertView.findViewById(R.id.app_name);
			holder.unInstallBtn = (Button) convertView.findViewById(R.id.app_uninstall);
			holder.launchAppBtn = (ProgressButton) convertView.findViewById(R.id.btn_launch);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.qm_pb_download_rate);
			// The button's tag carries the row's AppInfo; the else branch updates it on every
			// rebind, so the one listener made per view always acts on the row currently shown.
			holder.unInstallBtn.setTag(appInfo);
			holder.unInstallBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					AppInfo ai = (AppInfo)v.getTag();
					if(ai!=null){
						PackageInfos packageInfos = PackageInfos.getPackageInfos(context, ai.getPkgName()) ;
						final DownLoadManager downLoadManager = DownLoadService.getDownLoadManager();
						// A running download is stopped before its listener and task are removed.
						if(downLoadManager.isTaskdownloading(ai.getAppId())){
							LogUtil.logE("run here");
							downLoadManager.stopTask(ai.getAppId());
						}
						downLoadManager.removeDownLoadListener(ai.getAppId());
						downLoadManager.deleteTask(ai.getAppId());
						// For an installed app only the uninstall screen is opened; the record and
						// the row stay until the app is actually removed.
						if(ApkUtil.isAppInstalled(context,ai.getPkgName())){
							ToastUtil.shortToast(context,ai.getPkgName());
							GlobalUtil.startUninstallActivity(context, ai.getPkgName());
						}else{
							if(packageInfos != null){
								try {
									// Record deletion is wrapped so that a failure is only logged
									// and the row removal and analytics below still run.
									packageInfos.deletePackageInfo(context.getContentResolver(), true);
									EventBus.getDefault().post(new QmEvent("","取消"));
								} catch (Exception e) {
									LogUtil.logE(e.getMessage());
								}
								// Removal goes through the iterator so the list can be changed
								// while walking it; every entry with a matching app id is removed.
								Iterator<AppInfo> aiIter = mList.iterator();
								while(aiIter.hasNext()){
									AppInfo aInfo = aiIter.next();
									if(aInfo.getAppId().equals(packageInfos.getAppId())){
										aiIter.remove();
										notifyDataSetChanged();
									}
								}
								Map<String, String> params = new LinkedHashMap<String, String>();
								params.put("actionid", MarketConstant.ACTION_DOWNLOAD_CANCEL);
								// Target is the app id and name joined by a colon, e.g.
								// "123:Chess".
								params.put("target", packageInfos.getAppId()+":"+packageInfos.getAppName());
								AnalyticsUtil.Analytics(MarketConstant.DOWN_INST_GAME,params);
							}
						}
					}
				}
			});
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			holder.unInstallBtn.setTag(appInfo);
		}
		holder.appTitle.setText(appInfo.getAppName());
		// The icon is requested by app id and URL, with the MD5 of the URL passed as the cache
		// key.
		ImageLoaderEx.instance().displayImage(appInfo.getAppId(),
				appInfo.getIcoUrl(),
				ImageLoaderUtils.toMD5(appInfo.getIcoUrl()),
				holder.appIcon,
				new ImageLoaderEx.DisplayOptions(),null);
		// A fresh helper binds the launch button to this row's package record and app on every
		// bind.
		ListButtonBusiness business = new ListButtonBusiness(context);
		business.setViews(null,holder.launchAppBtn);
		business.setData(this, PackageInfos.getPackageInfos(context, appInfo.getPkgName()), appInfo, "downloadapp");
		return convertView;
	}
	/**
	 * Child views of one row, cached in the row view's tag.
	 */
	class ViewHolder{
		private ImageView appIcon;
		private TextView appTitle;
		private Button unInstallBtn;
		private ProgressBar progressBar;
		private ProgressButton launchAppBtn;
	}
}
