package com.galvirix.qmzsmarket;

import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.shortcut.RefushLocalGamesThread;
import com.galvirix.server.MarketServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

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
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildService(DownLoadService.class).create();
        MarketServer server = server();
        awaitScan();
        return server;
    }

    /** Waits for the scan of installed apps that the application started. */
    private static void awaitScan() {
        try {
            for (Thread t : new ArrayList<Thread>(RefushLocalGamesThread.s_ThreadList)) {
                t.join(20000);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main looper run in steps of 10 ms of device time until the condition holds (at
     * most 20 s of real time).
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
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
        for (TextView v : findAll(root, TextView.class, new ArrayList<TextView>())) {
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        return null;
    }

    /**
     * Installs the package on the device as the system installer would (with a launcher activity),
     * or removes it, and sends the package broadcast.
     */
    public static void install(String packageName, boolean installed) {
        Context app = RuntimeEnvironment.getApplication();
        if (installed) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.versionName = "1.0";
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        } else {
            Shadows.shadowOf(app.getPackageManager()).removePackage(packageName);
        }
        // The system hands package broadcasts to the manifest receivers that match them.
        Intent broadcast = new Intent(installed ? Intent.ACTION_PACKAGE_ADDED : Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + packageName));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, broadcast);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the scan of installed apps that the app starts, and waits for its end. */
    public static void scanInstalledApps() {
        awaitScan();
        PluginHelper.initPluginHelper(RuntimeEnvironment.getApplication());
        awaitScan();
    }
}
