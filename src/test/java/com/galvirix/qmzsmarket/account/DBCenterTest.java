/*
 * Stores accounts through the DBCenter singleton and checks which account each loader picks. It
 * also checks that the copy written to the shared external database keeps the account name but not
 * its token. Both tests call init with the application before using the instance.
 */
package com.galvirix.qmzsmarket.account;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.galvirix.qmzsmarket.account.db.AccountInfo;
import com.galvirix.qmzsmarket.account.db.DBCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBCenterTest {

    @Test
    public void newestAccountsComeFirstByStatus() {
        DBCenter db = DBCenter.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        // Times are spread around now so the order by last-login time is fixed: unused at +1000,
        // newest at 0, used at -1000 and older at -60000 ms.
        long now = System.currentTimeMillis();
        db.saveAccount(new AccountInfo("older", "qt1", 1, now - 60000));
        db.saveAccount(new AccountInfo("used", "qt2", 2, now - 1000));
        db.saveAccount(new AccountInfo("newest", "qt3", 1, now));
        db.saveAccount(new AccountInfo("unused", "", 3, now + 1000));

        // Two accounts have status 1, older and newest, and the auto account is the later of the
        // two.
        assertEquals("newest", db.loadAutoAccount().getQmId());
        assertEquals(now, db.loadAutoAccount().getLastLoginTime());
        // The default account is the one with the latest time, even though its token is empty and
        // its status is 3.
        assertEquals("unused", db.loadDefaultAccount().getQmId());
        assertEquals("[unused, newest, used, older]", db.loadAccount().toString());

        // Saving the same id again replaces its row. Had the old status-1 row of older survived,
        // removing newest would leave older as the auto account instead of null.
        db.saveAccount(new AccountInfo("older", "qt1", 2, now + 2000));
        assertEquals("newest", db.loadAutoAccount().getQmId());
        db.removeAccount("newest");
        assertEquals(null, db.loadAutoAccount());
    }

    @Test
    public void theSharedDatabaseListsTheAccountWithoutItsToken() {
        // External storage is set to mounted before init, so the shared database under it can be
        // opened afterwards.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBCenter db = DBCenter.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        db.saveAccount(new AccountInfo("qm1", "token1", 1, 1000));
        assertEquals("token1", db.loadAutoAccount().getQt());

        SQLiteDatabase shared = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory()
                + "/QmGameSdk/db/qmgame_sdk.db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = shared.rawQuery("select account, qt from qmid_game", null);
        rows.moveToFirst();
        // The qt column holds an empty string, since a null would concatenate to "qm1 null".
        assertEquals("qm1 ", rows.getString(0) + " " + rows.getString(1));
        assertEquals(1, rows.getCount());
        rows.close();
        shared.close();
    }
}
