/*
 * Robolectric test that the application, once created from the manifest, has wired up its shared
 * parts and asked for the download service to start, and that creating that service sets up the
 * download manager.
 */
package com.galvirix.qmzsmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import com.galvirix.qmzsmarket.model.PluginHelper;
import com.galvirix.qmzsmarket.newdownload.DownLoadService;
import com.galvirix.qmzsmarket.shortcut.RefushLocalGamesThread;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsItsPartsAndServiceSetsUpDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertSame(app, PluginHelper.getContext());
        assertNotNull(PluginHelper.sMainHandler);
        assertTrue(ImageLoader.getInstance().isInited());
        // Startup must have launched at least one thread that scans installed apps.
        assertFalse(RefushLocalGamesThread.s_ThreadList.isEmpty());

        // Robolectric records service starts without creating the service, so the test creates it
        // from the recorded intent before checking the manager.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(DownLoadService.class, started).create();
        assertNotNull(DownLoadService.getDownLoadManager());
    }
}
