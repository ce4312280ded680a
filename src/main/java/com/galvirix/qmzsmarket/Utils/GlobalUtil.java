/*
 * Wraps the Android calls this market makes to install, launch and uninstall apps and to open its
 * own screens. The install path starts in installRootAuto, which checks the APK, moves its
 * PackageInfos record to INSTALLING and broadcasts that, then hands off to SystemInstallTask. The
 * task runs pm install through a root shell off the main thread; when that reports failure, it
 * resets the record to INSTALL_WAIT and falls back to startApkInstallActivity. launchApp relies on
 * getLaunchIntent to find an entry activity, and two public static lists hold state shared across
 * the app.
 */
package com.galvirix.qmzsmarket.Utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.galvirix.qmzsmarket.Utils.stericson.RootTools.execution.CommandCapture;
import com.galvirix.qmzsmarket.Utils.stericson.RootTools.execution.Shell;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageState;
import com.galvirix.qmzsmarket.ui.Fragment.AppListFragment;
import com.galvirix.qmzsmarket.ui.activity.AppDetailActivity;
import com.galvirix.qmzsmarket.ui.activity.HtmlActivity;
import com.galvirix.qmzsmarket.ui.activity.StandardComponentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GlobalUtil {

	/**
	 * Hands the APK at uri to whichever activity handles the package-archive MIME type.
	 * FLAG_ACTIVITY_NEW_TASK is added so that a context which is not an Activity, such as the one
	 * used from SystemInstallTask, can start it.
	 */
	public static void startApkInstallActivity(Context context, Uri uri) {
		// 关联apk文件和安装activity
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Returns with no state change or broadcast when ApkUtil rejects the file. With a null appInfo
	 * no record is touched and no INSTALLING broadcast is sent, but the silent install still runs
	 * with a null PackageInfos.
	 */
	public static void installRootAuto(Context context, File apkFile, AppInfo appInfo) {
		if(!ApkUtil.isApkFileAvailable(context, apkFile.getAbsolutePath())) {
			return;
		}
		PackageInfos pinfo = null;
		if (appInfo != null) {
			pinfo = PackageInfos.getPackageInfo(context.getContentResolver(), appInfo.getPkgName());
			// A package not yet in the provider gets a new record so its state can be tracked
			// through the install.
			if (pinfo == null) {
				pinfo = PackageInfos.createNew(context.getContentResolver(), appInfo.getAppId(), appInfo.getPkgName(), appInfo.getAppName());
			}
		}

		if (pinfo != null) {
			pinfo.setState(PackageState.INSTALLING);
			pinfo.commitChange(context.getContentResolver());
			Intent it = new Intent(MarketConstant.ACTION_PACKAGE_INSTALLING);
			LocalBroadcastManager.getInstance(context).sendBroadcast(it);
		}
		// The task starts only after the state is committed, so listeners of the INSTALLING
		// broadcast already see the updated record.
		new SystemInstallTask(context, pinfo, apkFile).execute();
	}

	private static class SystemInstallTask extends AsyncTask<Void, Void, Boolean> {
		private Context mContext;
		private File mApkFile;
		private PackageInfos mPackageInfos;
		/**
		 * Written from the shell output callback and returned as the task's result.
		 */
		private boolean mInstallSuccess;

		SystemInstallTask(Context context, PackageInfos packageInfos, File apkFile) {
			mContext = context;
			mPackageInfos = packageInfos;
			mApkFile = apkFile;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The result stays true unless a failure is seen, so a run whose output contains
			// neither "Success" nor a failure word still counts as success.
			mInstallSuccess = true;
			try {
				System.out.println("静默安装");
				// -r lets pm replace an already installed package, and the quotes keep a path with
				// spaces as one argument.
				final String cmd = "pm install -r \"" + mApkFile.getAbsolutePath() + "\"";
				CommandCapture command = new CommandCapture(0, cmd) {

					@Override
					public void output(int id, String line) {
						LogUtil.logD("pm install response:" + line);
						// Each output line is checked on its own. A line containing "Failure" or
						// "Segmentation fault" marks failure, while a line containing "Success"
						// sends the install-success broadcast carrying the app name, or a null
						// name when no record exists.
						if(StringUtil.contains(line, "Segmentation fault") || StringUtil.contains(line, "Failure")) {
							mInstallSuccess = false;
						} else if (StringUtil.contains(line, "Success")) {
							System.out.println("安装成功");
							Intent it = new Intent(MarketConstant.ACTION_UPDATE_INSTALL_SUCCESS);
							it.putExtra(MarketConstant.EXTRA_APP_NAME, mPackageInfos != null ? mPackageInfos.getAppName() : null);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);
						}
					}

				};
				// waitForFinish blocks this background thread until the command ends, so
				// mInstallSuccess is settled before it is returned.
				Shell.startRootShell().add(command).waitForFinish();
			} catch (Exception ex) {
				LogUtil.logE(ex.toString(), ex);
				mInstallSuccess = false;
			}
			return mInstallSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				if (mPackageInfos != null) {
					mPackageInfos.setState(PackageState.INSTALL_WAIT);
					mPackageInfos.commitChange(mContext.getContentResolver());
				}
				startApkInstallActivity(mContext, Uri.fromFile(mApkFile));
				System.out.println("自动安装失败");
			}
		}

	}

	/**
	 * Shows a short toast when no launch intent is found or starting it throws.
	 */
	public static void launchApp(Context context, String packageName, String appName) {
		boolean success = false;
		Intent launchIntent = getLaunchIntent(context.getPackageManager(), packageName);
		if (launchIntent != null) {
			try {
				context.startActivity(launchIntent);
				success = true;
			} catch (Exception ex) {
				LogUtil.logW("package " + packageName + " launch error.");
			}
		}
		if(!success) {
			ToastUtil.shortToast(context, "启动失败");
		}
	}

	/**
	 * Returns null when the package has no usable entry point or a lookup throws, for instance
	 * when the package is not installed.
	 */
	private static Intent getLaunchIntent(PackageManager packageManager, String packageName) {
		try {
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent != null) {
				// cloneFilter keeps only the action, data, type, component and categories of the
				// launcher intent, dropping its extras and flags before this code's own flags are
				// added.
				intent = intent.cloneFilter();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				return intent;
			} else {
				// No launcher entry: fall back to the package's only activity
				PackageInfo pkginfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				// Falls back only when exactly one activity is declared; with none or several
				// there is no single choice, so null is returned.
				if (pkginfo != null && pkginfo.activities != null && pkginfo.activities.length == 1) {
					Intent di = new Intent("android.intent.action.MAIN");
					di.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					di.setClassName(pkginfo.packageName, pkginfo.activities[0].name);
					return di;
				}
			}
		} catch (Exception e) {
			LogUtil.logE(e.getMessage(), e);
		}
		return null;
	}

	public static void startUninstallActivity(Context context, String packageName) {
		// Builds a URI of the form package:<name>, which ACTION_DELETE uses to pick the app to
		// remove.
		Uri packageURI = Uri.fromParts("package", packageName, null);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(uninstallIntent);
		} catch (ActivityNotFoundException e) {
			// No Activity handle this kind of action..
			LogUtil.logW(e.getMessage(), e);
		}
	}

	public static void openBrowser(Context context, String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri contentUrl = Uri.parse(url);
		intent.setData(contentUrl);
		context.startActivity(intent);
	}

	public static void openAppDetail(Context context, String appId) {
		Intent intent = new Intent(context, AppDetailActivity.class);
		intent.putExtra("appId", appId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Starts from the context held by PluginHelper instead of a caller's, with
	 * FLAG_ACTIVITY_NEW_TASK set as a non-Activity context requires. The extras use the literal
	 * keys "url" and "title", unlike openStandComp, which uses the MarketConstant keys.
	 */
	public static void openHtmlActivity(String link, String title) {
		Intent intent = new Intent(PluginHelper.getContext(), HtmlActivity.class);
		intent.putExtra("url", link);
		intent.putExtra("title", title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PluginHelper.getContext().startActivity(intent);
	}

	public static void openStandComp(String link, String title) {
		Intent intent = new Intent(PluginHelper.getContext(), StandardComponentActivity.class);
		intent.putExtra(MarketConstant.INTENT_URL, link);
		intent.putExtra(MarketConstant.INTENT_TITLE, title);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PluginHelper.getContext().startActivity(intent);
	}


	/**
	 * Public, static and mutable, so any code can replace or clear it, and entries stay referenced
	 * until removed.
	 */
	public static ArrayList<AppListFragment> fragments = new ArrayList<>();

	public static void addFragmengObj(AppListFragment fragment) {
		// Recreates the list if some caller set the public field to null.
		if (null == fragments) {
			fragments = new ArrayList<>();
		}
		fragments.add(fragment);
	}

	public static List<String> packageNames = new ArrayList<>();
}
