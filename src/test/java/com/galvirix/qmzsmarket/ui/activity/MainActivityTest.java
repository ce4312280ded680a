/*
 * Tests MainActivity: the home tab's labelled pages and their reloading, the permission screen,
 * bottom tab switching with its analytics events, the search bar's buttons, exit on a second back,
 * and starts from a notification or the shortcut. The start helper grants the four permissions
 * before building the activity so it skips the permission screen, and shown picks the visible
 * fragment of a given type.
 */
package com.galvirix.qmzsmarket.ui.activity;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.qrcode.CaptureActivirty.CaptureActivity;
import com.galvirix.qmzsmarket.shortcut.ShortcutUtils;
import com.galvirix.qmzsmarket.ui.Fragment.NewGameFragment;
import com.galvirix.qmzsmarket.ui.Fragment.PersonalFragment;
import com.galvirix.qmzsmarket.ui.Fragment.RankGameFragment;
import com.galvirix.qmzsmarket.ui.Fragment.SearchFragment;
import com.galvirix.server.MarketServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The order matters: the permission test's result arrays line up with it, so index 0 is
     * READ_PHONE_STATE.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private Application app;
    private MarketServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = TestSupport.startDevice();
    }

    private MainActivity start(Intent intent) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Bottom tabs are fragments shown and hidden in one manager, so the first attached fragment of
     * the type that is not hidden counts as shown; null if none.
     */
    private static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The titles of the tabs in the search bar of a tab page. */
    private static String tabs(View page) {
        // The first child of sliding_tabs is the strip that holds one TextView per tab.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.sliding_tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(((TextView) strip.getChildAt(i)).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    /**
     * The labels arrive asynchronously, so the test waits for the pager's adapter before reading
     * the titles.
     */
    private static void awaitTabs(final View page, String titles) {
        waitUntil(() -> ((ViewPager) page.findViewById(R.id.vp_applist)).getAdapter() != null);
        assertEquals(titles, tabs(page));
    }

    @Test
    public void homeTabListsEachLabelledPage() throws Exception {
        MainActivity activity = start(null);
        SearchFragment home = shown(activity, SearchFragment.class);
        final View page = home.getView();
        awaitTabs(page, "推荐 新游 排行");
        waitUntil(() -> text(page, "热门推荐") != null);
        ((ViewGroup) ((ViewGroup) page.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) page.findViewById(R.id.vp_applist)).getCurrentItem());
        waitUntil(() -> text(page, "下载排行") != null);

        // Back and forth through the labels: the first page comes back with its rows once.
        ViewGroup strip = (ViewGroup) ((ViewGroup) page.findViewById(R.id.sliding_tabs)).getChildAt(0);
        ViewPager labels = (ViewPager) page.findViewById(R.id.vp_applist);
        // Going 1, 2, then back to 0 takes page 0 far enough away to be released and rebuilt.
        for (int tab : new int[] {1, 2, 0}) {
            strip.getChildAt(tab).performClick();
            // The frames that end the pager's scroll, which then lets the far pages go.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            labels.computeScroll();
            labels.computeScroll();
            ShadowLooper.idleMainLooper();
        }
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the rebuilt first page.
        final Fragment first = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_applist + ":0");
        waitUntil(() -> text(first.getView(), "热门推荐") != null);
        // Waits a little longer and idles so a second load, if any, would have landed; the test
        // expects 8 rows, not a doubled list.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(8, ((ListView) first.getView().findViewById(R.id.lv_applist)).getAdapter().getCount());

        // A page without labels shows the page1_detail list as the only page.
        ShadowPausedAsyncTask.overrideExecutor(request -> { });
        SearchFragment bare = new SearchFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.layout_content, bare).commit();
        ShadowLooper.idleMainLooper();
        // Restores the thread pool so later background work runs again.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A response with an empty groups array has no labels.
        bare.onSuccess(new JSONObject("{\"content\":{\"groups\":[]}}"));
        ViewPager pager = (ViewPager) bare.getView().findViewById(R.id.vp_applist);
        assertEquals(1, pager.getAdapter().getCount());
        waitUntil(() -> text(bare.getView(), "热门推荐") != null);
    }

    @Test
    public void permissionScreenGrantsOrClosesTheApp() {
        // Built without granted permissions, MainActivity asks for them by starting
        // PermissionsActivity for a result.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // All four permissions granted closes the permission screen.
        screen.onRequestPermissionsResult(0, PERMISSIONS, granted);
        assertTrue(screen.isFinishing());
        // Robolectric does not pass results between activities, so the screen's result code is
        // handed to MainActivity by hand.
        shadowOf(activity).receiveResult(ask, shadowOf(screen).getResultCode(), null);
        assertTrue(PluginHelper.getPermission());
        assertFalse(activity.isFinishing());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent askAgain = shadowOf(second).getNextStartedActivityForResult().intent;
        PermissionsActivity refused = Robolectric.buildActivity(PermissionsActivity.class, askAgain).setup().get();
        // Denying the first permission brings up a dialog on the permission screen.
        refused.onRequestPermissionsResult(0, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, 0, 0, 0});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button gives up, and the screen's result then makes MainActivity finish.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(second).receiveResult(askAgain, shadowOf(refused).getResultCode(), null);
        assertTrue(second.isFinishing());
    }

    @Test
    public void tabsSwitchAndPostTheirEvents() {
        MainActivity activity = start(null);
        // The count before the clicks is the baseline, since opening the activity may already post
        // events.
        int events = server.analytics.size();
        activity.findViewById(R.id.hometab_newgame).performClick();
        ShadowLooper.idleMainLooper();
        awaitTabs(shown(activity, NewGameFragment.class).getView(), "最新 精选");
        activity.findViewById(R.id.hometab_rank).performClick();
        ShadowLooper.idleMainLooper();
        awaitTabs(shown(activity, RankGameFragment.class).getView(), "总榜 新游榜");
        activity.findViewById(R.id.hometab_game).performClick();
        ShadowLooper.idleMainLooper();
        View personal = shown(activity, PersonalFragment.class).getView();
        ViewPager pages = (ViewPager) personal.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        personal.findViewById(R.id.detail_tab3).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertNotNull(personal.findViewById(R.id.tb_clear_cache));
        activity.findViewById(R.id.hometab_search).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shown(activity, SearchFragment.class));
        // Four tab clicks should add at least four events.
        waitUntil(() -> server.analytics.size() >= events + 4);
        assertTrue(server.analytics.contains("actionid=open_tab&target=新游:tab2"));
        assertTrue(server.analytics.contains("actionid=open_tab&target=找游戏:tab1"));
    }

    @Test
    public void searchBarOpensSearchAndScanner() {
        MainActivity activity = start(null);
        View page = shown(activity, SearchFragment.class).getView();
        awaitTabs(page, "推荐 新游 排行");
        page.findViewById(R.id.edt_search).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the four search entries the home page loaded.
        assertEquals(4, ((List<?>) search.getSerializableExtra("srInfos")).size());
        // The button at the right of the search bar opens the scanner.
        page.findViewById(R.id.image_right).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceClosesTheApp() {
        MainActivity activity = start(null);
        activity.onBackPressed();
        // The first back only shows the toast; the second one closes the activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationAndShortcutStarts() {
        Intent fromNotification = new Intent(app, MainActivity.class)
                .putExtra(DownLoadService.START_FROM, DownLoadService.START_FROM_NOTIFYCATION);
        MainActivity activity = start(fromNotification);
        // The move to the personal tab is delayed, so the looper is run 600 ms ahead.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        View personal = shown(activity, PersonalFragment.class).getView();
        // Item 1 of the personal pager is the downloads page.
        assertEquals(1, ((ViewPager) personal.findViewById(R.id.view_pager)).getCurrentItem());

        activity.findViewById(R.id.hometab_search).performClick();
        ShadowLooper.idleMainLooper();
        // The same notification arriving while another tab is shown brings the personal tab back.
        activity.onNewIntent(fromNotification);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNotNull(shown(activity, PersonalFragment.class));

        MainActivity fromShortcut = start(new Intent(app, MainActivity.class)
                .putExtra(ShortcutUtils.START_FROM, ShortcutUtils.START_FROM_SHORTCUT));
        assertEquals(MyLocalGamesActivity.class.getName(),
                shadowOf(fromShortcut).getNextStartedActivity().getComponent().getClassName());
        // A shortcut start forwards to the games grid and closes MainActivity.
        assertTrue(fromShortcut.isFinishing());
    }
}
