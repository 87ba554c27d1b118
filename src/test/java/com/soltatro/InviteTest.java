package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.facebook.share.widget.ShareDialog;
import com.itgc.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTest {

    @Test
    public void inviteSendsSmsToTheChosenContactsAndSharesOnFacebook() throws Exception {
        signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        AppPreferences.setOCode(ctx, "91");
        PhoneContacts.set(new Object[] { 1, "Asha Rao", "+91 98200 11111" }, new Object[] { 2, "Ben", "+91 98200 22222" });
        getContactAsyncTask.storeContacts(ctx, new getContactAsyncTask(ctx));
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.my_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        assertEquals(2, rv.getAdapter().getItemCount());
        a.onRightClick(null);
        assertEquals("Please select atleast one contact.", ShadowToast.getTextOfLatestToast());
        rv.getChildAt(1).findViewById(R.id.relItem).performClick();
        a.onRightClick(null);
        waitFor(() -> server.sms.size() == 2);
        assertTrue(server.sms.get(1).startsWith("0000919820022222"));
        a.findViewById(R.id.relFb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShareDialog.SHARED.size());
        a.findViewById(R.id.relTweet).performClick();
        assertEquals(Tweet.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tweetChecksItsLengthSignsInAndPosts() throws Exception {
        Tweet t = Robolectric.buildActivity(Tweet.class, new Intent().putExtra("MSG", "")).setup().get();
        EditText text = (EditText) t.findViewById(R.id.edtTweet);
        t.findViewById(R.id.btnTweet).performClick();
        assertEquals("Please enter text to tweet.", ShadowToast.getTextOfLatestToast());
        text.setText(new String(new char[141]).replace('\0', 'a'));
        t.findViewById(R.id.btnTweet).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Character Length Exceeds"));
        text.setText("Join me on SoltaTro");
        t.findViewById(R.id.btnTweet).performClick();
        Intent login = shadowOf(t).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(T4JTwitterLoginActivity.class, login).setup();
        assertTrue(T4JTwitterLoginActivity.isConnected(ctx));
        shadowOf(t).receiveResult(login, 1, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Join me on SoltaTro", server.tweets.get(0));
        assertEquals("Tweeted Successfully", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(t.isFinishing());
    }

    @Test
    public void tweetWithTheServerDownSaysWhy() throws Exception {
        Robolectric.buildActivity(T4JTwitterLoginActivity.class).setup();
        Tweet t = Robolectric.buildActivity(Tweet.class, new Intent().putExtra("MSG", "Join me on SoltaTro")).setup().get();
        server.stop();
        t.findViewById(R.id.btnTweet).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.startsWith("Tweet failed: ") && !msg.endsWith("null"));
    }
}
