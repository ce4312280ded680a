/*
 * Rebuilds the "我的游戏" launcher shortcut from the games found among locally installed packages.
 * GetAnalyzeThread hands out one unstarted worker at a time, registered in s_ThreadList. The
 * worker prunes uninstalled games from the game table and collects non-system packages not yet in
 * the app table. It sends them in one query and stores the returned apps and games. It then
 * broadcasts an update and, on the main handler, composes a 2x2 icon with GetShortcutIcon to
 * update or recreate the shortcut. Each normal exit of the worker calls clearThreadinMgr so a
 * later GetAnalyzeThread call can create a new worker.
 */
package com.galvirix.qmzsmarket.shortcut;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.database.AppInfosDbOperate;
import com.galvirix.qmzsmarket.database.App_Info;
import com.galvirix.qmzsmarket.database.GameInfoDbOperate;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.QMServerCode;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info.AppInfoList;
import com.galvirix.qmzsmarket.encrypt.info.BaseInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;
import com.galvirix.qmzsmarket.imageloader.ImageHelperEx;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.UpdateShareDatas;
import com.galvirix.qmzsmarket.network.HttpRequest;
import com.galvirix.qmzsmarket.network.HttpRequestCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RefushLocalGamesThread {
	/**
	 * 类说明：用来更新“我的游戏”快捷方式
 	 */

	public static final String SYS_APP_PACKAGE_PREFIX = "com.android";
	public static final String S_SHORTCUT_NAME = "我的游戏";

	/**
	 * Registry of analyze threads; GetAnalyzeThread refuses to build a new one while any entry is
	 * alive, and each worker removes itself on exit.
	 */
	public static ArrayList<Thread> s_ThreadList = new ArrayList<Thread>();
	public static Object s_ThreadMgrLock = new Object();

	/**
	 * Default icon size, replaced by this app's own launcher icon size before composing;
	 * GetShortcutIcon never uses less than 96.
	 */
	public static int s_Sys_AppIcon_Width = 96;
	public static int s_Sys_AppIcon_Height = 96;
	/**
	 * Returns null while a registered worker is alive; otherwise returns a new worker already
	 * added to s_ThreadList but not started, so the caller must start it.
	 */
	public static Thread GetAnalyzeThread() {

		synchronized (s_ThreadList){
			if (s_ThreadList != null ) {
				for (int i=0; i<s_ThreadList.size(); i++) {
					if (s_ThreadList.get(i).isAlive()){
						return null;
					} else {
						// Dead entries are dropped, and i-- keeps the index on the element that
						// shifted into slot i.
						s_ThreadList.remove(i);
						i--;
					}
				}
			}
		}

		Thread runthread = new Thread(new Runnable() {
			private static final String TAG = "AnalyzeThread";
			@Override
			public void run() {
				// Drops games whose package is gone: getApplicationInfo throws
				// NameNotFoundException for them, and i-- avoids skipping the next entry after
				// remove(i).
				ArrayList<String> installedGames = GameInfoDbOperate.queryall_pkgname();
				if (installedGames != null && installedGames.size() > 0) {
					PackageManager pm = PluginHelper.getContext().getPackageManager();
					if (pm== null) {
						clearThreadinMgr();
						return;
					}
					ArrayList<String> uninstalledGames = new ArrayList<String>();
					for (int i=0; i<installedGames.size(); i++) {
						try {
							pm.getApplicationInfo(installedGames.get(i), 0);
						} catch (PackageManager.NameNotFoundException e) {
							String strpkgname = installedGames.remove(i);
							uninstalledGames.add(strpkgname);
							i--;
						}
					}
					GameInfoDbOperate.deletebystrings(uninstalledGames);
				}
				ArrayList<String> local_apps_List = new ArrayList<String>();
				try {
					List<PackageInfo> packs = PluginHelper.getContext().getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
					if (packs == null) {
						Log.d(TAG, "run: getInstalledPackages()------------------------>null");
						clearThreadinMgr();
						return;
					}
					for(PackageInfo pack:packs){
						ApplicationInfo appInfo = pack.applicationInfo;
						// Keeps packages without FLAG_SYSTEM whose name does not contain
						// "com.android" anywhere, not only as a prefix.
						if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM)==0 && !(pack.packageName.contains(SYS_APP_PACKAGE_PREFIX))) {
							local_apps_List.add(pack.packageName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Removes packages the app table already knows, so only unknown packages are sent
				// to the server; the map is cleared afterwards as it is no longer needed.
				HashMap<String, App_Info> installed_app_map = AppInfosDbOperate.queryallmap();
				if (installed_app_map != null && installed_app_map.size()> 0) {
					for (int i=0; i<local_apps_List.size(); i++) {
						String packagename = local_apps_List.get(i);
						if (installed_app_map.get(packagename) != null) {
							local_apps_List.remove(i);
							i--;
						}
					}
				}
				if (installed_app_map != null) {
					installed_app_map.clear();
				}

				final ArrayList<App_Info> search_apps_list= new ArrayList<App_Info>();
				final ArrayList<AppInfo> search_games_list = new ArrayList<AppInfo>();

				if (local_apps_List != null && local_apps_List.size() > 0) {
					AppInfoList upList = new AppInfoList();
					List<AppInfo> list  = new ArrayList<AppInfo>();
					for (int i=0; i<local_apps_List.size(); i++) {
						if (!TextUtils.isEmpty(local_apps_List.get(i))) {
							AppInfo appInfo = new AppInfo();
							appInfo.setPkgName(local_apps_List.get(i));
							list.add(appInfo);
						}
					}
					// The list is empty here only when every collected name was empty.
					if (list.size() <= 0) {
						Log.d(TAG, "run: ------------->updatelist size is 0, no need update!");
						clearThreadinMgr();
						return;
					}
					upList.setAppInfoList(list);
					Log.d(TAG, "run: ------------->updatelist size is " + list.size() + ",now need request ser!");
					// One request carries every unknown package name; the server classifies each
					// as app or game.
					BaseInfo baseInfo = Protocol.getProtocolInfo(
							PluginHelper.getContext(), Protocol.ACTION_QUERY_APPINFO_PKG, upList);
					HttpRequest hr = new HttpRequest(HttpRequest.HokoNetworkOperationType.POST,
							"https://app.market.example/app/trade.htm", null, baseInfo.toJson().toString(), false);
					// The callback fills the two final lists that the code right after run()
					// reads, so results count only if the callback has fired by the time run()
					// returns.
					hr.toRunnable(new HttpRequestCallback() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							StateInfo stateInfo = Protocol
									.parseJsonObject(PluginHelper.getContext(), jsonObject);
							if (stateInfo != null) {
								// Only success fills the lists. Any other code leaves them
								// empty, and the thread exits at the empty-games check below.
								if (stateInfo.getCode() == QMServerCode.code_success) {
									AppInfoList downList = new AppInfoList();
									downList.fromJson(stateInfo.getObject());
									if (downList.getAppInfoList().size() < 1) {
									} else {
										List<AppInfo> list = downList.getAppInfoList();
										for (int i=0; i<list.size(); i++) {
											AppInfo ai = list.get(i);
											if (ai != null) {
												if (ai.getAppType() == AppInfo.APP_TYPE_APP) {
													App_Info a_i = new App_Info(
															ai.getSearchPkgName(), ai.getAppName(), ai.getVer());
													search_apps_list.add(a_i);
												} else if (ai.getAppType() == AppInfo.APP_TYPE_GAME) {
													search_games_list.add(ai);
												}
											}
										}
										Log.d(TAG, "run: ------------->HttpRequest.toRunable()----------->The searched list size :"
												+ downList.getAppInfoList().size() + "------------------>The searched gameslist size :" + search_games_list.size());
									}
								}
								Log.d(TAG, "run: ------------->HttpRequest.toRunable()----------->onSuccess");
							}
						}

						@Override
						public void onFailure(Exception e) {
							Log.e(TAG, "run: ------------->HttpRequest.toRunable()----------->onFailure::" + e.getMessage());
						}
					}).run();
					// The refresh time is recorded whether or not the request succeeded.
					UpdateShareDatas.setKeyLastRefrushedTime(PluginHelper.getContext());
					if (search_apps_list!=null && search_apps_list.size()>0) {
						AppInfosDbOperate.insert(search_apps_list);
					}
					// Without games the worker stops here, so no broadcast is sent and the
					// shortcut is left untouched.
					if (search_games_list!=null && search_games_list.size()>0) {
						GameInfoDbOperate.insert(search_games_list);
					} else {
						clearThreadinMgr();
						return;
					}
					Intent intent = new Intent("com.galvirix.appmgr.applauncher.g_update_datas");
					PluginHelper.getContext().sendBroadcast(intent);

					// Measures this app's own icon so the composed icon matches the launcher's
					// size; on any failure the previous size values stay.
					try {
						PackageManager pm = PluginHelper.getContext().getPackageManager();
						ApplicationInfo info = pm.getApplicationInfo(PluginHelper.getContext().getPackageName(),0);
						Drawable dd = info.loadIcon(pm);
						s_Sys_AppIcon_Width = dd.getIntrinsicWidth();
						s_Sys_AppIcon_Height = dd.getIntrinsicHeight();
					} catch (Exception e) {

					}
					// Skips the shortcut work when the stored flag says an icon for this game list
					// already exists, or when there is no main handler.
					if (PluginHelper.sMainHandler != null
					&&  !UpdateShareDatas.getIsGamesShortcutIconExsit(search_games_list)) {
						// Icon composition and shortcut calls run on the main handler, 1 ms later,
						// after the worker has already deregistered.
						PluginHelper.sMainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Bitmap bitmap = GetShortcutIcon(search_games_list);
								if (bitmap != null) {
									// 快捷方式已存在时先尝试更新图标
									if (ShortcutUtils.IsShortcutExist(PluginHelper.getContext(), S_SHORTCUT_NAME)) {
										if  (ShortcutUtils.updateShortcutIcon(PluginHelper.getContext(), S_SHORTCUT_NAME, bitmap)) {
											UpdateShareDatas.setIsGamesShortcutIconExsit(search_games_list);
											Log.d(TAG, "run: ------------->update shortcut");
											return;
										} else {
											// The old shortcut goes before the new one is added.
											ShortcutUtils.DeleteShortcutToLauncher(PluginHelper.getContext(), S_SHORTCUT_NAME);
											Log.d(TAG, "run: ------------->delete shortcut");
										}
									} else {
										// Deletes even when no shortcut was found, before adding
										// the new one.
										ShortcutUtils.DeleteShortcutToLauncher(PluginHelper.getContext(), S_SHORTCUT_NAME);
										Log.d(TAG, "run: ------------->delete shortcut");
									}
									// 延迟后再添加快捷方式
									PluginHelper.sMainHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											ShortcutUtils.AddShortcutToLauncher(PluginHelper.getContext(), S_SHORTCUT_NAME, bitmap);
											UpdateShareDatas.setIsGamesShortcutIconExsit(search_games_list);
											Log.d(TAG, "run: ------------->create shortcut");
										}
									}, 3000);
								}
							}
						}, 1);
					}
					clearThreadinMgr();
				} else {
					Log.d(TAG, "run: ------------->updatelist size is 0, no need update!");
					clearThreadinMgr();
					return;
				}
			}
		});
		addThreadtoMgr(runthread);
		return runthread;
	}
	static void clearThreadinMgr() {
		synchronized (s_ThreadList) {
			for (int j=0; j<s_ThreadList.size(); j++){
				if (Thread.currentThread().getId()==s_ThreadList.get(j).getId()){
					s_ThreadList.remove(j);
					return ;
				}
			}
		}
	}
	static void addThreadtoMgr(Thread runthread) {
		if (runthread != null) {
			synchronized (s_ThreadList) {
				s_ThreadList.add(runthread);
			}
		}
	}
	/**
	 * Returns null only for a null list; otherwise it draws up to four game icons in a 2x2 grid on
	 * a rounded translucent background. It also writes the result to a PNG and returns the bitmap
	 * even if that write fails.
	 */
	public static Bitmap GetShortcutIcon(ArrayList<AppInfo> gameinfos) {
		Bitmap bmp = null;
		if (gameinfos == null) {
			return bmp;
		}
		// Worked sizes: width 96 gives pading min(96/12, 8) = 8 and icon_padding (96-24)/2 = 36;
		// width 144 gives pading 8 and icon_padding 60. The three paddings are left, middle and
		// right.
		int width = s_Sys_AppIcon_Width<96?96:s_Sys_AppIcon_Width;
		int height = s_Sys_AppIcon_Height<96?96:s_Sys_AppIcon_Height;
		int pading = width/12 > 8 ? 8 : width/12;
		int icon_padding = (width- pading*3)/2;
		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setAlpha(0);
		canvas.drawRect(new RectF(0,0,width, height), paint);
		paint = new Paint();
		// Half-transparent white background with corner radius 8 under the icons.
		paint.setARGB(128, 255, 255,255);
		canvas.drawRoundRect(new RectF(0,0,width, height), 8, 8,paint);
		paint = new Paint();
		try {
			Bitmap bitmapicon=null;
			Drawable dd = null;
			ArrayList<String> aList = new ArrayList<String>();
			for (int i=0; i<gameinfos.size(); i++) {
				if (!TextUtils.isEmpty(gameinfos.get(i).getSearchPkgName())) {
					aList.add(gameinfos.get(i).getSearchPkgName());
				}
			}
			// Always four slots; slot i falls back to icon_default(i+1) once the game list has no
			// more entries for it.
			int gameiconcount = 4;
			int[] res = new int[4];
			res[0] = R.drawable.icon_default1;
			res[1] = R.drawable.icon_default2;
			res[2] = R.drawable.icon_default3;
			res[3] = R.drawable.icon_default4;
			for (int i = 0; i < gameiconcount; i++) {
				dd = null;
				if (i >= aList.size()) {
					Resources r = PluginHelper.getContext().getResources();
					dd = r.getDrawable(res[i]);
				} else {
					try {
						PackageManager pm = PluginHelper.getContext().getPackageManager();
						ApplicationInfo info = pm.getApplicationInfo(aList.get(i), 0);
						dd = info.loadIcon(pm);
					} catch (Exception e) {
					}
					// A package whose icon cannot load is removed, and i-- retries the same slot
					// with the next package, or with a default if the list runs short.
					if (dd == null) {
						aList.remove(i);
						i--;
						continue;
					}
				}
				bitmapicon = ImageHelperEx.DrawableToBitmap(dd);
				// The source is scaled so its width becomes icon_padding, and the draw then takes
				// the top-left icon_padding square.
				float scaleWidth  = (float)icon_padding/bitmapicon.getWidth();
				float scaleHeight = (float)icon_padding/bitmapicon.getWidth();
				// 缩放图片动作
				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap bitmap = Bitmap.createBitmap(bitmapicon, 0, 0, bitmapicon.getWidth(),
						bitmapicon.getHeight(), matrix, true);
				// Slot i maps to column i%2 and row i/2; for width 96 and i = 3 the rect is (52,
				// 52, 88, 88), leaving 8 px padding on each side.
				int x = i%2;
				int y = i/2;
				RectF rcPostion = new RectF((x+1)*pading+icon_padding*x,
						(y+1)*pading+icon_padding*y,
						(pading+icon_padding)*(x+1),
						(pading+icon_padding)*(y+1));
				canvas.drawBitmap(bitmap, new Rect(0,0,icon_padding,icon_padding),
						rcPostion, paint);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		// The icon always goes to the same file, 1.png, which each call overwrites; the directory
		// is created when missing.
		File file = new File("/sdcard/qmzs/icons");
		String  ssfilename = "1";
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream fos =null;
		try {
			fos = new FileOutputStream(file.getPath()+"/"+ssfilename+".png");
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			System.out.println("saveBmp is here");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bmp;
	}
}
