package com.soltatro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.asynctask.UploadImageAsyncTask;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.ServerConnections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends AppTest {

    private StubServer.User me;

    private void user() throws Exception {
        me = signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        AppPreferences.setName(ctx, "Ravi");
        new CopyMasterListAsyncTask(ctx).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
    }

    @Test
    public void profileTabShowsTagsSavesEditsAndOpensNotificationsAndSettings() throws Exception {
        user();
        StubServer.User asha = new StubServer.User();
        asha.phone = "0000919820011111";
        asha.tags.put(me.phone, 1);
        server.users.put(asha.phone, asha);
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("TYPE", "")).setup().get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(4).select();
        View tab = a.findViewById(R.id.tab_5);
        waitFor(() -> ((TextView) tab.findViewById(R.id.txtCloud)).getText().toString().equals("Plumber"));
        assertEquals("987-654-3210  ", ((TextView) tab.findViewById(R.id.txtPhone)).getText().toString());
        ((EditText) tab.findViewById(R.id.edtName)).setText("Ravi Kumar");
        tab.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Kumar".equals(me.profile.optString("lastName")));
        assertEquals("Ravi Kumar", AppPreferences.getName(ctx));
        tab.findViewById(R.id.headerView).findViewById(R.id.btnLeft).performClick();
        assertEquals(NotificationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tab.findViewById(R.id.headerView).findViewById(R.id.btnRight).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePhotoIsUploadedToTheObjectStore() throws Exception {
        user();
        File photo = new File(ctx.getCacheDir(), "crop.jpg");
        byte[] bytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
        FileOutputStream out = new FileOutputStream(photo);
        out.write(bytes);
        out.close();
        final List<String> done = new ArrayList<String>();
        new UploadImageAsyncTask(ctx, photo.getPath(), "linkladderprofileimages", me.phone + ".jpg",
                (success, bucket, fileName) -> done.add(success + " " + bucket + "/" + fileName))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitFor(() -> done.size() == 1);
        assertEquals("true soltatro-profile/" + me.phone + ".jpg", done.get(0));
        assertArrayEquals(bytes, server.objects.get("soltatro-profile/" + me.phone + ".jpg"));
    }

    @Test
    public void advertisingIsSwitchedOnWithServiceAreaAndAddress() throws Exception {
        user();
        AppPreferences.saveProfile(ctx, "Ravi", "0", "Bandra", "1", "3", "1", "0", "0", "", "", "", "19.0760", "72.8777");
        AdvProfileActivity a = Robolectric.buildActivity(AdvProfileActivity.class).setup().get();
        ((Switch) a.findViewById(R.id.switchAdv)).setChecked(true);
        a.onRightClick(null);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.txtService).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ServiceInfo plumber = new ServiceInfo();
        plumber.setID(1);
        plumber.setName("Plumber");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DAO", plumber));
        ((EditText) a.findViewById(R.id.edtArea)).setText("10");
        ((EditText) a.findViewById(R.id.edtWeb)).setText("http://ravi.example");
        a.onRightClick(null);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("1", me.profile.getString("switchStatus"));
        assertEquals("1", me.profile.getString("serviceID2"));
        assertEquals("19.0760", me.profile.getString("latitude"));
        assertEquals("1", AppPreferences.getProfile(ctx).getSwitchstatus());
    }

    @Test
    public void settingsAreSentAndRolledBackWhenTheServerFails() throws Exception {
        user();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        android.widget.CheckedTextView common = (android.widget.CheckedTextView) s.findViewById(R.id.chkCommon);
        assertTrue(common.isChecked());
        common.performClick();
        waitFor(() -> "0".equals(me.settings.optString("commonFriendUpdates")) && !AppPreferences.isCommon(ctx));
        ServerConnections.BASE_URL = "http://127.0.0.1:1/";
        common.performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(common.isChecked());
        assertFalse(AppPreferences.isCommon(ctx));
    }

    @Test
    public void feedbackMustHaveTextAndIsSent() throws Exception {
        user();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        f.onRightClick(null);
        assertTrue(server.kept.isEmpty());
        ((EditText) f.findViewById(R.id.edtFeedback)).setText("Great app");
        f.onRightClick(null);
        waitFor(f::isFinishing);
        assertEquals("Great app", server.kept.get(0).getString("feedback"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingTheNumberVerifiesTheNewOneAsNotTheFirst() throws Exception {
        user();
        AppPreferences.setCode(ctx, "91");
        ChangeNumberMsgActivity c = Robolectric.buildActivity(ChangeNumberMsgActivity.class).setup().get();
        ((EditText) c.findViewById(R.id.edtNumber)).setText("9811122222");
        c.onRightClick(null);
        waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
        Intent verify = shadowOf(c).getNextStartedActivity();
        assertEquals(VerifyNumberActivity.class.getName(), verify.getComponent().getClassName());
        assertFalse(verify.getBooleanExtra("ISFIRST", true));
        assertTrue(server.codes.containsKey("0000919811122222"));
    }

    @Test
    public void deletingTheAccountClearsServerAndPhoneData() throws Exception {
        user();
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" });
        com.soltatro.asynctask.getContactAsyncTask.storeContacts(ctx, new com.soltatro.asynctask.getContactAsyncTask(ctx));
        DeleteActivity d = Robolectric.buildActivity(DeleteActivity.class).setup().get();
        d.findViewById(R.id.btnDelete).performClick();
        waitFor(d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertFalse(server.users.containsKey(me.phone));
        assertEquals(0, CoreTest.count("SELECT count(*) FROM contactsNumber"));
        assertEquals("", AppPreferences.getphone(ctx));
        assertEquals(16, CoreTest.count("SELECT count(*) FROM services"));
    }

    @Test
    public void notificationsAreFetchedListedAndOpenTheSharedContact() throws Exception {
        user();
        String card = "{\"name\":\"Ben\",\"image\":\"\",\"phoneNumber\":[\"+91 98200 22222\"],\"emails\":[]}";
        me.notifications.add(new org.json.JSONObject().put("notificationId", "1").put("message", "Asha shared a contact with you")
                .put("name", "Asha").put("mobileNumber", "0000919820011111").put("utime", System.currentTimeMillis() / 1000)
                .put("messageType", "share").put("url", "").put("data", card));
        NotificationActivity n = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        n.onRefresh();
        android.support.v7.widget.RecyclerView rv = (android.support.v7.widget.RecyclerView) n.findViewById(R.id.my_recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals("Asha shared a contact with you", ((TextView) rv.getChildAt(0).findViewById(R.id.txtDesc)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent open = shadowOf(n).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, CoreTest.count("SELECT count(*) FROM notifications WHERE status = 1"));
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, open).setup().get();
        assertEquals("Ben", ((TextView) add.findViewById(R.id.txtName)).getText().toString());
        add.onRightClick(null);
        Intent insert = shadowOf(add).getNextStartedActivity();
        assertEquals(android.provider.ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("+91 98200 22222", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));
    }
}
