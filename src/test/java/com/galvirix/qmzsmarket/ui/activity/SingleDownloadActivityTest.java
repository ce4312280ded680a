/*
 * Opens SingleDownloadActivity from a view intent whose link carries an app id and follows it
 * through to the installer. The test expects the app's name and install count on screen, then the
 * activity to finish after starting an installer intent. That intent's data must be the APK file,
 * named after the package, under FileHelper's default path, and its type the APK MIME type.
 */
package com.galvirix.qmzsmarket.ui.activity;

import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SingleDownloadActivityTest {

    @Test
    public void linkDownloadsTheAppAndHandsItToTheInstaller() {
        TestSupport.startDevice();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.market.example/download?appid=202"));
        SingleDownloadActivity activity = Robolectric.buildActivity(SingleDownloadActivity.class, link).setup().get();
        waitUntil(() -> "随手记账".equals(((TextView) activity.findViewById(R.id.qm_tv_download_name)).getText().toString()));
        assertEquals("47000次安装", ((TextView) activity.findViewById(R.id.qm_tv_download_times)).getText().toString());
        waitUntil(activity::isFinishing);
        // getNextStartedActivity returns the earliest intent started on the application that has
        // not yet been read.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(FileHelper.getFileDefaultPath(), "com.galvirix.apps.ledger.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
