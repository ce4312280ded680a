package com.galvirix.qmzsmarket.account;

import static org.junit.Assert.assertEquals;

import com.galvirix.qmzsmarket.account.db.AccountInfo;
import com.galvirix.qmzsmarket.account.db.DBCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBCenterTest {

    @Test
    public void newestAccountsComeFirstByStatus() {
        DBCenter db = DBCenter.getInstance();
        db.init(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        db.saveAccount(new AccountInfo("older", "qt1", 1, now - 60000));
        db.saveAccount(new AccountInfo("used", "qt2", 2, now - 1000));
        db.saveAccount(new AccountInfo("newest", "qt3", 1, now));
        db.saveAccount(new AccountInfo("unused", "", 3, now + 1000));

        assertEquals("newest", db.loadAutoAccount().getQmId());
        assertEquals(now, db.loadAutoAccount().getLastLoginTime());
        assertEquals("unused", db.loadDefaultAccount().getQmId());
        assertEquals("[unused, newest, used, older]", db.loadAccount().toString());

        db.saveAccount(new AccountInfo("older", "qt1", 2, now + 2000));
        assertEquals("newest", db.loadAutoAccount().getQmId());
        db.removeAccount("newest");
        assertEquals(null, db.loadAutoAccount());
    }
}
