/*
 * Sends requests through RequestManager to the TestSupport server and checks the replies. The
 * callback stores the reply or exception in result[0] and, on success, its looper in result[1].
 * await polls until result[0] is set. JUnit makes a new instance for each test, so result starts
 * empty every time. The last test scans the installed packages and checks which are stored as
 * games.
 */
package com.galvirix.qmzsmarket.network;

import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.database.GameInfoDbOperate;
import com.galvirix.qmzsmarket.encrypt.Protocol;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.encrypt.info.AppInfoList;
import com.galvirix.qmzsmarket.encrypt.info.BaseInfo;
import com.galvirix.qmzsmarket.encrypt.info.StateInfo;
import com.galvirix.qmzsmarket.encrypt.info_static.Root;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ServerTrafficTest {
    private final Object[] result = new Object[2];

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private HttpRequestCallback callback() {
        return new HttpRequestCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                result[0] = object;
                // Records the running thread's looper, so a test can check that the reply was
                // delivered on the main thread.
                result[1] = Looper.myLooper();
            }

            @Override
            public void onFailure(Exception exception) {
                result[0] = exception;
            }
        };
    }

    private Object await() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    @Test
    public void pageArrivesOnTheMainThread() {
        RequestManager.getRequest("http://app.market.example/app/page/page1_init.appdata", callback());
        Root root = new Root();
        // The page JSON is parsed into a Root with four search recommendations, three labels and
        // at least one group.
        root.fromJson((JSONObject) await());
        assertSame(Looper.getMainLooper(), result[1]);
        assertEquals(4, root.getSearch().getSearchrecommends().size());
        assertEquals(3, root.getGameLabels().size());
        assertFalse(root.getContent().getGroups().isEmpty());
    }

    private static AppInfoList ids(String... appIds) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (String id : appIds) {
            AppInfo app = new AppInfo();
            app.setAppId(id);
            apps.add(app);
        }
        return new AppInfoList(apps);
    }

    @Test
    public void tradeQueryIsDecryptedWithBothApps() {
        // Builds the queryappinfoid request for apps 101 and 201. The reply goes through
        // Protocol.parseJsonObject before its state is read.
        BaseInfo info = Protocol.getProtocolInfo(RuntimeEnvironment.getApplication(), "queryappinfoid", ids("101", "201"));
        RequestManager.postRequest(info, "http://app.appmarket.example/app/trade.htm", callback());
        StateInfo state = Protocol.parseJsonObject(RuntimeEnvironment.getApplication(), (JSONObject) await());
        assertEquals(2000, state.getCode());
        AppInfoList apps = new AppInfoList();
        apps.fromJson(state.getObject());
        // The apps come back in request order, 101 first and 201 second.
        assertEquals("星际塔防", apps.getAppInfoList().get(0).getAppName());
        assertEquals("com.galvirix.apps.weather", apps.getAppInfoList().get(1).getPkgName());
    }

    @Test
    public void wrongSignIsRefused() {
        BaseInfo info = Protocol.getProtocolInfo(RuntimeEnvironment.getApplication(), "queryappinfoid", ids("101"));
        // Replacing the computed sign makes the server answer with code 1025 instead of the app
        // list.
        info.setSign("0123456789abcdef0123456789abcdef");
        RequestManager.postRequest(info, "http://market.example/app/trade.htm", callback());
        StateInfo state = Protocol.parseJsonObject(RuntimeEnvironment.getApplication(), (JSONObject) await());
        assertEquals(1025, state.getCode());
    }

    @Test
    public void startupScanStoresInstalledCatalogueGames() throws Exception {
        TestSupport.scanInstalledApps();
        // With nothing installed, the scan stores nothing.
        assertTrue(GameInfoDbOperate.queryall().isEmpty());

        TestSupport.install("com.galvirix.games.racing", true);
        TestSupport.install("com.galvirix.apps.weather", true);
        // Both packages are installed, but only the racing game ends up stored.
        TestSupport.scanInstalledApps();
        List<String> games = new ArrayList<String>();
        for (AppInfo game : GameInfoDbOperate.queryall()) {
            games.add(game.getSearchPkgName());
        }
        assertEquals(Arrays.asList("com.galvirix.games.racing"), games);
    }
}
