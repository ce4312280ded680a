/*
 * Covers the local games feature. Scanning installed packages fills the game table and the app
 * table, and the games grid in MyLocalGamesActivity and in the personal tab shows the games plus
 * one extra cell that leads home. The tests also cover the single launcher shortcut broadcast with
 * its composed icon, the PC-play scan flow, settings that survive a new MainActivity, cache
 * clearing, and the key UpdateShareDatas keeps for the shortcut icon. setUp grants the four
 * runtime permissions before each test so MainActivity opens its tabs directly.
 */
package com.galvirix.qmzsmarket.shortcut;

import static com.galvirix.qmzsmarket.TestSupport.text;
import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.galvirix.qmzsmarket.R;
import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.Utils.FileUtil;
import com.galvirix.qmzsmarket.database.AppInfosDbOperate;
import com.galvirix.qmzsmarket.database.GameInfoDbOperate;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.qrcode.CaptureActivirty.CaptureActivity;
import com.galvirix.qmzsmarket.ui.Fragment.PersonalFragment;
import com.galvirix.qmzsmarket.ui.activity.MainActivity;
import com.galvirix.qmzsmarket.ui.activity.MyLocalGamesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocalGamesTest {
    /**
     * Package names of the two test games; the weather app installed with them is not a game.
     */
    static final String TOWER = "com.galvirix.games.towerdefense";
    static final String RACING = "com.galvirix.games.racing";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.startDevice();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Installs two games and one other app, then scans; the tests expect two game rows, and the
     * weather app in the app table.
     */
    private static void installGames() {
        TestSupport.install(TOWER, true);
        TestSupport.install(RACING, true);
        TestSupport.install("com.galvirix.apps.weather", true);
        TestSupport.scanInstalledApps();
    }

    /**
     * The shadow application keeps every broadcast sent during the test, so this count shows how
     * many times the shortcut was requested, not just whether it was.
     */
    private List<Intent> shortcutBroadcasts() {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private MyLocalGamesActivity openLocalGames() {
        return Robolectric.buildActivity(MyLocalGamesActivity.class).setup().get();
    }

    /**
     * The grid is looked up by id under whichever root is passed, so the same helper serves the
     * games activity and MainActivity's personal tab.
     */
    private static GridView grid(View root) {
        return (GridView) root.findViewById(R.id.games_gridview);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanStoresGamesAndAddsTheShortcutOnce() {
        MyLocalGamesActivity open = openLocalGames();
        // With no games installed the grid still holds one cell, the extra one that leads home.
        assertEquals(1, grid(open.getWindow().getDecorView()).getAdapter().getCount());
        installGames();
        assertEquals(2, GameInfoDbOperate.queryall().size());
        assertTrue(AppInfosDbOperate.queryallmap().containsKey("com.galvirix.apps.weather"));
        // Lets the work posted after the scan run on the main looper, including the grid refresh
        // and the shortcut broadcast.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Two games plus the extra cell give three cells; the weather app is not shown.
        assertEquals(3, grid(open.getWindow().getDecorView()).getAdapter().getCount());
        // The games' icons are adaptive: each shows in its card and in its cell of the shortcut icon.
        ImageView card = (ImageView) grid(open.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.game_icon);
        // Waits until the first card's icon has loaded with a positive width.
        waitUntil(() -> card.getDrawable() != null && card.getDrawable().getIntrinsicWidth() > 0);
        List<Intent> shortcuts = shortcutBroadcasts();
        assertEquals(1, shortcuts.size());
        assertEquals("我的游戏", shortcuts.get(0).getStringExtra("android.intent.extra.shortcut.NAME"));
        Bitmap icon = shortcuts.get(0).getParcelableExtra("android.intent.extra.shortcut.ICON");
        // The test expects pixel (26,26) of the composed shortcut icon to be fully opaque, that
        // is, covered by a game icon's cell.
        assertEquals(255, Color.alpha(icon.getPixel(26, 26)));
        Intent target = shortcuts.get(0).getParcelableExtra("android.intent.extra.shortcut.INTENT");
        // The shortcut's target carries the START_FROM_SHORTCUT marker, which makes MainActivity
        // forward to the games grid.
        assertEquals(ShortcutUtils.START_FROM_SHORTCUT, target.getStringExtra(ShortcutUtils.START_FROM));

        // A second scan with the same games must not broadcast again, so the count stays at one.
        TestSupport.scanInstalledApps();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, shortcutBroadcasts().size());
    }

    @Test
    public void shortcutOpensTheGamesGrid() {
        installGames();
        // Started with the shortcut marker, MainActivity forwards straight to
        // MyLocalGamesActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(ShortcutUtils.START_FROM, ShortcutUtils.START_FROM_SHORTCUT)).setup().get();
        assertEquals(MyLocalGamesActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MyLocalGamesActivity games = openLocalGames();
        GridView grid = grid(games.getWindow().getDecorView());
        assertEquals(3, grid.getAdapter().getCount());
        // Position 0 is a game cell; clicking it starts that game's package.
        grid.performItemClick(null, 0, 0);
        Intent launched = shadowOf(games).getNextStartedActivity();
        assertTrue(launched.getComponent().getPackageName().startsWith("com.galvirix.games."));
        // Position 2 is the extra cell after the two games, and it opens MainActivity.
        grid.performItemClick(null, 2, 2);
        assertEquals(MainActivity.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
        // The "may like" area fills from server data, so the test waits for an entry to appear.
        waitUntil(() -> text(games.findViewById(R.id.layout_maylike_item), "消除乐园") != null);

        // Uninstalling one game leaves one game cell plus the extra cell, and one row in the game
        // table.
        TestSupport.install(RACING, false);
        MyLocalGamesActivity after = openLocalGames();
        assertEquals(2, grid(after.getWindow().getDecorView()).getAdapter().getCount());
        assertEquals(1, GameInfoDbOperate.queryall().size());
    }

    @Test
    public void pcPlayScansWithTheGamesId() {
        installGames();
        MyLocalGamesActivity games = openLocalGames();
        Button pc = (Button) games.findViewById(R.id.pc_play_btn);
        // The button switches the grid into PC-play mode, and its label turns into the padded back
        // text.
        pc.performClick();
        assertEquals("  返回  ", pc.getText().toString());
        // In PC-play mode a game click shows the PC download card instead of launching the game.
        grid(games.getWindow().getDecorView()).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, games.findViewById(R.id.game_pc_download_card).getVisibility());
        games.findViewById(R.id.btn_scan_with_gameid).performClick();
        Intent scan = shadowOf(games).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is started for a result with the clicked game's id, 101.
        assertEquals("101", scan.getStringExtra("appid"));
        // Result code 1 is the scanner's success code, which the activity reports with a toast.
        shadowOf(games).receiveResult(scan, 1, null);
        assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the game tab, idles so the PersonalFragment is attached, selects the page in its
     * pager, then idles again so that page is laid out. Page 0 holds the games grid and page 2 the
     * settings.
     */
    private MainActivity openPersonal(int page) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.hometab_game).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalFragment) {
                ((ViewPager) f.getView().findViewById(R.id.view_pager)).setCurrentItem(page);
            }
        }
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void personalTabShowsTheGamesAndItsAddCardGoesHome() {
        // Before any install the personal grid shows only the extra cell.
        assertEquals(1, grid(openPersonal(0).getWindow().getDecorView()).getAdapter().getCount());
        installGames();
        MainActivity main = openPersonal(0);
        // The home header's see-through background is its own: the title strip stays opaque.
        assertEquals(255, main.findViewById(R.id.pager_title).getBackground().getAlpha());
        // The tab indicator lies along the strip's bottom.
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.pager_title);
        // The indicator is child 0 of the strip, and its bottom edge matches the strip's height.
        assertEquals(strip.getHeight(), strip.getChildAt(0).getBottom());
        GridView grid = grid(main.getWindow().getDecorView());
        assertEquals(3, grid.getAdapter().getCount());
        // Position 2 is the extra cell; in the personal tab it switches MainActivity to the home
        // tab.
        grid.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertTrue(((RadioButton) main.findViewById(R.id.hometab_search)).isChecked());
    }

    @Test
    public void settingsAreKeptRootStaysOffAndCacheIsCleared() throws Exception {
        MainActivity main = openPersonal(2);
        ((ToggleButton) main.findViewById(R.id.tb_auto_check_update)).performClick();
        ((ToggleButton) main.findViewById(R.id.tb_auto_sync_pc)).performClick();
        // A fresh MainActivity shows both toggles checked, so their states were persisted outside
        // the activity.
        MainActivity reopened = openPersonal(2);
        assertTrue(((ToggleButton) reopened.findViewById(R.id.tb_auto_check_update)).isChecked());
        assertTrue(((ToggleButton) reopened.findViewById(R.id.tb_auto_sync_pc)).isChecked());
        // The clear-cache toggle stays off by default.
        assertFalse(((ToggleButton) reopened.findViewById(R.id.tb_clear_cache)).isChecked());

        ToggleButton root = (ToggleButton) reopened.findViewById(R.id.tb_root_auto_install);
        // The simulated device is not rooted, so the click brings up the no-root toast and the
        // toggle goes back to unchecked.
        root.performClick();
        waitUntil(() -> "你的手机尚未获取Root权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(root.isChecked());

        // The cache folder sits on external storage; one 3000-byte file gives a known size for the
        // toast.
        File cache = new File(Environment.getExternalStorageDirectory(), "QmAppMgr/.cache");
        cache.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(cache, "image.0"));
        out.write(new byte[3000]);
        out.close();
        reopened.findViewById(R.id.clear_cache).performClick();
        // Clearing removes the cache folder itself, not only its files.
        waitUntil(() -> !cache.exists());
        // The toast reports the freed size formatted by FileUtil, so the expected text is built
        // the same way.
        waitUntil(() -> ("清理了" + FileUtil.formatFileSize(3000) + "缓存").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gameTableIsKeyedByTheInstalledPackage() {
        // The package name ends in ".pc", while the search package name is set to the installed
        // package.
        AppInfo game = new AppInfo("105", "方块农场", "", "com.galvirix.games.farm.pc", 1, null);
        game.setSearchPkgName("com.galvirix.games.farm");
        GameInfoDbOperate.insert(game);
        game.setAppName("农场");
        // Inserting the same game again updates its row instead of adding a second one, so the new
        // name is read back.
        GameInfoDbOperate.insert(game);
        assertEquals(1, GameInfoDbOperate.queryall().size());
        assertEquals("农场", GameInfoDbOperate.queryall().get(0).getAppName());
        // Deleting the game leaves the table empty.
        GameInfoDbOperate.delete(game);
        assertTrue(GameInfoDbOperate.queryall().isEmpty());
    }

    @Test
    public void shortcutIconKeyFollowsTheFirstGamesAndVersions() {
        TestSupport.install(TOWER, true);
        TestSupport.install(RACING, true);
        ArrayList<AppInfo> games = new ArrayList<AppInfo>();
        for (String pkg : new String[] {TOWER, RACING}) {
            AppInfo game = new AppInfo();
            game.setSearchPkgName(pkg);
            games.add(game);
        }
        // No key has been stored yet for these games, so the check fails.
        assertFalse(com.galvirix.qmzsmarket.model.UpdateShareDatas.getIsGamesShortcutIconExsit(new ArrayList<AppInfo>(games)));
        // Stores the key for these games; copies are passed so that the list itself is not
        // altered.
        com.galvirix.qmzsmarket.model.UpdateShareDatas.setIsGamesShortcutIconExsit(new ArrayList<AppInfo>(games));
        ArrayList<AppInfo> reordered = new ArrayList<AppInfo>(games);
        java.util.Collections.reverse(reordered);
        // The same games in reverse order still match, so the order of these two does not change
        // the key.
        assertTrue(com.galvirix.qmzsmarket.model.UpdateShareDatas.getIsGamesShortcutIconExsit(reordered));

        android.content.pm.PackageInfo update = new android.content.pm.PackageInfo();
        update.packageName = RACING;
        update.versionName = "2.0";
        // A new version name for one game changes the key, so the stored one no longer matches.
        shadowOf(app.getPackageManager()).installPackage(update);
        assertFalse(com.galvirix.qmzsmarket.model.UpdateShareDatas.getIsGamesShortcutIconExsit(new ArrayList<AppInfo>(games)));
    }
}
