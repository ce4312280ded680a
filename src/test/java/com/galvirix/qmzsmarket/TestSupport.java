package com.galvirix.qmzsmarket;

import static org.junit.Assert.fail;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.server.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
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

    /** The views of the given type in the tree, depth first. */
    public static <T extends View> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** The first TextView in the tree that shows the text, or null. */
    public static TextView text(View root, String text) {
        for (TextView v : findAll(root, TextView.class, new java.util.ArrayList<TextView>())) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        return null;
    }
}
