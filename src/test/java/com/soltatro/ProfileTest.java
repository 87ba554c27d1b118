package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.ServerConnections;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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

    private View profileTab() throws Exception {
        TabMainActivity a = Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("TYPE", "")).setup().get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(4).select();
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.tab_5);
    }

    @Test
    public void croppedPhotoShowsIsUploadedAndOutlivesALaterAdvertisingSave() throws Exception {
        user();
        File crop = new File(Environment.getExternalStorageDirectory(), "Link Ladder/crop.jpg");
        crop.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(crop);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        View tab = profileTab();
        TabMainActivity a = (TabMainActivity) tab.getContext();
        a.getSupportFragmentManager().findFragmentById(R.id.tab_5).onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(crop)));
        assertNotNull(((ImageView) tab.findViewById(R.id.imgProfile1)).getDrawable());
        tab.findViewById(R.id.btnSave).performClick();
        waitFor(() -> !AppPreferences.getUrl(ctx).isEmpty());
        assertEquals(server.s3Url() + "soltatro-profile/" + me.phone + ".jpg", AppPreferences.getUrl(ctx));
        assertTrue(server.objects.containsKey("soltatro-profile/" + me.phone + ".jpg"));
        assertNotNull(((ImageView) profileTab().findViewById(R.id.imgProfile1)).getDrawable());
        AdvProfileActivity adv = Robolectric.buildActivity(AdvProfileActivity.class).setup().get();
        adv.onRightClick(null);
        waitFor(adv::isFinishing);
        assertEquals(me.phone + ".jpg", me.profile.getString("profileImageFileName"));
    }

    @Test
    public void locatingAnAddressThatCannotBeFoundSaysSo() throws Exception {
        user();
        AdvProfileActivity a = Robolectric.buildActivity(AdvProfileActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edtAddress)).setText("Nowhere at all");
        a.findViewById(R.id.btnLocate).performClick();
        waitFor(() -> "Address not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Nowhere at all", ((EditText) a.findViewById(R.id.edtAddress)).getText().toString());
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
    public void cameraIsNotOpenedWhenNoPhotoFileCanBeMade() throws Exception {
        user();
        Environment.getExternalStorageDirectory().mkdirs();
        new File(Environment.getExternalStorageDirectory(), "Link Ladder").createNewFile();
        View tab = profileTab();
        tab.findViewById(R.id.imgProfile1).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf((Activity) tab.getContext()).getNextStartedActivity());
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
        // Turning push off fails: the boxes come back mixed, as they were.
        Switch push = (Switch) s.findViewById(R.id.switchNoti);
        android.widget.CheckedTextView news = (android.widget.CheckedTextView) s.findViewById(R.id.chkNew);
        android.widget.CheckedTextView general = (android.widget.CheckedTextView) s.findViewById(R.id.chkGeneral);
        android.app.Dialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        push.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        push.toggle();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != shown);
        assertTrue(push.isChecked());
        assertFalse(common.isChecked());
        assertTrue(news.isChecked() && general.isChecked() && AppPreferences.isNewService(ctx));
        // Clearing the last box forces push off; when that fails, push is on again.
        ServerConnections.BASE_URL = server.url();
        general.performClick();
        waitFor(() -> "0".equals(me.settings.optString("generalUpdates", "1")) && !AppPreferences.isGeneral(ctx));
        ServerConnections.BASE_URL = "http://127.0.0.1:1/";
        android.app.Dialog shown2 = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        news.performClick();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != shown2);
        assertTrue(news.isChecked() && push.isChecked() && AppPreferences.isPush(ctx));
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
        me.profile.put("firstName", "Ravi").put("lastName", "Kumar");
        me.tags.put("0000919820011111", 1);
        VerifyNumberActivity v = Robolectric.buildActivity(VerifyNumberActivity.class, verify).setup().get();
        VerifyNumberActivity.edtNumber.setText(server.codes.get("0000919811122222"));
        waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
        assertFalse(server.users.containsKey("0000919876543210"));
        assertEquals(Integer.valueOf(1), server.users.get("0000919811122222").tags.get("0000919820011111"));
        assertEquals("Ravi Kumar", AppPreferences.getName(ctx));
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
