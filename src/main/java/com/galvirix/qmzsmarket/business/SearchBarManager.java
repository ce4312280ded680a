/*
 * Binds the top search bar views found inside a given root view and turns taps on them into
 * activity launches. The constructor calls initView, which looks up the title container, QR-code
 * image, search field and tab strip, and registers this object as the click listener on the image
 * and the field. Tapping the field opens SearchActivity with the current recommendation list as
 * the "srInfos" extra. Tapping the image opens CaptureActivity. Other methods set the title
 * background alpha and configure or show the tab strip.
 */
package com.galvirix.qmzsmarket.business;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.encrypt.info_static.SearchRecommendInfo;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.qrcode.CaptureActivirty.CaptureActivity;
import com.galvirix.qmzsmarket.ui.activity.SearchActivity;
import com.galvirix.qmzsmarket.weight.Tab.NiceTabLayout;

import java.io.Serializable;
import java.util.List;

public class SearchBarManager implements View.OnClickListener {

    private ImageView imgQrcode;

    /**
     * Stays null until setmSRInfos is called, and whatever it holds at tap time is what search
     * receives. The list must be a Serializable implementation such as ArrayList, or the cast in
     * onClick throws ClassCastException.
     */
    private List<SearchRecommendInfo> mSRInfos = null;

    private EditText edtSearch;

    private NiceTabLayout niceTabLayout;

    private LinearLayout topTitle;

    public SearchBarManager(View view) {
        initView(view);
    }

    /**
     * All four ids must exist under view. A missing image or search field leaves a null reference,
     * and the listener registration then throws NullPointerException.
     */
    public void initView(View view) {
        topTitle = (LinearLayout) view.findViewById(R.id.toprela);

        imgQrcode = (ImageView) view.findViewById(R.id.image_right);

        edtSearch = (EditText) view.findViewById(R.id.edt_search);

        niceTabLayout = (NiceTabLayout) view.findViewById(R.id.sliding_tabs);

        imgQrcode.setOnClickListener(this);
        edtSearch.setOnClickListener(this);
    }

    /**
     * mutate() keeps the alpha change from spreading to other views that share the same drawable
     * state. nAlpha follows Drawable's 0–255 range, so 128 makes the background roughly half
     * transparent.
     */
    public void setTitleAlpha(int nAlpha) {
        topTitle.getBackground().mutate().setAlpha(nAlpha);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.edt_search: {

                Intent searchIntent = new Intent(PluginHelper.getContext(),
                        SearchActivity.class);
                searchIntent.putExtra("srInfos", (Serializable) mSRInfos);
                // Starting an activity from a context that is not an Activity requires this flag.
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PluginHelper.getContext().startActivity(searchIntent);
            }
                break;

            case R.id.image_right: {

                Intent intent = new Intent(PluginHelper.getContext(),
                        CaptureActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PluginHelper.getContext().startActivity(intent);
            }
                break;

            default:
                break;
        }
    }

    public List<SearchRecommendInfo> getmSRInfos() {
        return mSRInfos;
    }

    public void setmSRInfos(List<SearchRecommendInfo> mSRInfos) {
        this.mSRInfos = mSRInfos;
    }

    public NiceTabLayout getNiceTabLayout() {
        return niceTabLayout;
    }

    /**
     * isShow goes straight to setVisibility, so it must be a View constant. View.VISIBLE is 0 and
     * View.GONE is 8, so passing 1 to mean "show" would not make the strip visible.
     */
    public void showCateGory(int isShow) {
        niceTabLayout.setVisibility(isShow);
    }

    /**
     * Applies every option on each call and always forces the DEFAULT_SELECTED blend mode,
     * whatever was set before.
     */
    public void setCateGoryTabParam(ViewPager viewPager, NiceTabLayout.TabMode tabmode,
                                    boolean isShowUnderline,
                                    boolean isShowDivider,
                                    boolean isDistributeEvenly) {
        niceTabLayout.setViewPager(viewPager);

        niceTabLayout.setTabMode(tabmode);

        niceTabLayout.setShowUnderline(isShowUnderline);

        niceTabLayout.setShowDivider(isShowDivider);

        niceTabLayout.setDistributeEvenly(isDistributeEvenly);

        niceTabLayout.setTabColorBlendMode(NiceTabLayout.TabColorBlendMode.DEFAULT_SELECTED);
    }

}
