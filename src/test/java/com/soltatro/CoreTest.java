package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.db.DbManager;
import com.soltatro.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    static int count(String sql) {
        DbManager.getInstance().openDatabase();
        Cursor c = DbManager.getInstance().getDetails(sql);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        DbManager.getInstance().closeDatabase();
        return n;
    }

    @Test
    public void firstRunCopiesBundledMasterList() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("0", AppUtils.getDate(ctx));
        CopyMasterListAsyncTask task = new CopyMasterListAsyncTask(ctx);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(16, count("SELECT count(*) FROM services"));
        assertEquals(1, count("SELECT count(*) FROM services WHERE serviceName = 'Plumber' AND isSearch = 1"));
        assertEquals(5, count("SELECT count(*) FROM country"));
        assertEquals(2, count("SELECT count(*) FROM lookup WHERE lkid = 1"));
        assertEquals(2, count("SELECT count(*) FROM lookuptype"));
    }

    @Test
    public void numbersAreNormalisedAndFormatted() {
        assertEquals("0000919876543210", getContactAsyncTask.formatNumber("+91 98765-43210", "1"));
        assertEquals("0000919876543210", getContactAsyncTask.formatNumber("09876543210", "91"));
        assertEquals("0000919876543210", getContactAsyncTask.formatNumber("9876543210", "91"));
        assertEquals("0000447911123456", getContactAsyncTask.formatNumber("011447911123456", "1"));
        assertEquals("0000449876543210", getContactAsyncTask.formatNumber("00449876543210", "91"));
        assertEquals("+919876543210", AppUtils.trimZero("0000919876543210"));
        assertEquals("987-654-3210", AppUtils.formatPhoneNumber("0000919876543210", "91"));
        assertEquals("987-654-3210", AppUtils.formatPhoneNumber("9876543210", "91"));
    }
}
