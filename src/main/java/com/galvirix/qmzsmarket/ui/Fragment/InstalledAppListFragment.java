/*
 * Shows a grid of games stored in the local game table, followed by an "add" card, and switches
 * between a normal mode, a play-by-PC mode and a single-game panel. onCreateView runs setupViews,
 * which creates the adapter and the click handlers in initViews. It then runs initDatas, which
 * registers a refresh receiver, loads the cards and embeds an AppListFragment into the suggestions
 * container. m_CurrentStatus holds the mode, button and card clicks change it, and UpdateUIbyState
 * applies it to the views. A tap on the add card sends message 1 to the handler from setHandler;
 * with no handler set, the tap does nothing.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galvirix.qmzsmarket.ui.adapter.GameCardGridViewAdapter;
import com.galvirix.qmzsmarket.ui.adapter.GameCardGridViewAdapter.CardsItem;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppListFragment extends BaseFragment {
	public static final int FLAG_HOMEKEY_DISPATCHED = 0x80000000;
	/**
	 * Broadcast action that makes the receiver reload the cards from the game table.
	 */
	public static final String GAME_BROADCAST_FILTYER = "com.galvirix.appmgr.applauncher.g_update_datas";
	/**
	 * Stored in m_ExtObj of the trailing card; item clicks compare against it ignoring case.
	 */
	public static final String FLAG_ADD_GAMES = "addgame";

	public static final int SCAN_REQUEST_NORMAL = 10001;
	public static final int SCAN_REQUEST_WITH_GAMEID = 10002;

	/**
	 * Transitions: the PC button moves 0 to 1, 1 to 0 and 2 to 1; the scan button in mode 2 moves
	 * to 1; a card click in mode 1 moves to 2.
	 */
	public static final int STATUS_SHOW_GAMES_NORMAL = 0;
	public static final int STATUS_SHOW_GAES_PLAY_BY_PC = 1;
	public static final int STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC = 2;

	private Handler handler;

	private GridView m_GridView = null;
	private GameCardGridViewAdapter m_GameAdapter = null;
	/**
	 * Cards shown in the grid; refrushDatas rebuilds it, and after a rebuild its last element is
	 * the add card.
	 */
	private ArrayList<CardsItem> m_Datas = new ArrayList<CardsItem>();

	private Button m_BtnPlayByPc = null;
	private ImageButton m_BtnsScan = null;
	private View m_SingleViewContainer = null;
	private int m_CurrentStatus = STATUS_SHOW_GAMES_NORMAL;
	/**
	 * Card picked in PC mode; the scan-with-id button reads its app id when clicked.
	 */
	private CardsItem m_CurrentPcPlayItem = null;
	private View m_Transparent_view = null;

	private View mMaylikeModule = null;
	private ArrayList<Component> m_MayLikeComponents = new ArrayList<Component>();

	private View m_ParentViewContainer = null;
	private FragmentManager m_fragmentManager;
	private FragmentTransaction transaction;

	/**
	 * Registered on the PluginHelper context, so onDestroy unregisters it on that same context.
	 */
	private RefrushDatasReceiver m_Receiver = null;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setupViews must run before initDatas, because refrushDatas only reaches the grid when
		// the adapter from initViews exists.
		m_ParentViewContainer = inflater.inflate(R.layout.activity_my_local_games, null);
		setupViews(inflater, m_ParentViewContainer);
		initDatas();
		return m_ParentViewContainer;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (m_Receiver != null) {
			PluginHelper.getContext().unregisterReceiver(m_Receiver);
		}

		// Cleared so that a later initDatas registers a new receiver.
		m_Receiver = null;
	}

	@Override
	protected void setupViews(LayoutInflater inflater, View mView) {
		super.setupViews(inflater, mView);
		initViews();
		setupData();
	}

	@Override
	protected void setupData() {
		super.setupData();
	}

	private void initDatas() {
		// One receiver for the fragment, however often its view is made; onDestroy unregisters it.
		if (m_Receiver == null) {
			m_Receiver = new RefrushDatasReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(InstalledAppListFragment.GAME_BROADCAST_FILTYER);
			PluginHelper.getContext().registerReceiver(m_Receiver, filter);
		}
		refrushDatas();
		requestMaylikeData();
	}

	public void refrushDatas() {
		// A null result only shows a toast and leaves the grid as it was.
		ArrayList<AppInfo> alist = GameInfoDbOperate.queryall();

		if (alist != null) {
			// With no games the grid holds the add card alone.
			if (alist.isEmpty())
				TheUtil.ShowToastInfo(getActivity(), "当前无数据");
			ArrayList<CardsItem> newList = new ArrayList<CardsItem>();
			ArrayList<AppInfo> deletelist = new ArrayList<AppInfo>();
			m_Datas.clear();
			// Each stored game is looked up among installed packages, and the installed label
			// replaces the stored name; a failed lookup puts the row on deletelist. Example: three
			// stored rows with one uninstalled give two game cards plus the add card, and that one
			// row is deleted from the table.
			for (int i = 0; i < alist.size(); i++) {
				CardsItem ci = new CardsItem();
				ci.m_gameInfo = alist.get(i);
				ci.m_strImageUri = alist.get(i).getSearchPkgName();
				try {
					PackageManager pm = getActivity().getPackageManager();
					ApplicationInfo info = pm.getApplicationInfo(ci.m_gameInfo.getSearchPkgName(), 0);
					ci.m_gameInfo.setAppName(pm.getApplicationLabel(info).toString());
					newList.add(ci);
				} catch (Exception e) {
					deletelist.add(alist.get(i));
				}
			}
			if (deletelist.size() > 0) {
				GameInfoDbOperate.delete(deletelist);
			}
			m_Datas.clear();
			m_Datas = newList;
			// The add card is appended after the games, so it is the last cell even when no games
			// remain.
			CardsItem ciAdd = new CardsItem();
			ciAdd.m_ExtObj = FLAG_ADD_GAMES;
			m_Datas.add(ciAdd);
			if (m_GameAdapter != null) {

				m_GameAdapter.AddItems(m_Datas);
			}
		} else {
			TheUtil.ShowToastInfo(getActivity(), "当前无数据");
		}
	}

	private void initViews() {
		// Padding is in pixels, not dp.
		m_ParentViewContainer.setPadding(10, 10, 10, 10);
		m_BtnPlayByPc = (Button) m_ParentViewContainer.findViewById(R.id.pc_play_btn);
		if (m_BtnPlayByPc != null) {
			m_BtnPlayByPc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_CurrentStatus == STATUS_SHOW_GAMES_NORMAL) {
						m_CurrentStatus = STATUS_SHOW_GAES_PLAY_BY_PC;
					} else if (m_CurrentStatus == STATUS_SHOW_GAES_PLAY_BY_PC) {
						m_CurrentStatus = STATUS_SHOW_GAMES_NORMAL;
					} else if (m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC) {
						m_CurrentStatus = STATUS_SHOW_GAES_PLAY_BY_PC;
					}
					UpdateUIbyState();
				}
			});
		}

		m_BtnsScan = (ImageButton) m_ParentViewContainer.findViewById(R.id.btn_scan_code);
		if (m_BtnsScan != null) {
			m_BtnsScan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In single-game mode this button shows the close icon and goes back to PC
					// mode; in the other modes it opens the scanner without an app id.
					if (m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC) {
						m_CurrentStatus = STATUS_SHOW_GAES_PLAY_BY_PC;
						UpdateUIbyState();
					} else {
						Intent intent = new Intent(getActivity(), CaptureActivity.class);
						getActivity().startActivity(intent);
					}
				}
			});
		}

		m_SingleViewContainer = m_ParentViewContainer.findViewById(R.id.game_pc_download_card);
		m_GridView = (GridView) m_ParentViewContainer.findViewById(R.id.games_gridview);
		m_GameAdapter = new GameCardGridViewAdapter(getActivity(), LayoutInflater.from(getActivity()));
		if (m_GridView != null) {
			m_GridView.setAdapter(m_GameAdapter);
		}

		// Binds m_Datas, which is empty on first creation; refrushDatas fills the grid afterwards.
		m_GameAdapter.AddItems(m_Datas);
		m_GridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameCardGridViewAdapter.CardsItem ci = (GameCardGridViewAdapter.CardsItem) m_GameAdapter.getItem(position);
				// The add card has no m_gameInfo, so the launch branch below never fires for it;
				// the cast expects m_ExtObj to be a String.
				if (ci != null && ci.m_ExtObj != null) {
					String stradd = (String) ci.m_ExtObj;
					if (stradd != null && stradd.compareToIgnoreCase(FLAG_ADD_GAMES) == 0) {
						if (InstalledAppListFragment.this.handler != null) {
							Message msg = Message.obtain();
							msg.what = 1;
							InstalledAppListFragment.this.handler.sendMessage(msg);
						}
					}
				}

				// Only cards whose game reports bCanUse react, and what they do depends on the
				// mode.
				if (ci != null && ci.m_gameInfo != null && ci.m_gameInfo.bCanUse()) {
					if (m_CurrentStatus == STATUS_SHOW_GAMES_NORMAL) {
						//正常点击启动游戏
						PackageInfo pi = null;
						try {
							pi = getActivity().getPackageManager().getPackageInfo(ci.m_gameInfo.getSearchPkgName(), 0);
							// Looks for ACTION_MAIN activities in the game's package and takes the
							// first one; an empty result makes next() throw, and the generic catch
							// shows a toast.
							Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
							resolveIntent.setPackage(pi.packageName);
							List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(resolveIntent, 0);
							ResolveInfo ri = apps.iterator().next();
							if (ri != null && ci.m_gameInfo.getSearchPkgName().compareToIgnoreCase(ri.activityInfo.packageName) == 0) {
								String className = ri.activityInfo.name;
								Intent intent = new Intent(Intent.ACTION_MAIN);
								// NEW_TASK starts the game in its own task rather than on top of
								// this one.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								ComponentName cn = new ComponentName(ri.activityInfo.packageName, className);
								intent.setComponent(cn);
								startActivity(intent);
							}

						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							TheUtil.ShowToastInfo(getActivity(), "无法打开" + ci.m_gameInfo.getAppName());
						}
					} else if (m_CurrentStatus == STATUS_SHOW_GAES_PLAY_BY_PC) {
						// The status is set to single-game before UpdateSingleDownDesPanel runs,
						// because that method does nothing unless the status is already 2.
						m_CurrentStatus = STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC;
						m_CurrentPcPlayItem = ci;
						UpdateSingleDownDesPanel(ci);
					}

					// Runs after both branches, including after a launch that failed.
					UpdateUIbyState();
				}
			}
		});

		// Applies the starting mode; UpdateUIbyState does not check for null, so the button, scan
		// and panel views must exist in the layout.
		UpdateUIbyState();
	}


	/**
	 * Single-game mode does not call UpdateStatusandUI, so the adapter stays in PC-play status
	 * while the panel is shown.
	 */
	private void UpdateUIbyState() {
		if (m_CurrentStatus == STATUS_SHOW_GAMES_NORMAL) {
			//根据刷新状态调整UI
			m_SingleViewContainer.setVisibility(View.INVISIBLE);
			m_GridView.setVisibility(View.VISIBLE);
			m_BtnPlayByPc.setText(R.string.game_play_by_pc);
			m_BtnPlayByPc.setVisibility(View.VISIBLE);
			m_BtnsScan.setImageResource(R.drawable.icon_scan_btn);
			m_GameAdapter.UpdateStatusandUI(STATUS_SHOW_GAMES_NORMAL);
		} else if (m_CurrentStatus == STATUS_SHOW_GAES_PLAY_BY_PC) {
			m_SingleViewContainer.setVisibility(View.INVISIBLE);
			m_GridView.setVisibility(View.VISIBLE);
			// Spaces pad the back label so the button stays wide.
			m_BtnPlayByPc.setText("  " + getString(R.string.game_play_back) + "  ");
			m_BtnPlayByPc.setVisibility(View.VISIBLE);
			m_BtnsScan.setImageResource(R.drawable.icon_scan_btn);
			m_GameAdapter.UpdateStatusandUI(STATUS_SHOW_GAES_PLAY_BY_PC);
		} else if (m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC) {
			m_SingleViewContainer.setVisibility(View.VISIBLE);
			m_GridView.setVisibility(View.INVISIBLE);
			m_BtnPlayByPc.setVisibility(View.INVISIBLE);
			m_BtnsScan.setImageResource(R.drawable.scan_game_card_btn_close);
		}
	}

	private void UpdateSingleDownDesPanel(CardsItem ci) {
		if (m_CurrentStatus == STATUS_SHOW_SINGLE_GAME_DOWNLOAD_BY_PC && ci != null) {
			Button btnScanCode = (Button) m_SingleViewContainer.findViewById(R.id.btn_scan_with_gameid);
			if (btnScanCode != null) {
				btnScanCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (m_CurrentPcPlayItem != null) {
							Intent intent = new Intent(getActivity(), CaptureActivity.class);
							// Reads the current item when the button is clicked, so it always uses
							// the most recently picked card.
							intent.putExtra("appid", m_CurrentPcPlayItem.m_gameInfo.getAppId());
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

	}

	public class RefrushDatasReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ct, Intent intent) {
			// The filter already limits delivery to this action; the compare checks it again,
			// ignoring case.
			if (intent.getAction().compareToIgnoreCase(InstalledAppListFragment
					.GAME_BROADCAST_FILTYER) == 0) {
				if (InstalledAppListFragment.this != null) {
					InstalledAppListFragment.this.refrushDatas();
				}
			}
		}
	}

	public void requestMaylikeData() {
		// Uses the activity's fragment manager, and each call adds another AppListFragment into
		// the suggestions container.
		m_fragmentManager = getActivity().getSupportFragmentManager();
		transaction = m_fragmentManager.beginTransaction();
		AppListFragment resultFragment = new AppListFragment();

		Bundle bundle = new Bundle();
		bundle.putString(MarketConstant.INTENT_URL, "http://app.appmarket.example/app/app.jsp?aId=mylike&type=mylike");
		resultFragment.setArguments(bundle);

		// 上拉不刷新
		resultFragment.setFlagNeedLoadNextPage(false);

		// commitAllowingStateLoss still commits after the activity has saved its state, at the
		// price of the change being lost if that state is restored.
		transaction.add(R.id.layout_maylike_item, resultFragment).commitAllowingStateLoss();

	}
}
