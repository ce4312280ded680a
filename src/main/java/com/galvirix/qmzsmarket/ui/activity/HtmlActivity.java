/*
 * Shows a web page in a ProgressWebView beneath an opaque title bar. onCreate reads the url and
 * title extras, then setView finds the views and setViewData sets the title and loads the page.
 */
package com.galvirix.qmzsmarket.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.Utils.StringUtil;
import com.galvirix.qmzsmarket.weight.ProgressWebView;

/**
 * 自定义 Html页面
 *
 */
public class HtmlActivity extends SwipeBaseActivity {

    private ProgressWebView progressWebView;
    private ImageView imgBack;
    private TextView titleTv;
    /**
     * Stays empty when the intent has no url extra, and that empty string is still passed to
     * loadUrl.
     */
    private String url = "";
    private String title ;
    private LinearLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);

        setImmerseLayout(findViewById(R.id.layout_search_title));
        if (StringUtil.isNotEmpty(getIntent().getStringExtra("url"))) {
            url = getIntent().getStringExtra("url");
        }

        if (StringUtil.isNotEmpty(getIntent().getStringExtra("title"))) {
            title = getIntent().getStringExtra("title");
        }
        setView();
        setViewData();
    }

    @Override
    public void setView() {
        super.setView();
        layout = (LinearLayout) findViewById(R.id.layout_search_title);
        // The title bar background is made fully opaque here, unlike the detail screen, where it
        // starts transparent.
        layout.getBackground().setAlpha(255);
        progressWebView = (ProgressWebView) findViewById(R.id.wb);
        titleTv = (TextView) findViewById(R.id.tv_title);
        imgBack = (ImageView) findViewById(R.id.img_back);
         imgBack.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });
    }

    @Override
    public void setViewData() {
        super.setViewData();
        // A missing or empty title extra leaves title null, so the default heading 资讯 is shown.
        if (StringUtil.isNotEmpty(title)){
            titleTv.setText(title);
        }else{
            titleTv.setText("资讯");
        }

        progressWebView.loadUrl(url);
    }
}
