/*
 * Shows a titled list screen whose content is one AppListFragment. setView, called from onCreate,
 * binds the back button and the title bar and then calls setViewData, which reads the URL and
 * title extras from the launching intent. On the first call setViewData adds the fragment with
 * type 4 and that URL; on any later call it only passes the URL to the existing fragment.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.constants.MarketConstant;
import com.galvirix.qmzsmarket.ui.Fragment.AppListFragment;

public class StandardComponentActivity extends SwipeBaseActivity{
	
	private FragmentManager fragmentManager;
	private Fragment currentFragment;
	private FragmentTransaction transaction;
	private AppListFragment appListFragment = null;
	private LinearLayout titleLayout;
	private ImageView backImg;
	private TextView title;
	private String titleStr;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// As in MainActivity, no fragment of an earlier instance is restored, so setViewData adds
		// the one list fragment.
		super.onCreate(null);
		setContentView(R.layout.activity_standcpt);
		setView();
		setImmerseLayout(findViewById(R.id.layout_title));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (titleLayout != null) {
			// Forces the title bar fully opaque each time the screen returns to the foreground.
			titleLayout.getBackground().setAlpha(255);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the base class sees the new intent; getIntent still returns the launching one,
		// because setIntent is not called.
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
	    // Drops the references to the fragment manager, transaction and fragment when the activity
	    // is destroyed.
	    transaction=null;
	    appListFragment=null;
	    fragmentManager=null;
		super.onDestroy();
	}

	public void setView() {
		super.setView();
		backImg = (ImageView) findViewById(R.id.img_back);
		title = (TextView)findViewById(R.id.txt_title);
		titleLayout = (LinearLayout)findViewById(R.id.layout_title);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StandardComponentActivity.this.finish();
			}
		});
		titleLayout.getBackground().setAlpha(255);
		setViewData();
	}

	public void setViewData() {
		super.setViewData();
		fragmentManager = getSupportFragmentManager();
		// The transaction is committed only when the fragment is first created.
		transaction = fragmentManager.beginTransaction();
		url = getIntent().getStringExtra(MarketConstant.INTENT_URL);
		titleStr = getIntent().getStringExtra(MarketConstant.INTENT_TITLE);
		// Without a title extra, the layout's own title text is left as it is.
		if (titleStr != null) {
			title.setText(titleStr);
		}
		if (appListFragment == null) {
			appListFragment = new AppListFragment();
			Bundle bundle = new Bundle();
			// The fragment receives type 4 and the URL as arguments, so it can read them whenever
			// it is created.
			bundle.putInt("type", 4);
			bundle.putString(MarketConstant.INTENT_URL, url);
			appListFragment.setArguments(bundle);
			transaction.add(R.id.layout_content, appListFragment).commit();
		}else{
			// On a later call the existing fragment gets the URL directly rather than being added
			// again.
			appListFragment.setUrl(url);
		}
	}

}
