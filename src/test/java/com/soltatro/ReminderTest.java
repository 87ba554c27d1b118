package com.soltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.soltatro.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

public class ReminderTest extends AppTest {

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private Intent opens(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void closingTheMainScreenSchedulesTheInviteReminder() throws Exception {
        signIn("91", "9876543210");
        AppPreferences.setUserLoggedOut(ctx, true);
        Robolectric.buildActivity(TabMainActivity.class, new Intent().putExtra("TYPE", "")).setup().destroy();
        assertEquals(1, alarms().size());
        Intent reminder = shadowOf(alarms().get(0).operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), reminder.getComponent().getClassName());
        new ReminderReceiver().onReceive(ctx, reminder);
        assertEquals(InviteActivity.class.getName(), opens(posted()).getComponent().getClassName());
    }

    @Test
    public void tipReminderOpensItsTipAndComesBackWhileFewerThanFourShown() {
        AppPreferences.setUserLoggedOut(ctx, true);
        new ReminderReceiver().onReceive(ctx, new Intent(ctx, ReminderReceiver.class).putExtra("TYPE", "HideContacts"));
        Intent tip = opens(posted());
        assertEquals(InfoActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals(1, AppPreferences.getHideCount(ctx));
        assertEquals(1, alarms().size());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, tip).setup().get();
        assertEquals(ctx.getString(R.string.tip_hide), ((TextView) info.findViewById(R.id.txtMsg)).getText().toString());
        AppPreferences.setHideCount(ctx, 3);
        new ReminderReceiver().onReceive(ctx, new Intent(ctx, ReminderReceiver.class).putExtra("TYPE", "HideContacts"));
        assertEquals(4, AppPreferences.getHideCount(ctx));
        assertEquals(1, alarms().size());
    }

    @Test
    public void bootSchedulesTheStoredRemindersAgain() {
        AppPreferences.setHideCount(ctx, 4);
        new BootCompleteReceiver().onReceive(ctx, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(3, alarms().size());
        assertTrue(AppPreferences.getTime(ctx) > System.currentTimeMillis());
    }
}
