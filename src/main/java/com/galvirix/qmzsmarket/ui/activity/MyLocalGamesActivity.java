/*
 * Shows the game records kept in the local database as cards in a grid, starts an installed game
 * when its card is tapped, and switches among three display states for playing on a PC.
 * refrushDatas reads the records, deletes any whose package is no longer installed, appends an
 * "add games" card and hands the list to the grid adapter. It runs once at creation and again each
 * time the receiver, registered on the plugin context, gets GAME_BROADCAST_FILTYER. The click
 * handlers share m_CurrentStatus, and UpdateUIbyState reads it to set visibility, button text and
 * the adapter's mode. A "may like" AppListFragment is also added at creation.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.database.GameInfoDbOperate;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.model.TheUtil;
import com.galvirix.qmzsmarket.qrcode.CaptureActivirty.CaptureActivity;
import com.galvirix.qmzsmarket.ui.Fragment.AppListFragment;
import com.galvirix.qmzsmarket.ui.adapter.GameCardGridViewAdapter;
import com.galvirix.qmzsmarket.ui.adapter.GameCardGridViewAdapter.CardsItem;

import java.util.ArrayList;
import java.util.List;

// 显示游戏列表
public class MyLocalGamesActivity extends BaseActivity
{

	/**
	 * Stored in m_ExtObj of the last card; the grid click compares it ignoring case to tell that
	 * card from game cards.
	 */
	public static final String FLAG_ADD_GAMES = "addgame";
	/**
	 * The same action is registered in initDatas and checked again in onReceive before refreshing.
	 */
	public static final String GAME_BROADCAST_FILTYER = "com.galvirix.appmgr.applauncher.g_update_datas";

	private GridView m_GridView = null;
	private  GameCardGridViewAdapter m_GameAdapter = null;
	private ArrayList<CardsItem> m_Datas = new  ArrayList<CardsItem>();

	private  Button m_BtnPlayByPc = null;
	private ImageButton m_BtnsScan = null;
	private View  m_SingleViewContainer = null;

	/**
	 * Request codes for CaptureActivity; onActivityResult reacts only to SCAN_REQUEST_WITH_GAMEID,
	 * which the single-game panel's button passes.
	 */
	public static final int SCAN_REQUEST_NORMAL = 10001;
	public static final int SCAN_REQUEST_WITH_GAMEID = 10002;

	//显示gridview
	public static  final int  STATUS_SHOW_GAMES_NORMAL = 0;
	//显示gridview
	public static  final int  STATUS_SHOW_GAES_PLAY_BY_PC = 1;
	//显示单个广告页
	public static  final int  STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC = 2;

	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;

	/**
	 * Transitions: the PC button toggles NORMAL and PLAY_BY_PC, and returns from SINGLE to
	 * PLAY_BY_PC; a game tap in PLAY_BY_PC moves to SINGLE; the scan button in SINGLE returns to
	 * PLAY_BY_PC.
	 */
	private int m_CurrentStatus = STATUS_SHOW_GAMES_NORMAL;
	/**
	 * Game picked in PLAY_BY_PC state; the panel's scan button reads its app id when clicked.
	 */
	private CardsItem m_CurrentPcPlayItem = null;


	//透明
	private  View m_Transparent_view = null;
	// 可能喜欢模块
	private View mMaylikeModule = null;

	// 可能喜欢数据
	private ArrayList<Component> m_MayLikeComponents = new ArrayList<Component>();
	//refrush
	private RefrushDatasReceiver  m_Receiver = null;

	private FragmentManager m_fragmentManager;
	private FragmentTransaction transaction;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(FLAG_HOMEKEY_DISPATCHED,
				FLAG_HOMEKEY_DISPATCHED);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		setContentView(R.layout.activity_my_local_games);
		// initDatas runs before initViews, so refrushDatas finds m_GameAdapter still null and only
		// fills m_Datas; initViews then gives that list to the new adapter.
		initDatas();

		initViews();

		requestMaylikeData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(m_Receiver != null)
		{
			// Must use the same plugin context the receiver was registered on in initDatas.
			PluginHelper.getContext().unregisterReceiver(m_Receiver);
		}
		m_Receiver = null;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{

			case SCAN_REQUEST_NORMAL:
			{
				break;
			}
			case SCAN_REQUEST_WITH_GAMEID:
			{
				// Each result code of CaptureActivity maps to a toast. Any other code is
				// ignored.
				if (CaptureActivity.RESULT_PC_SUCCESS == resultCode)
				{
					TheUtil.ShowToastInfo(this, "扫码成功");
				}
				else if(CaptureActivity.RESULT_PC_FAILED == resultCode)
				{
					TheUtil.ShowToastInfo(this, "扫码失败");
				}
				else if(CaptureActivity.RESULT_URL == resultCode)
				{
					TheUtil.ShowToastInfo(this, "打开url");
				}
				else if(CaptureActivity.RESULT_CANCEL == resultCode)
				{
					TheUtil.ShowToastInfo(this, "取消");
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// HOME finishes the activity, but the event is still passed on to the superclass.
		if (KeyEvent.KEYCODE_HOME == keyCode)
		{
			finish();
		}
		return super.onKeyDown(keyCode,event);

	}


	private void initDatas()
	{
		// Registered on the plugin context rather than on this activity, which is why onDestroy
		// unregisters it explicitly.
		m_Receiver = new RefrushDatasReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(GAME_BROADCAST_FILTYER);
		PluginHelper.getContext().registerReceiver(m_Receiver, filter);

		refrushDatas();

	}


	public void refrushDatas()
	{
		// A null result only shows a toast and m_Datas keeps its previous contents; an empty one
		// shows the toast too, and the grid holds the "add games" card alone.
		ArrayList<AppInfo>  alist = GameInfoDbOperate.queryall();
		// A null query only shows a toast and m_Datas keeps its previous contents. An empty one
		// shows the toast too, and the grid holds the "add games" card alone.
		if(alist != null)
		{
			if(alist.isEmpty())
				TheUtil.ShowToastInfo(this, "当前无数据");
			ArrayList<CardsItem> newList = new ArrayList<>();
			ArrayList<AppInfo> deletelist = new ArrayList<AppInfo>();
			m_Datas.clear();
			for(int i = 0; i < alist.size(); i ++)
			{
				CardsItem ci = new CardsItem();
				ci.m_gameInfo = alist.get(i);
				// The card image is keyed by the package name.
				ci.m_strImageUri = alist.get(i).getSearchPkgName();
				//检测系统中是否安装了应用，如果卸载了，需要从本地库中删除
				try
				{
					PackageManager pm = getPackageManager();
					// getApplicationInfo throws NameNotFoundException for a package that is not
					// installed, and the catch moves that record to deletelist; for an installed
					// one the label is refreshed from the system.
					ApplicationInfo info = pm.getApplicationInfo(ci.m_gameInfo.getSearchPkgName(), 0);
					ci.m_gameInfo.setAppName(pm.getApplicationLabel(info).toString());
					newList.add(ci);
				}
				catch(Exception e)
				{
					deletelist.add(alist.get(i));
				}
			}
			//从本地数据库删除该删除的
			if(deletelist.size() > 0)
			{
				// Removes the uninstalled records so the next query no longer returns them.
				GameInfoDbOperate.delete(deletelist);
			}

			m_Datas.clear();
			m_Datas = newList;

			//最后添加一个显示
			CardsItem ciAdd = new CardsItem();
			ciAdd.m_ExtObj = FLAG_ADD_GAMES;
			// The "add games" card is always the last item, whether or not any games remain.
			m_Datas.add(ciAdd);

			if(m_GameAdapter != null)
			{
				// Null only on the first call from onCreate; later broadcasts push the new list
				// straight to the adapter.
				m_GameAdapter.AddItems(m_Datas);
			}
		}
		else
		{
			TheUtil.ShowToastInfo(this, "当前无数据");
		}

	}

	private void initViews() {
			m_Transparent_view = findViewById(R.id.games_transparent_view);
			if(m_Transparent_view != null)
			{
				m_Transparent_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			
			m_BtnPlayByPc = (Button)findViewById(R.id.pc_play_btn);
			if(m_BtnPlayByPc != null)
			{
				m_BtnPlayByPc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						if(m_CurrentStatus == STATUS_SHOW_GAMES_NORMAL)
						{
							m_CurrentStatus = STATUS_SHOW_GAES_PLAY_BY_PC;
						}
						else if(m_CurrentStatus == STATUS_SHOW_GAES_PLAY_BY_PC)
						{
							m_CurrentStatus = STATUS_SHOW_GAMES_NORMAL;
						}
						else if(m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC)
						{
							m_CurrentStatus = STATUS_SHOW_GAES_PLAY_BY_PC;
						}
						UpdateUIbyState();
					}
				});
			}
		
			m_BtnsScan = (ImageButton)findViewById(R.id.btn_scan_code);
			if(m_BtnsScan != null)
			{
				m_BtnsScan.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						// In SINGLE state this button acts as close (UpdateUIbyState gives it the
						// close icon); otherwise it opens the scanner without waiting for a result
						// and finishes this screen.
						if(m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC)
						{
							m_CurrentStatus = STATUS_SHOW_GAES_PLAY_BY_PC;
							UpdateUIbyState();
						}
						else
						{
							Intent intent = new Intent(MyLocalGamesActivity.this, CaptureActivity.class);
							startActivity(intent);
							finish();
						}

					}
				});
			}

			m_SingleViewContainer = findViewById(R.id.game_pc_download_card);
			m_GridView = (GridView)findViewById(R.id.games_gridview);
			m_GameAdapter = new GameCardGridViewAdapter(this, LayoutInflater.from(this));
			if(m_GridView != null)
			{
				m_GridView.setAdapter(m_GameAdapter);
			}
			// Loads the cards that initDatas already put into m_Datas.
			m_GameAdapter.AddItems(m_Datas);

			m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					CardsItem ci = (CardsItem)m_GameAdapter.getItem(position);
					// A card carrying FLAG_ADD_GAMES opens MainActivity and finishes this screen.
					if(ci != null && ci.m_ExtObj != null)
					{
						String stradd = (String)ci.m_ExtObj;
						if(stradd != null && stradd.compareToIgnoreCase(FLAG_ADD_GAMES) == 0)
						{
							//把本页面finish
							Intent intent = new  Intent(MyLocalGamesActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}

					if(ci != null && ci.m_gameInfo != null && ci.m_gameInfo.bCanUse())
					{
						//正常状态
						if(m_CurrentStatus == STATUS_SHOW_GAMES_NORMAL)
						{
							try
							{
								// Starts the first activity the package resolves for ACTION_MAIN.
								// A missing package throws NameNotFoundException, which is only
								// printed; if nothing resolves, iterator().next() throws
								// NoSuchElementException, and that or any other error shows the
								// "cannot open" toast.
								PackageInfo pi = getPackageManager().getPackageInfo(ci.m_gameInfo.getSearchPkgName(), 0);
								Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
								resolveIntent.setPackage(pi.packageName);
								List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
								ResolveInfo ri = apps.iterator().next();
								if (ri != null && ci.m_gameInfo.getSearchPkgName().compareToIgnoreCase(ri.activityInfo.packageName) == 0)
								{
									String className = ri.activityInfo.name;
									Intent intent = new Intent(Intent.ACTION_MAIN);
									// NEW_TASK starts the game in its own task instead of on top
									// of this one.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									ComponentName cn = new ComponentName(ri.activityInfo.packageName,
											className);
									intent.setComponent(cn);
									startActivity(intent);
								}
							}
							catch (PackageManager.NameNotFoundException e)
							{
								e.printStackTrace();
							}
							catch(Exception e2)
							{
								TheUtil.ShowToastInfo(MyLocalGamesActivity.this, "无法打开"+ci.m_gameInfo.getAppName());
							}
						}
						else if(m_CurrentStatus == STATUS_SHOW_GAES_PLAY_BY_PC)
						{
							//显示单个的按钮页
							m_CurrentStatus = STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC;
							m_CurrentPcPlayItem = ci;
							UpdateSingleDownDesPanel(ci);
						}
						UpdateUIbyState();
					}
				}
			});

		
		UpdateUIbyState();
	}

	/**
	 * Every branch dereferences the views and the adapter without checks, so this needs initViews
	 * to have found them. The SINGLE branch leaves the adapter's mode unchanged, so it stays in
	 * PLAY_BY_PC.
	 */
	private void UpdateUIbyState()
	{
		if(m_CurrentStatus == STATUS_SHOW_GAMES_NORMAL)
		{
			m_SingleViewContainer.setVisibility(View.INVISIBLE);
			m_GridView.setVisibility(View.VISIBLE);
			
			m_BtnPlayByPc.setText(R.string.game_play_by_pc);
			m_BtnPlayByPc.setVisibility(View.VISIBLE);
			m_BtnsScan.setImageResource(R.drawable.icon_scan_btn);
			
			m_GameAdapter.UpdateStatusandUI(STATUS_SHOW_GAMES_NORMAL);
		}
		else if(m_CurrentStatus == STATUS_SHOW_GAES_PLAY_BY_PC)
		{
			m_SingleViewContainer.setVisibility(View.INVISIBLE);
			m_GridView.setVisibility(View.VISIBLE);
			
			// In PLAY_BY_PC the button shows the "back" text padded with two spaces on each side.
			m_BtnPlayByPc.setText("  " + getString(R.string.game_play_back) + "  ");
			m_BtnPlayByPc.setVisibility(View.VISIBLE);
			m_BtnsScan.setImageResource(R.drawable.icon_scan_btn);
			
			m_GameAdapter.UpdateStatusandUI(STATUS_SHOW_GAES_PLAY_BY_PC);
		}
		else if(m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC)
		{
			m_SingleViewContainer.setVisibility(View.VISIBLE);
			m_GridView.setVisibility(View.INVISIBLE);
			
			m_BtnPlayByPc.setVisibility(View.INVISIBLE);
			m_BtnsScan.setImageResource(R.drawable.scan_game_card_btn_close);	
		}
	}

	/**
	 * Rewires the panel's scan button; the listener reads m_CurrentPcPlayItem when clicked, not
	 * the ci passed in.
	 */
	private void UpdateSingleDownDesPanel(CardsItem ci)
	{
		if(m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC && ci != null)
		{
			Button btnScanCode = (Button)m_SingleViewContainer.findViewById(R.id.btn_scan_with_gameid);
			if(btnScanCode != null)
			{
				btnScanCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						if(m_CurrentPcPlayItem != null)
						{
							Intent intent = new Intent(MyLocalGamesActivity.this, CaptureActivity.class);
							intent.putExtra("appid",m_CurrentPcPlayItem.m_gameInfo.getAppId());
							// The result comes back to onActivityResult under
							// SCAN_REQUEST_WITH_GAMEID and is shown there as a toast.
							startActivityForResult(intent,SCAN_REQUEST_WITH_GAMEID);
						}
					}
				});
			}
		}
	}

	/**
	 * Pads the top of the view by the status bar height so content under the translucent status
	 * bar stays visible; below KITKAT it does nothing.
	 */
	protected void setImmerseLayout(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight(this
					.getBaseContext());
			view.setPadding(0, statusBarHeight, 0, 0);
		}
	}

	/**
	 * Looks up the platform's status_bar_height dimension by name; returns 0 if the identifier is
	 * not found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * 请求可能喜欢数据
	 */
	public void requestMaylikeData() {
		// Adds a list fragment with the "mylike" URL into layout_maylike_item, with next-page
		// loading turned off.
		m_fragmentManager = this.getSupportFragmentManager();

		transaction = m_fragmentManager.beginTransaction();
		AppListFragment resultFragment = new AppListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(MarketConstant.INTENT_URL, "http://app.market.example/app/app.jsp?aId=mylike&type=mylike");
		resultFragment.setArguments(bundle);
		resultFragment.setFlagNeedLoadNextPage(false);
		transaction.add(R.id.layout_maylike_item, resultFragment).commit();
	}

	public class RefrushDatasReceiver extends BroadcastReceiver {

		public RefrushDatasReceiver()
		{
			System.out.println("RefrushDatasReceiver::构造方法");
		}

		public void onReceive(Context ct, Intent intent)
		{
			// onReceive of a receiver registered without a handler runs on the main thread, so
			// refrushDatas can touch the adapter directly.
			if (intent.getAction().compareToIgnoreCase(GAME_BROADCAST_FILTYER) == 0)
			{
				if(MyLocalGamesActivity.this != null)
					MyLocalGamesActivity.this.refrushDatas();
			}
		}
	}


}
