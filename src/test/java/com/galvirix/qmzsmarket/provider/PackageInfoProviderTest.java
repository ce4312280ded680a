/*
 * Exercises PackageInfos rows through the application's ContentResolver. The first test creates a
 * row, commits a state change, reads it back by URI and then deletes it. The second shows that the
 * state read back depends on the device and the disk as well as on the stored value: a stored
 * INSTALL_WAIT reads as UNKNOW without an apk file and as INSTALL_WAIT with one, and it reads as
 * INSTALLED once the package is installed. A removal broadcast flagged as replacing leaves the row
 * in place.
 */
package com.galvirix.qmzsmarket.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.reciver.GlobalReceiver;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;


import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoProviderTest {

    @Test
    public void storesChangesAndDeletesAPackageRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The arguments are app id, package name and app name; the test reads the app id straight
        // back from the returned object.
        PackageInfos created = PackageInfos.createNew(resolver, "1001", "com.example.game", "Game");
        assertEquals("1001", created.getAppId());

        created.setState(PackageState.INSTALL_DOWNLOADING_PAUSED);
        // The state is written with commitChange before the read, so the fresh read reflects the
        // stored row and not the object held in memory.
        created.commitChange(resolver);
        // This read goes by the row's URI, while the check after deletion looks the row up by
        // package name.
        PackageInfos read = PackageInfos.getPackageInfo(resolver, created.getUri());
        assertEquals("Game", read.getAppName());
        assertEquals(PackageState.INSTALL_DOWNLOADING_PAUSED, read.getState());

        read.deletePackageInfo(resolver, false);
        // After deletion a lookup by package name finds no row and returns null.
        assertNull(PackageInfos.getPackageInfo(resolver, "com.example.game"));
    }

    @Test
    public void stateIsDerivedFromTheDeviceAndTheFile() throws Exception {
        // Starts the simulated device and market server, which the apk path and package installs
        // below rely on.
        TestSupport.startDevice();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        PackageInfos waiting = PackageInfos.createNew(resolver, "103", "com.galvirix.games.match3", "消除乐园");
        waiting.setState(PackageState.INSTALL_WAIT);
        waiting.commitChange(resolver);
        // The row stores INSTALL_WAIT, but no apk file exists yet, so the state read back is
        // UNKNOW.
        assertEquals(PackageState.UNKNOW, PackageInfos.getPackageInfo(resolver, "com.galvirix.games.match3").getState());

        File apk = new File(FileHelper.getFileDefaultPath(), "com.galvirix.games.match3.apk");
        // An empty file named after the package in the default download folder is enough to make
        // the stored INSTALL_WAIT hold.
        new FileOutputStream(apk).close();
        assertEquals(PackageState.INSTALL_WAIT, PackageInfos.getPackageInfo(resolver, "com.galvirix.games.match3").getState());

        // Installing the package on the device turns the state read back into INSTALLED, even
        // though the stored value was INSTALL_WAIT.
        TestSupport.install("com.galvirix.games.match3", true);
        assertEquals(PackageState.INSTALLED, PackageInfos.getPackageInfo(resolver, "com.galvirix.games.match3").getState());
        // An update in place first sends a removal flagged as replacing: the record stays.
        new GlobalReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:com.galvirix.games.match3")).putExtra(Intent.EXTRA_REPLACING, true));
        // The row is still found by package name, with app id 103, after the replacing removal.
        assertEquals("103", PackageInfos.getPackageInfo(resolver, "com.galvirix.games.match3").getAppId());
    }
}
