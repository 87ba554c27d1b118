package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.fragment.CommonContactsListFragment;
import com.soltatro.fragment.ContactSearchFragment;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MainScreenTest extends AppTest {

    private StubServer.User me;

    /** A signed-in user whose phone has Asha (on the app, who also has Ben) and Ben. */
    private void signedInWithContacts() throws Exception {
        me = signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        AppPreferences.setOCode(ctx, "91");
        StubServer.User asha = new StubServer.User();
        asha.phone = "0000919820011111";
        asha.contacts.put("0000919820022222", "Ben");
        server.users.put(asha.phone, asha);
        me.contacts.put("0000919820011111", "Asha Rao");
        me.contacts.put("0000919820022222", "Ben");
        me.ready = true;
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" }, new Object[] { 2, "Ben", "+91 98200 22222" });
        getContactAsyncTask.storeContacts(ctx, new getContactAsyncTask(ctx));
        new CopyMasterListAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TabMainActivity open(Intent in, int tab) {
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, in.putExtra("TYPE", "")).setup().get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static RecyclerView list(Activity a, int tab) {
        RecyclerView rv = (RecyclerView) a.findViewById(tab).findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    @Test
    public void mainScreenSwitchesBetweenItsFiveTabs() throws Exception {
        signedInWithContacts();
        TabMainActivity a = open(new Intent(), 1);
        assertEquals(5, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        assertEquals(View.GONE, a.findViewById(R.id.tab_1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_2).getVisibility());
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.tab_5));
    }

    @Test
    public void destroyedMainScreenStopsWatchingContacts() throws Exception {
        signedInWithContacts();
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("TYPE", ""))
                .setup().destroy().get();
        assertTrue(shadowOf(a.getContentResolver())
                .getContentObservers(android.provider.ContactsContract.Contacts.CONTENT_URI).isEmpty());
    }

    @Test
    public void notificationLaunchMarksItReadAndOpensItsService() throws Exception {
        signedInWithContacts();
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.NOTIID, "7");
        cv.put(DBHelper.NOTI_MSG, "New plumbers");
        DbManager.getInstance().insert(DBHelper.TBL_NOTI, cv);
        TabMainActivity a = open(new Intent().putExtra("type", "noti").putExtra("MSG", "{\"serviceId\":\"1\"}").putExtra("id", "7"), 0);
        assertEquals(1, CoreTest.count("SELECT count(*) FROM notifications WHERE notificationId = '7' AND status = 1"));
        Fragment results = a.getSupportFragmentManager().findFragmentById(R.id.tab_1);
        assertTrue(results instanceof ContactSearchFragment);
    }

    @Test
    public void everyFifthLaunchAsksToInviteWithOptOutFromTheThird() throws Exception {
        signedInWithContacts();
        AppPreferences.setCount(ctx, 4);
        open(new Intent(), 0);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to invite your contacts on SoltaTro ?", shadowOf(first).getMessage().toString());
        assertEquals(View.GONE, first.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(0, AppPreferences.getCount(ctx));
        AppPreferences.setCount(ctx, 4);
        AppPreferences.setPopupCount(ctx, 2);
        open(new Intent(), 0);
        AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
        third.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getDidnot(ctx));
    }

    @Test
    public void contactsTabListsOpensAndHidesContacts() throws Exception {
        signedInWithContacts();
        TabMainActivity a = open(new Intent(), 1);
        RecyclerView rv = list(a, R.id.tab_2);
        assertEquals(2, rv.getAdapter().getItemCount());
        View asha = rv.getChildAt(0);
        assertEquals("Asha Rao", ((TextView) asha.findViewById(R.id.contactname)).getText().toString());
        asha.findViewById(R.id.relContact).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((ContactInfo) detail.getSerializableExtra("DAO")).getID());
        asha.findViewById(R.id.txtHide).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> me.hidden.contains("0000919820011111"));
        waitFor(() -> CoreTest.count("SELECT count(*) FROM contactsNumber WHERE isHidePending = 1") == 0);
        a.findViewById(R.id.tab_2).findViewById(R.id.headerView).findViewById(R.id.btnRight).performClick();
        assertEquals(InviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void groupsSetTheContactFilters() throws Exception {
        GroupActivity g = Robolectric.buildActivity(GroupActivity.class).setup().get();
        ((CheckBox) g.findViewById(R.id.chkHide)).setChecked(false);
        g.onRightClick(null);
        assertFalse(AppPreferences.isHide(ctx));
        assertFalse(AppPreferences.isAll(ctx));
        assertTrue(AppPreferences.isLink(ctx));
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertTrue(g.isFinishing());
    }

    @Test
    public void commonTabFetchesFriendsInCommonAndListsThem() throws Exception {
        signedInWithContacts();
        TabMainActivity a = open(new Intent(), 2);
        waitFor(() -> CoreTest.count("SELECT count(*) FROM contactCommonFriends") == 1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = list(a, R.id.tab_3);
        assertEquals(1, rv.getAdapter().getItemCount());
        View asha = rv.getChildAt(0);
        assertTrue(((TextView) asha.findViewById(R.id.contactname)).getText().toString().contains("Asha"));
        asha.findViewById(R.id.relContact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.tab_3) instanceof CommonContactsListFragment);
        assertEquals(1, list(a, R.id.tab_3).getAdapter().getItemCount());
    }

    @Test
    public void commonTabTellsWhenNoContactIsOnTheApp() throws Exception {
        me = signIn("91", "9876543210");
        me.ready = true;
        AppPreferences.setUserLoggedOut(ctx, true);
        TabMainActivity a = open(new Intent(), 2);
        TextView msg = (TextView) a.findViewById(R.id.tab_3).findViewById(R.id.txtMsg);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertTrue(msg.getText().toString().startsWith("We cannot wave our magic wand"));
    }

    @Test
    public void commonContactsScreenShowsTheFriendsSharedWithAContact() throws Exception {
        signedInWithContacts();
        DbManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.CN_NUMBER, "0000919820011111");
        cv.put(DBHelper.COMMON_FRIEND_NUMBER, "0000919820022222");
        DbManager.getInstance().insert(DBHelper.TBL_COMMON, cv);
        DbManager.getInstance().closeDatabase();
        ContactInfo advertiser = new ContactInfo();
        advertiser.setNumber("0000919820011111");
        advertiser.setName("Asha Rao");
        CommonContactsListActivity c = Robolectric.buildActivity(CommonContactsListActivity.class,
                new Intent().putExtra("DAO", advertiser)).setup().get();
        assertEquals(1, list(c, R.id.container).getAdapter().getItemCount());
        c.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.isFinishing());
    }
}
