package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.soltatro.asynctask.MasterListAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.asynctask.sendContactAsyncTask;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class SyncTest extends AppTest {

    private StubServer.User registered() throws Exception {
        StubServer.User me = signIn("91", "9876543210");
        AppPreferences.setOCode(ctx, "91");
        AppPreferences.setIsVerified(ctx, true);
        AppPreferences.setIsRegistered(ctx, true);
        return me;
    }

    @Test
    public void readingContactsStoresThemAndSendsChangesWhenSignedIn() throws Exception {
        StubServer.User me = registered();
        AppPreferences.setUserLoggedOut(ctx, true);
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" }, new Object[] { 2, "Ben", "09820022222" });
        new getContactAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        assertEquals(1, CoreTest.count("SELECT count(*) FROM contactsNumber WHERE contactNumber = '0000919820022222'"
                + " AND displayContactNumber = '09820022222' AND isDeleted = 0"));
        assertEquals(1, CoreTest.count("SELECT count(*) FROM contacts WHERE firstName = 'Asha' AND lastName = 'Rao'"));
        assertTrue(me.contacts.containsKey("0000919820011111"));
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" });
        new getContactAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        assertEquals(1, CoreTest.count("SELECT count(*) FROM contacts WHERE contactId = 2 AND isDeleted = 1"));
        assertFalse(me.contacts.containsKey("0000919820022222"));
    }

    @Test
    public void noContactsReadTellsTheNumberScreen() throws Exception {
        PhoneContacts.set();
        RegisterNumberActivity screen = Robolectric.buildActivity(RegisterNumberActivity.class).setup().get();
        sendContactAsyncTask task = new sendContactAsyncTask(ctx);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.isContactStored(ctx));
        assertEquals("Oops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void syncScreenUploadsWaitsDownloadsAndOpensTheTutorial() throws Exception {
        registered();
        server.users.put(StubServer.sixteen("919820011111"), friend("919820011111"));
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" }, new Object[] { 2, "Ben", "9820022222" });
        SyncContactActivity a = Robolectric.buildActivity(SyncContactActivity.class).setup().get();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppPreferences.isSyncedComplete(ctx));
        assertTrue(AppPreferences.isComplete(ctx));
        assertTrue(AppPreferences.isUserLoggedOut(ctx));
        assertEquals(1, CoreTest.count("SELECT count(*) FROM contactsNumber WHERE contactNumber = '0000919820011111' AND isSubscribers = 1"));
    }

    @Test
    public void countryCodeChangeResyncsAndOpensTheTutorial() throws Exception {
        registered();
        server.users.put(StubServer.sixteen("919820011111"), friend("919820011111"));
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" });
        AppPreferences.setSyncedComplete(ctx, true);
        for (String old : new String[] { "91", "44" }) {
            AppPreferences.setIsComplete(ctx, false);
            AppPreferences.setIsChange(ctx, true);
            AppPreferences.setOCode(ctx, old);
            SyncContactActivity a = Robolectric.buildActivity(SyncContactActivity.class).setup().get();
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertEquals("91", AppPreferences.getOCode(ctx));
        }
    }

    @Test
    public void failedUploadOffersARetry() throws Exception {
        registered();
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" });
        String url = server.url();
        com.soltatro.utils.ServerConnections.BASE_URL = "http://127.0.0.1:1/";
        SyncContactActivity a = Robolectric.buildActivity(SyncContactActivity.class).setup().get();
        waitFor(() -> a.popupWindow != null && a.popupWindow.isShowing());
        assertTrue(AppUtils.isFailed);
        assertFalse(AppPreferences.isSyncedComplete(ctx));
        com.soltatro.utils.ServerConnections.BASE_URL = url;
        a.popupWindow.getContentView().findViewById(R.id.linTap).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static StubServer.User friend(String digits) {
        StubServer.User u = new StubServer.User();
        u.phone = StubServer.sixteen(digits);
        u.ready = true;
        return u;
    }

    @Test
    public void masterListUpdatesKeepFavouritesAndStoreTheDate() throws Exception {
        registered();
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.SERVICE_ID, 1);
        cv.put(DBHelper.SERVICE_NAME, "Old name");
        cv.put(DBHelper.SERVICE_FAV, 1);
        DbManager.getInstance().insert(DBHelper.TBL_SERVICE, cv);
        assertTrue(new MasterListAsyncTask(ctx, "0").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get());
        assertEquals(1, CoreTest.count("SELECT count(*) FROM services WHERE id = 1 AND serviceName = 'Plumber' AND isFavorite = 1"));
        assertEquals(16, CoreTest.count("SELECT count(*) FROM services"));
        assertFalse(AppUtils.getDate(ctx).equals("0"));
    }

    @Test
    public void tutorialSchedulesTheTipsAndEndsOnTheMainScreen() throws Exception {
        TutorialActivity a = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        assertEquals(3, shadowOf(am).getScheduledAlarms().size());
        assertFalse(AppPreferences.isTutorial(ctx));
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            a.findViewById(R.id.next).performClick();
        }
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
    }
}
