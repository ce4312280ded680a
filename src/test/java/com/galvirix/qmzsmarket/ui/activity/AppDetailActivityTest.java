/*
 * Opens AppDetailActivity against the stub market server with an app id and the installnow flag.
 * It checks the fetched details, the title bar, the 200dp header, the description and background
 * image, and that installnow downloads the apk into the default folder. An unknown id 999 shows
 * the error panel with its retry button.
 */
package com.galvirix.qmzsmarket.ui.activity;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;
import com.galvirix.server.MarketServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AppDetailActivityTest {

    private MarketServer server;

    @Before
    public void setUp() {
        // The server is kept so that the test can check which requests the activity made.
        server = TestSupport.startDevice();
    }

    /**
     * "appId" picks the app and "installnow" asks the activity to start the download as soon as
     * the details arrive.
     */
    private static AppDetailActivity open(String appId, boolean installNow) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("appId", appId).putExtra("installnow", installNow);
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAppAndInstallNowDownloadsIt() {
        AppDetailActivity activity = open("104", true);
        waitUntil(() -> text(activity.getWindow().getDecorView(), "武侠传奇") != null);
        // The details come over TLS from the app.jsp path, which the server records.
        assertTrue(server.tlsRequests.contains("app.appstore.example/app/app.jsp"));
        assertNotNull(text(activity.getWindow().getDecorView(), "下载：33000"));
        assertNotNull(text(activity.getWindow().getDecorView(), "更新时间：2016-06-08"));
        // The title bar holds the name for when the 200dp header scrolls away.
        TextView bar = (TextView) activity.findViewById(R.id.layout_detail_title).findViewById(R.id.txt_title);
        assertEquals("武侠传奇", bar.getText().toString());
        // 200dp in pixels is 200 times the density, for example 400 px at density 2.0; one pixel
        // of tolerance allows for rounding.
        assertEquals(200 * activity.getResources().getDisplayMetrics().density,
                ((View) activity.findViewById(R.id.img_head_bg).getParent()).getHeight(), 1);
        waitUntil(() -> text(activity.getWindow().getDecorView(), "拜师学艺，闯荡江湖的角色扮演游戏。") != null);
        ImageView background = (ImageView) activity.findViewById(R.id.img_head_bg);
        waitUntil(() -> background.getDrawable() != null);
        // installnow puts the apk, named after the package, into the default download folder.
        waitUntil(new File(FileHelper.getFileDefaultPath(), "com.galvirix.games.wuxia.apk")::exists);
    }

    @Test
    public void unknownAppShowsTheErrorPanel() {
        AppDetailActivity activity = open("999", false);
        // The server has no app 999, so the activity shows the error panel and its retry button.
        waitUntil(() -> activity.findViewById(R.id.error_retry_btn) != null);
    }
}
