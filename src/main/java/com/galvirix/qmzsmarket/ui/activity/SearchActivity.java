/*
 * Search screen: shows the recommended keywords passed in the "srInfos" extra as tappable chips,
 * plus recent entries read from DbHelper's search history. A search stores the text in history,
 * hides the suggestion area, and shows results in a single AppListFragment. That fragment is
 * created in setViewData, added on the first search, and only given a new URL on later searches.
 * onCreate creates the lists and DbHelper before setView wires the views, and loadHistoryData
 * reads the history off the main thread and then rebuilds the list adapter.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.LogUtil;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.database.DbHelper;
import com.galvirix.qmzsmarket.encrypt.info_static.Component;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchRecommendInfo;
import com.galvirix.qmzsmarket.model.SearchHistory;
import com.galvirix.qmzsmarket.ui.Fragment.AppListFragment;
import com.galvirix.qmzsmarket.ui.adapter.SearchHistoryAdapter;
import com.galvirix.qmzsmarket.weight.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends SwipeBaseActivity implements
		View.OnClickListener {

	private LinearLayout titleLayout;
	private TextView clearTv;
	private ImageView imgBack, imgSearch;
	private EditText edtSearch;
	// 搜索结果
	private LinearLayout resultLayout;
	// 输入提示
	private LinearLayout contentLayout;
	private List<String> mSuggestList;
	private FlowLayout suggestLayout;
	private List<SearchRecommendInfo> sRInfos;
	private DbHelper databaseHelper;
	private ListView searchHistoryLv;
	private List<SearchHistory> mHistoryList;
	private SearchHistoryAdapter adapter;
	private TextView searchHistoryLabel;
	AppListFragment resultFragment;

	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;

	private List<Component> allComponents;
	private GoogleApiClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setImmerseLayout(findViewById(R.id.layout_search_title));
		mSuggestList = new ArrayList<String>();
		databaseHelper = new DbHelper(this);
		mHistoryList = new ArrayList<SearchHistory>();
		allComponents = new ArrayList<Component>();
		loadHistoryData();
		// Without the extra, sRInfos stays null and setViewData adds no chips.
		if (getIntent().getSerializableExtra("srInfos") != null) {
			sRInfos = (List<SearchRecommendInfo>) getIntent()
					.getSerializableExtra("srInfos");
		}
		// Runs after mHistoryList and databaseHelper exist, because the listeners wired here use
		// them.
		setView();

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.logE("");
		// Each resume sets head_bg again as the title background, fully opaque.
		titleLayout = (LinearLayout) findViewById(R.id.layout_search_title);
		titleLayout.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.head_bg));
		titleLayout.getBackground().setAlpha(255);
	}

	@Override
	public void setView() {
		super.setView();
		imgBack = (ImageView) findViewById(R.id.img_back);
		imgSearch = (ImageView) findViewById(R.id.img_search_commit);
		edtSearch = (EditText) findViewById(R.id.edt_search_content);
		resultLayout = (LinearLayout) findViewById(R.id.layout_search_result);
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);
		suggestLayout = (FlowLayout) findViewById(R.id.layout_suggest);
		searchHistoryLv = (ListView) findViewById(R.id.lv_search_history);
		clearTv = (TextView) findViewById(R.id.clear_hack);
		titleLayout = (LinearLayout) findViewById(R.id.layout_search_title);
		searchHistoryLabel = (TextView) findViewById(R.id.tv_serach_history_label);
		titleLayout.getBackground().setAlpha(255);
		imgBack.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		clearTv.setOnClickListener(this);
		searchHistoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A history tap searches at once; unlike the search button it does not check or
				// update lastSearchKey.
				edtSearch.setText(mHistoryList.get(position).mText);
				sendSearchData();
			}
		});
		setViewData();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setViewData() {
		super.setViewData();
		if (sRInfos != null) {
			for (int i = 0; i < sRInfos.size(); i++) {
				TextView textView = new TextView(this);
				FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
						FlowLayout.LayoutParams.WRAP_CONTENT,
						FlowLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
				params.topMargin = 10;
				params.leftMargin = 5;
				textView.setPadding(14, 0, 14, 0);
				textView.setTextColor(getResources().getColor(R.color.colorWhite));
				textView.setBackground(getResources().getDrawable(
						R.drawable.bg_txt_suggest));
				textView.setText(sRInfos.get(i).getTxt());
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						edtSearch.setText(((TextView) v).getText());
						sendSearchData();
					}
				});
				// Index 0 puts each chip first, so they show in reverse order: sRInfos [a, b, c]
				// appear as c, b, a.
				suggestLayout.addView(textView, 0);
			}
		}
		// The one result fragment that every later search reuses.
		resultFragment = new AppListFragment();

	}

	/**
	 * Trimmed text of the last search started by the search button, used to skip repeating it.
	 */
	private String lastSearchKey = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_search_commit:
			// Searches only if the field is non-empty and either no earlier key exists or the
			// trimmed text differs; with lastSearchKey "abc", typing "abc " trims to "abc" and is
			// skipped.
			if (StringUtil.isNotEmpty(edtSearch.getText().toString())
					&& (!StringUtil.isNotEmpty(lastSearchKey) || !lastSearchKey
							.equals(edtSearch.getText().toString().trim()))) {
				sendSearchData();
				lastSearchKey = edtSearch.getText().toString().trim();
			}
			break;
		case R.id.clear_hack:
			// Search History
			databaseHelper.removeAllFromSearchHistory();
			loadHistoryData();
			break;
		}
	}

	public void sendSearchData() {
		// 将搜索后的记录保存到本地
		SearchHistory history = new SearchHistory();
		// The history stores the text untrimmed, as typed.
		history.mText = edtSearch.getText().toString();
		databaseHelper.addToSearchHistory(history);
		// 动态将搜索到的结果填充到布局中
		fragmentManager = getSupportFragmentManager();
		// Hides the suggestion and history area so the results take its place.
		contentLayout.setVisibility(View.GONE);
		transaction = fragmentManager.beginTransaction();
		try {
			Bundle bundle = new Bundle();
			bundle.putString(
					MarketConstant.INTENT_URL,
					"http://app.market.example/app/app.jsp?aId=page1&type=search&param1=1&param2="
							+ URLEncoder.encode(edtSearch.getText().toString(),
									"UTF-8"));
			// The first search adds the fragment with its arguments and runs the transaction at
			// once, so isAdded is true afterwards; later searches only call setUrl. The encode
			// call names UTF-8, which every Java platform supports, so the catch is there only
			// because the exception is checked.
			if (!resultFragment.isAdded()) {
				resultFragment.setArguments(bundle);
				transaction.add(R.id.layout_search_result, resultFragment)
						.commit();
				fragmentManager.executePendingTransactions();
			} else {
				resultFragment.setUrl("http://app.market.example/app/app.jsp?aId=page1&type=search&param1=1&param2="
						+ URLEncoder.encode(edtSearch.getText().toString(),
								"UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Hides the soft keyboard after each search.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
	}

	/**
	 * Load the search history list
	 */
	public void loadHistoryData() {
		AsyncTask<Void, Void, ArrayList<SearchHistory>> loadTask = new AsyncTask<Void, Void, ArrayList<SearchHistory>>() {
			@Override
			protected ArrayList<SearchHistory> doInBackground(Void... params) {
				// Runs on a worker thread and asks the database for the history list with a limit
				// argument of 10.
				return databaseHelper.getSearchHistoryList(10);
			}

			@Override
			protected void onPostExecute(ArrayList<SearchHistory> result) {
				// Runs on the main thread; the list is refilled in place because the history click
				// listener reads it by position.
				synchronized (mHistoryList) {
					mHistoryList.clear();
					if (result != null) {
						mHistoryList.addAll(result);
					}
				}
				if (mHistoryList.isEmpty()) {
					clearTv.setVisibility(View.GONE);
					searchHistoryLabel.setVisibility(View.GONE);
				} else {
					searchHistoryLabel.setVisibility(View.VISIBLE);
					clearTv.setVisibility(View.VISIBLE);
				}
				// Builds a new adapter over the same list on every load.
				adapter = new SearchHistoryAdapter(mHistoryList,
						SearchActivity.this);
				searchHistoryLv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
		loadTask.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
