package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soltatro.dao.CountryInfo;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.stub.StubServer;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class RegistrationTest extends AppTest {

    private Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static CountryInfo india() {
        CountryInfo in = new CountryInfo();
        in.setID(1);
        in.setName("India");
        in.setIsdCode("91");
        in.setIsoCode("IN");
        return in;
    }

    @Test
    public void newUserStartsAtContactPermissionAfterMasterListCopy() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        android.support.v4.content.LocalBroadcastManager.getInstance(ctx)
                .sendBroadcast(new Intent("com.soltatro.networkrefresh"));
        waitFor(() -> CoreTest.count("SELECT count(*) FROM services") == 16);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ContactPermissionActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(null, next(splash));
        waitFor(() -> !AppUtils.getDate(ctx).equals("0"));
    }

    @Test
    public void allowingContactsUploadsThemBeforeTheNumberIsKnown() throws Exception {
        PhoneContacts.set(new Object[] { 1, "Esha Rao", "+91 98200 77777" }, new Object[] { 2, "Ben", "9820022222" });
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactPermissionActivity a = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        a.findViewById(R.id.btnAllow).performClick();
        assertEquals(RegisterNumberActivity.class.getName(), next(a).getComponent().getClassName());
        waitFor(() -> server.pendingContacts.containsKey(AppUtils.getDeviceToken(ctx))
                && server.pendingContacts.get(AppUtils.getDeviceToken(ctx)).containsKey("0000919820077777"));
        assertTrue(AppPreferences.isContactStored(ctx));
    }

    @Test
    public void deniedContactsShowTheWarningOnTheNumberScreen() throws Exception {
        ContactPermissionActivity a = Robolectric.buildActivity(ContactPermissionActivity.class).setup().get();
        a.findViewById(R.id.btnAllow).performClick();
        a.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_CONTACTS }, new int[] { -1 });
        waitFor(() -> AppUtils.sendContactTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        Robolectric.buildActivity(RegisterNumberActivity.class, next(a)).setup();
        assertEquals("Oops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void numberMustHaveTenDigitsThenACodeIsSent() throws Exception {
        RegisterNumberActivity a = Robolectric.buildActivity(RegisterNumberActivity.class).setup().get();
        EditText number = (EditText) a.findViewById(R.id.edtNumber);
        number.setText("98765");
        a.findViewById(R.id.btnStart).performClick();
        assertEquals(null, next(a));
        assertEquals("Please enter valid mobile number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        number.setText("9876543210");
        a.findViewById(R.id.btnStart).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent verify = next(a);
        assertEquals(VerifyNumberActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("9876543210", verify.getStringExtra("Number"));
        assertTrue(server.codes.containsKey("0000919876543210"));
    }

    /** A code sent to the number, and the code screen up for it. */
    private VerifyNumberActivity codeScreen() {
        com.soltatro.utils.ServerConnections.sendSms("9876543210", "91", "", AppUtils.getDeviceToken(ctx));
        Intent in = new Intent(ctx, VerifyNumberActivity.class).putExtra("Number", "9876543210").putExtra("DAO", india())
                .putExtra("ISFIRST", true);
        VerifyNumberActivity a = Robolectric.buildActivity(VerifyNumberActivity.class, in).setup().get();
        return a;
    }

    @Test
    public void wrongCodeIsRefusedAndRightCodeStoresTheUser() throws Exception {
        VerifyNumberActivity a = codeScreen();
        String code = server.codes.get("0000919876543210");
        String wrong = code.equals("0000") ? "1111" : "0000";
        VerifyNumberActivity.edtNumber.setText(wrong);
        waitFor(() -> VerifyNumberActivity.edtNumber.getText().length() == 0);
        assertFalse(AppPreferences.isVerified(ctx));
        VerifyNumberActivity.edtNumber.setText(code);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(AppPreferences.isVerified(ctx));
        assertEquals("0000919876543210", AppPreferences.getphone(ctx));
        assertEquals("91", AppPreferences.getCode(ctx));
        assertEquals(AppUtils.getDeviceToken(ctx), server.users.get("0000919876543210").deviceToken);
    }

    /** The phone's part: the network delivers an SMS with this text. */
    private void deliverSms(String text) {
        byte[] pdu = com.android.internal.telephony.gsm.SmsMessage.getDeliverPdu(null, "+15550001", text, 0).encodedMessage;
        byte[] withSmsc = new byte[pdu.length + 1];
        System.arraycopy(pdu, 0, withSmsc, 1, pdu.length);
        ctx.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", new Object[] { withSmsc })
                .putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serverSmsFillsTheCodeAndOtherSmsIsLeftAlone() throws Exception {
        VerifyNumberActivity a = codeScreen();
        deliverSms("Meet at 1234 Main St at 5");
        assertEquals("", VerifyNumberActivity.edtNumber.getText().toString());
        String sms = server.sms.get(0), code = server.codes.get("0000919876543210");
        deliverSms(sms.substring(sms.indexOf(": ") + 2));
        assertEquals(code, VerifyNumberActivity.edtNumber.getText().toString());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void signUpSavesNameAndRoleThenStartsTheSync() throws Exception {
        StubServer.User me = signIn("91", "9876543210");
        AppPreferences.setName(ctx, "Ravi Kumar");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("Ravi Kumar", ((EditText) a.findViewById(R.id.edtName)).getText().toString());
        a.findViewById(R.id.txtService).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ProfessionalServiceActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals(-1, pick.getIntExtra("POS", 0));
        ServiceInfo plumber = new ServiceInfo();
        plumber.setID(1);
        plumber.setName("Plumber");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("DAO", plumber));
        assertEquals("Plumber", ((TextView) a.findViewById(R.id.txtService)).getText().toString());
        ((Button) a.findViewById(R.id.btnSubmit)).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SyncContactActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(AppPreferences.isRegistered(ctx));
        assertEquals("Ravi", me.profile.getString("firstName"));
        assertEquals("1", me.profile.getString("serviceID1"));
    }

    @Test
    public void roleTypedUnderOtherIsAskedOfTheServer() throws Exception {
        signIn("91", "9876543210");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        a.findViewById(R.id.txtService).performClick();
        ServiceInfo other = new ServiceInfo();
        other.setID(16);
        other.setName("Other");
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("DAO", other).putExtra("NAME", "Beekeeper "));
        assertEquals("Beekeeper ", ((TextView) a.findViewById(R.id.txtService)).getText().toString());
        waitFor(() -> server.kept.size() == 1);
        assertEquals("Beekeeper", server.kept.get(0).getString("name"));
    }

    @Test
    public void pushTokenIsStoredAndSentToTheServer() throws Exception {
        StubServer.User me = signIn("91", "9876543210");
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        String token = AppUtils.getRegistrationId(ctx);
        assertFalse(token.isEmpty());
        assertEquals(token, AppPreferences.getID(ctx, "deviceid"));
        assertEquals(token, me.gcmId);
    }

    @Test
    public void numberVerifiedElsewhereLeadsBackToVerification() throws Exception {
        StubServer.User me = signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        me.deviceToken = "another-device";
        new com.soltatro.asynctask.contactDetailsAsyncTask(ctx, null).execute();
        waitFor(() -> !AppPreferences.isSameDevice(ctx));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent change = next(splash);
        assertEquals(DeviceChangeActivity.class.getName(), change.getComponent().getClassName());
        DeviceChangeActivity d = Robolectric.buildActivity(DeviceChangeActivity.class, change).setup().get();
        d.findViewById(R.id.btnVerify).performClick();
        Intent register = next(d);
        assertEquals(RegisterNumberActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("9876543210", register.getStringExtra("Number"));
        assertTrue(AppPreferences.isSameDevice(ctx));
    }
}
