package com.galvirix.qmzsmarket;

import static org.junit.Assert.fail;

import android.os.Environment;

import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.server.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Shared by the tests: the replacement server of this JVM, and waiting on the paused main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static MarketServer server() {
        try {
            return MarketServer.startForTests();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device as the app runs on it: the server reachable, an SD card, and the download
     * service created as the system would create it.
     */
    public static MarketServer startDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildService(DownLoadService.class).create();
        return server();
    }

    /**
     * Idles the main looper in small steps until the condition holds (at most 20 s).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
