/*
 * Opens a component page in StandardComponentActivity and drives the download buttons of two games
 * through download, install, launch, pause, resume and retry. Files are checked under FileHelper's
 * default path. There the finished apk is named after the package, and the partial file adds .tmp.
 * The test server from TestSupport records each apk request's Range header in apkRanges, which
 * shows the offset a resumed download starts from.
 */
package com.galvirix.qmzsmarket.business;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;
import com.galvirix.qmzsmarket.ui.activity.StandardComponentActivity;
import com.galvirix.qmzsmarket.weight.ProgressButton;
import com.galvirix.server.MarketServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DownloadFlowTest {
    static final String TOWER = "com.galvirix.games.towerdefense";
    static final String RACING = "com.galvirix.games.racing";
    private Application app;

    @Before
    public void setUp() {
        TestSupport.startDevice();
        app = RuntimeEnvironment.getApplication();
    }

    private static ListView openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardComponentActivity.class)
                .putExtra("intentURL", "http://app.market.example/app/page/page1_detail.appdata");
        StandardComponentActivity activity = Robolectric.buildActivity(StandardComponentActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_applist);
        // The adapter and rows are filled only after the page data arrives, so both names are
        // polled for.
        waitUntil(() -> list.getAdapter() != null && text(list, "星际塔防") != null && text(list, "极速赛车") != null);
        return list;
    }

    private static ProgressButton button(ListView list, String name) {
        // The name's text view sits two levels below the row view that also holds the download
        // button.
        View row = (View) text(list, name).getParent().getParent();
        return (ProgressButton) row.findViewById(R.id.btn_one_gameintro_dl);
    }

    private Intent awaitStarted() {
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void downloadInstallAndLaunchFromARow() throws Exception {
        ListView list = openPage();
        ProgressButton button = button(list, "星际塔防");
        assertEquals("下载", button.getText());
        // A cut file left where the apk goes is downloaded again.
        File apk = new File(FileHelper.getFileDefaultPath(), TOWER + ".apk");
        apk.getParentFile().mkdirs();
        // Leaves an empty file at the final apk path. The click must still download and end with
        // the install intent for that path.
        new FileOutputStream(apk).close();
        button.performClick();
        Intent install = awaitStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // Marking the package installed turns the button into launch. The button is looked up
        // again, since rows may be rebuilt.
        TestSupport.install(TOWER, true);
        waitUntil(() -> "启动".equals(button(list, "星际塔防").getText()));
        button(list, "星际塔防").performClick();
        assertEquals(TOWER, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void pauseContinueAndRetryResumeTheDownload() throws Exception {
        MarketServer server = TestSupport.server();
        ListView list = openPage();
        ProgressButton button = button(list, "极速赛车");
        button.performClick();
        // Waits until bytes have arrived and the button carries tag 4102.
        waitUntil(() -> button.getProgress() > 0 && Integer.valueOf(4102).equals(button.getTag()));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("极速赛车", shadowOf(shown).getContentTitle());

        button.performClick();
        waitUntil(() -> "继续".equals(button.getText()));
        File partial = new File(FileHelper.getFileDefaultPath(), RACING + ".apk.tmp");
        // Size at pause. Resuming must ask for the rest from this offset: for example, 52000 bytes
        // on disk gives the header bytes=52000-.
        long paused = partial.length();
        assertTrue(paused > 0);

        button.performClick();
        waitUntil(() -> partial.length() > paused);
        assertEquals("bytes=" + paused + "-", server.apkRanges.get(server.apkRanges.size() - 1));
        // Dropping the connections mid-transfer turns the button to retry. The size read then is
        // where the retry resumes.
        server.dropConnections();
        waitUntil(() -> "重试".equals(button.getText()));
        long broken = partial.length();

        button.performClick();
        Intent install = awaitStarted();
        assertEquals("bytes=" + broken + "-", server.apkRanges.get(server.apkRanges.size() - 1));
        // The install intent points at the final .apk, not at the .tmp file.
        assertEquals(Uri.fromFile(new File(FileHelper.getFileDefaultPath(), RACING + ".apk")), install.getData());
    }
}
