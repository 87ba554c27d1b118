package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.asynctask.contactDetailsAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DetailTest extends AppTest {

    static final String ASHA = "0000919820011111", BEN = "0000919820022222";
    private StubServer.User me, asha;

    /** Me with Asha (on the app, who tagged Ben a plumber) and Ben (not on the app). */
    private void contacts() throws Exception {
        me = signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        AppPreferences.setOCode(ctx, "91");
        AppPreferences.setName(ctx, "Ravi");
        me.contacts.put(ASHA, "Asha Rao");
        me.contacts.put(BEN, "Ben");
        me.ready = true;
        asha = new StubServer.User();
        asha.phone = ASHA;
        asha.contacts.put(BEN, "Ben");
        asha.tags.put(BEN, 1);
        server.users.put(ASHA, asha);
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" }, new Object[] { 2, "Ben", "+91 98200 22222" });
        getContactAsyncTask.storeContacts(ctx, new getContactAsyncTask(ctx));
        new CopyMasterListAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        new contactDetailsAsyncTask(ctx, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
    }

    private ContactDetailActivity open(int id, String name, String number) {
        ContactInfo in = new ContactInfo();
        in.setID(id);
        in.setName(name);
        in.setNumber(number);
        return Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("DAO", in)).setup().get();
    }

    @Test
    public void detailShowsNumbersAndCloudTagAndHidesTheContact() throws Exception {
        contacts();
        ContactDetailActivity a = open(2, "Ben", BEN);
        LinearLayout calls = (LinearLayout) a.findViewById(R.id.linCall);
        assertEquals(1, calls.getChildCount());
        assertEquals("+91 98200 22222", ((TextView) calls.getChildAt(0).findViewById(R.id.txtCall)).getText().toString());
        assertEquals("Plumber", ((TextView) a.findViewById(R.id.txtCloud1)).getText().toString());
        // Every number shows, one under another; each value stands in the row that the user taps.
        assertEquals(LinearLayout.VERTICAL, calls.getOrientation());
        assertSame(a.findViewById(R.id.relRate), a.findViewById(R.id.txtBRate).getParent());
        assertSame(a.findViewById(R.id.relHide), a.findViewById(R.id.txtHide).getParent());
        assertSame(a.findViewById(R.id.relMyTag), a.findViewById(R.id.btnMyTag).getParent());
        assertEquals("Invite", ((Button) a.findViewById(R.id.btnUserTag)).getText().toString());
        a.findViewById(R.id.relHide).performClick();
        waitFor(() -> me.hidden.contains(BEN));
    }

    @Test
    public void nonUserIsInvitedBySms() throws Exception {
        contacts();
        ContactDetailActivity a = open(2, "Ben", BEN);
        Button invite = (Button) a.findViewById(R.id.btnUserTag);
        assertEquals(View.VISIBLE, invite.getVisibility());
        invite.performClick();
        waitFor(() -> server.sms.size() == 2);
        assertTrue(server.sms.get(1).startsWith(BEN));
    }

    @Test
    public void myTagIsKeptPendingThenSent() throws Exception {
        contacts();
        ContactDetailActivity a = open(2, "Ben", BEN);
        a.findViewById(R.id.btnMyTag).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(1, pick.getIntExtra("POS", 0));
        ServiceInfo electrician = new ServiceInfo();
        electrician.setID(2);
        electrician.setName("Electrician");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DAO", electrician));
        waitFor(() -> Integer.valueOf(2).equals(me.tags.get(BEN)));
        waitFor(() -> CoreTest.count("SELECT count(*) FROM contactsNumber WHERE isTagPending = 1") == 0);
        assertEquals("Electrician", ((TextView) a.findViewById(R.id.txtMyTag)).getText().toString());
    }

    @Test
    public void ratingIsSentKeptAndTweeted() throws Exception {
        contacts();
        ContactDetailActivity a = open(2, "Ben", BEN);
        a.findViewById(R.id.relRate).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.rate_btn)).setRating(4);
        d.findViewById(R.id.btn_twitter).performClick();
        d.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> Integer.valueOf(4).equals(me.ratings.get(BEN)));
        waitFor(() -> CoreTest.count("SELECT count(*) FROM contactsNumber WHERE contactId = 2 AND rating = '4'") == 1);
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(com.itgc.t4jtwitterlogin.T4JTwitterLoginActivity.class, login).setup();
        shadowOf(a).receiveResult(login, 1, null);
        waitFor(() -> server.tweets.size() == 1);
        assertTrue(server.tweets.get(0), server.tweets.get(0).startsWith("Ravi has rated Ben as a Plumber, 4 out of 5"));
    }

    @Test
    public void contactWithACloudTagCanBeReported() throws Exception {
        contacts();
        ContactDetailActivity a = open(2, "Ben", BEN);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relReport).getVisibility());
        a.findViewById(R.id.relReport).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment report = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("Report");
        report.getView().findViewById(R.id.dialog_submit).performClick();
        waitFor(() -> server.kept.size() == 1);
        assertEquals("report", server.kept.get(0).getString("call"));
        assertTrue(server.kept.get(0).getString("numbers").contains("98200 22222"));
    }

    @Test
    public void reportDialogOutlivesRecreationAndCancel() throws Exception {
        contacts();
        ContactInfo in = new ContactInfo();
        in.setID(2);
        in.setName("Ben");
        in.setNumber(BEN);
        ActivityController<ContactDetailActivity> c =
                Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("DAO", in)).setup();
        c.get().findViewById(R.id.relReport).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ContactDetailActivity a = c.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment report = (android.support.v4.app.DialogFragment)
                a.getSupportFragmentManager().findFragmentByTag("Report");
        report.getView().findViewById(R.id.dialog_submit).performClick();
        report.getView().findViewById(R.id.dialog_Cancel).performClick();
        waitFor(() -> server.kept.size() == 1);
        SearchTest.idle(1000);
        assertTrue(server.kept.get(0).getString("numbers").contains("98200 22222"));
    }

    @Test
    public void contactIsSharedWithAUserOnTheApp() throws Exception {
        contacts();
        ContactDetailActivity a = open(2, "Ben", BEN);
        a.findViewById(R.id.relShare).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), pick.getComponent().getClassName());
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.list);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        lv.getChildAt(0).findViewById(R.id.relItem).performClick();
        list.onRightClick(null);
        Intent share = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ShareContactActivity.class.getName(), share.getComponent().getClassName());
        ShareContactActivity s = Robolectric.buildActivity(ShareContactActivity.class, share).setup().get();
        ((LinearLayout) s.findViewById(R.id.mobile_contact)).getChildAt(0).findViewById(R.id.contactname).performClick();
        s.onRightClick(null);
        waitFor(() -> asha.notifications.size() == 1);
        assertTrue(asha.notifications.get(0).getString("data").contains("98200 22222"));
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(list).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertTrue(list.isFinishing());
    }
}
