/*
 * Tests the downloads list in MainActivity's personal tab, opened by a notification start. The
 * list shows one row per tracked package. A download started from an app page is added at the top,
 * the row's uninstall button drops that download along with its PackageInfos row, and uninstalling
 * the installed package empties the list. The fixed screen size gives the list room to lay out its
 * rows, which the names helper reads.
 */
package com.galvirix.qmzsmarket.ui.Fragment;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.provider.PackageInfos;
import com.galvirix.qmzsmarket.provider.PackageState;
import com.galvirix.qmzsmarket.ui.activity.MainActivity;
import com.galvirix.qmzsmarket.ui.activity.StandardComponentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DownloadFragmentTest {
    static final String TOWER = "com.galvirix.games.towerdefense";

    /**
     * Joins the names of the list's child views, which are only the rows laid out on screen,
     * separated by spaces and trimmed at the end.
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listsDownloadsAndDropsCancelledAndRemovedOnes() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startDevice();
        // A row marked INSTALLED whose package is then installed on the device, so the list starts
        // with it.
        PackageInfos installed = PackageInfos.createNew(app.getContentResolver(), "101", TOWER, "星际塔防");
        installed.setState(PackageState.INSTALLED);
        installed.commitChange(app.getContentResolver());
        TestSupport.install(TOWER, true);

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The notification marker makes MainActivity open the personal tab on its downloads page.
        Intent fromNotification = new Intent(app, MainActivity.class)
                .putExtra(DownLoadService.START_FROM, DownLoadService.START_FROM_NOTIFYCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
        // The switch to the downloads page is delayed, so the looper is run 600 ms ahead.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ListView list = findDownloads(main);
        waitUntil(() -> "星际塔防".equals(names(list)));

        // An app page whose rows come from the stub server's page1_detail data.
        Intent page = new Intent(app, StandardComponentActivity.class)
                .putExtra("intentURL", "http://app.market.example/app/page/page1_detail.appdata");
        StandardComponentActivity pageActivity = Robolectric.buildActivity(StandardComponentActivity.class, page).setup().get();
        ListView rows = (ListView) pageActivity.findViewById(R.id.lv_applist);
        waitUntil(() -> text(rows, "极速赛车") != null);
        ((View) text(rows, "极速赛车").getParent().getParent()).findViewById(R.id.btn_one_gameintro_dl).performClick();
        // The new download is listed before the installed game.
        waitUntil(() -> "极速赛车 星际塔防".equals(names(list)));

        // Child 0 is the racing download; its uninstall button drops it, and no PackageInfos row
        // remains for its package.
        list.getChildAt(0).findViewById(R.id.app_uninstall).performClick();
        waitUntil(() -> "星际塔防".equals(names(list)));
        assertNull(PackageInfos.getPackageInfo(app.getContentResolver(), "com.galvirix.games.racing"));

        TestSupport.install(TOWER, false);
        // Uninstalling the last package leaves the list empty.
        waitUntil(() -> list.getChildCount() == 0);
    }

    /**
     * Walks the decor view for the ListView backed by InstalledAppAdapter, which is the downloads
     * list; returns null if there is none.
     */
    private static ListView findDownloads(MainActivity main) {
        for (ListView list : TestSupport.findAll(main.getWindow().getDecorView(), ListView.class, new java.util.ArrayList<ListView>())) {
            if (list.getAdapter() instanceof com.galvirix.qmzsmarket.ui.adapter.InstalledAppAdapter) {
                return list;
            }
        }
        return null;
    }
}
