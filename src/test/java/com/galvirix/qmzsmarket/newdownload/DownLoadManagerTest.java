/*
 * Checks the result codes of DownLoadManager.addTask: 0 when the task is queued, 1 when a task for
 * the same app id already exists, and -1 once the apk is on disk. A zero-length apk left at the
 * download path does not count as downloaded, and addTask removes it.
 */
package com.galvirix.qmzsmarket.newdownload;

import static com.galvirix.qmzsmarket.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galvirix.qmzsmarket.TestSupport;
import com.galvirix.qmzsmarket.encrypt.info.AppInfo;
import com.galvirix.qmzsmarket.newdownload.dbcontrol.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownLoadManagerTest {

    @Test
    public void addTaskTellsNewExistingAndDownloaded() throws Exception {
        TestSupport.startDevice();
        DownLoadManager manager = DownLoadService.getDownLoadManager();
        AppInfo app = new AppInfo("105", "方块农场", "http://app.market.example/app/apk/105.apk",
                "com.galvirix.games.farm", 1, null);
        // The first add queues the task without starting it, so the task is not yet downloading.
        assertEquals(0, manager.addTask(app));
        assertFalse(manager.getTaskInfo("105").isOnDownloading());
        assertEquals(1, manager.addTask(app));

        // The task is removed so that the next add is judged on the file alone.
        manager.deleteTask("105");
        File apk = new File(FileHelper.getFileDefaultPath(), "com.galvirix.games.farm.apk");
        // Creates an empty file at the path the manager uses for this package: the default
        // download folder plus the package name and ".apk".
        new FileOutputStream(apk).close();
        assertEquals(0, manager.addTask(app));
        // addTask deletes the empty file instead of treating it as a finished download.
        assertFalse(apk.exists());
        manager.startTask("105");
        // Blocks until the started download has written the apk, so the last add sees a real file.
        waitUntil(() -> apk.exists());
        assertEquals(-1, manager.addTask(app));
    }
}
