/*
 * Builds the personal page: a header with the user's avatar and name above a three-tab pager for
 * installed apps, downloads and settings. setupViews asks the LoginApi singleton whether a user is
 * logged in. That decides whether the logout button shows and whether the name is restored from
 * preferences. onClick runs login and logout through the same singleton and updates the header,
 * the logout button and the stored name. ShowDownloadManger lets other code jump to the downloads
 * tab once the views exist.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.PreferenceManager;
import com.galvirix.qmzsmarket.Utils.ToastUtil;
import com.galvirix.qmzsmarket.account.LoginApi;
import com.galvirix.qmzsmarket.encrypt.IResponse;
import com.galvirix.qmzsmarket.encrypt.QMCode;
import com.galvirix.qmzsmarket.encrypt.info.UserInfo;
import com.galvirix.qmzsmarket.ui.adapter.BaseFragmentPagerAdapter;
import com.galvirix.qmzsmarket.weight.DetailPagerTitleStrip;

import java.util.ArrayList;
import java.util.List;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    private View m_RootView;
    private LinearLayout titleLayout;
    private ImageView userHead;
    private TextView userName;
    private DetailPagerTitleStrip pagerTitle;
    /**
     * setupViews passes this on only if it is non-null at that moment, so it must be set before
     * onCreateView to reach the installed-apps page.
     */
    private Handler handler;
    private ViewPager viewPager;
    private List<Fragment> fragmentList = new ArrayList<>();
    private Button btnLoginOut;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_RootView = inflater.inflate(R.layout.fragment_personal, null);
        setupViews(inflater, m_RootView);
        setImmerseLayout(m_RootView.findViewById(R.id.head_layout));
        return m_RootView;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void ShowDownloadManger(){
        // Does nothing before onCreateView has run, because viewPager is still null then.
        if(viewPager!=null)
            viewPager.setCurrentItem(1);
    }

    @Override
    public void onResume() {
        // The header background is reset to head_bg at full alpha on every resume, before
        // super.onResume runs.
        titleLayout = (LinearLayout) m_RootView.findViewById(R.id.head_layout);
        titleLayout.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.head_bg));
        titleLayout.getBackground().setAlpha(255);
        super.onResume();
    }

    @Override
    protected void setupViews(LayoutInflater inflater, View rootView) {
        super.setupViews(inflater, rootView);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.head_layout);
        titleLayout.getBackground().setAlpha(255);
        userHead = (ImageView) rootView.findViewById(R.id.img_head);
        userName = (TextView) rootView.findViewById(R.id.user_name);
        userName.setOnClickListener(this);
        userHead.setOnClickListener(this);

        InstalledAppListFragment appListFragment = new InstalledAppListFragment();
        if (handler != null)
            appListFragment.setHandler(handler);
        btnLoginOut = (Button) rootView.findViewById(R.id.btn_login_out);
        btnLoginOut.setOnClickListener(this);
        if (LoginApi.getInstance().isLogin()) {//判断是否登录
            btnLoginOut.setVisibility(View.VISIBLE);
            // The shown name comes from the "userName" preference that a successful login writes.
            // If nothing was saved, it falls back to an empty string.
            userName.setText(PreferenceManager.getInstance(getContext()).getSharedString("userName", ""));
        } else
            btnLoginOut.setVisibility(View.GONE);
        // This order fixes the tab positions: 0 installed, 1 downloads (used by
        // ShowDownloadManger), 2 settings.
        // A view made again starts from no pages.
        fragmentList.clear();
        fragmentList.add(appListFragment);
        fragmentList.add(new DownloadFragment());
        fragmentList.add(new SettingFragment());
        pagerTitle = (DetailPagerTitleStrip) rootView.findViewById(R.id.pager_title);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // Three tab views are passed to match the three pages added above, so pages and tab views
        // must change together.
        pagerTitle.setTitles(fragmentList.size(),
                viewPager,
                (TextView) rootView.findViewById(R.id.detail_tab1),
                (TextView) rootView.findViewById(R.id.detail_tab2),
                (TextView) rootView.findViewById(R.id.detail_tab3));
        // The child fragment manager ties the three pages to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), fragmentList));


    }

    private static class PagerAdapter extends BaseFragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm, fragmentList);
        }

        /**
         * The base adapter's destroyItem is never called, so pages the pager moves away from are
         * kept.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The avatar and the name share one action. While logged out, a tap on either starts a
            // login; while logged in, it does nothing.
            case R.id.img_head:
            case R.id.user_name:
                if (!LoginApi.getInstance().isLogin()) {//判断是否登录
                    // init runs with the current context before every login or logout call on the
                    // singleton.
                    LoginApi.getInstance().init(getContext());
                    LoginApi.getInstance().login(new IResponse<UserInfo>() {
                        @Override
                        public void onResponse(int code, String msg, UserInfo data) {
                            // Every result code is printed, whatever its value.
                            System.out.println("msg:" + msg);
                            switch (code) {
                                // Only a successful login changes the UI, and other codes are
                                // just printed. With null data the logout button still shows, but
                                // the name is not updated or saved.
                                case QMCode.CODE_LOGIN_SUCCESS:
                                    btnLoginOut.setVisibility(View.VISIBLE);
                                    if (data != null) {
                                        System.out.println("qmId:" + data.getQmId() + "\n" +
                                                "sId:" + data.getsId() + "\n" +
                                                "accountId:" + data.getAccountId() + "\n" +
                                                "nickName:" + data.getNickName());
                                        userName.setText(data.getNickName());
                                        // Saving under "userName" lets setupViews show the name
                                        // again when the view is rebuilt.
                                        PreferenceManager.getInstance(getContext()).putSharedString("userName", data.getNickName());
                                    }
                                    break;
                            }
                        }
                    });
                }
                break;

            case R.id.btn_login_out:
                // Logout runs only while a user is logged in. logout returns its code directly, so
                // the screen updates within the same click. The saved "userName" preference is not
                // cleared, but setupViews reads it only while logged in, so it is not shown after
                // logout.
                if (LoginApi.getInstance().isLogin()) {//判断是否登录
                    LoginApi.getInstance().init(getContext());
                    // Success restores the default header label and hides logout. Failure shows a
                    // toast. Any other code leaves the screen unchanged.
                    int logoutResultCode = LoginApi.getInstance().logout(getContext());
                    switch (logoutResultCode) {
                        case QMCode.CODE_LOGOUT_SUCCESS:
                            userName.setText("登录全民助手账号");
                            btnLoginOut.setVisibility(View.GONE);
                            break;

                        case QMCode.CODE_LOGOUT_FAILED:
                            ToastUtil.shortToast(getContext(), "注销失败");
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }
}
