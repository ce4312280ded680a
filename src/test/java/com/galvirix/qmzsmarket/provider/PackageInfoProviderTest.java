package com.galvirix.qmzsmarket.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageInfoProviderTest {

    @Test
    public void storesChangesAndDeletesAPackageRow() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        PackageInfos created = PackageInfos.createNew(resolver, "1001", "com.example.game", "Game");
        assertEquals("1001", created.getAppId());

        created.setState(PackageState.INSTALL_DOWNLOADING_PAUSED);
        created.commitChange(resolver);
        PackageInfos read = PackageInfos.getPackageInfo(resolver, created.getUri());
        assertEquals("Game", read.getAppName());
        assertEquals(PackageState.INSTALL_DOWNLOADING_PAUSED, read.getState());

        read.deletePackageInfo(resolver, false);
        assertNull(PackageInfos.getPackageInfo(resolver, "com.example.game"));
    }
}
