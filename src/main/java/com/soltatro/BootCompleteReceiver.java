/*
 * Reschedules the app's reminder alarms, all aimed at ReminderReceiver, whenever this receiver
 * fires. A repeating two-day reminder always gets scheduled. Three one-shot reminders, typed
 * CommonContacts, HideContacts and CloudTag, are each scheduled only while their stored count is
 * below 4. Every alarm is placed at its stored time in AppPreferences if that time is still in the
 * future, and otherwise at a fallback time. Each has its own request code, so the alarms replace
 * only themselves.
 */
package com.soltatro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.Calendar;
import java.util.Locale;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // A stored time in the future is kept: diff is the stored time minus now, so now plus diff
        // fires at the stored time, for example five hours from now, and then every two days after
        // that.
        if (Calendar.getInstance(Locale.getDefault()).getTimeInMillis() < AppPreferences.getTime(context)) {
            long diff=AppPreferences.getTime(context)-Calendar.getInstance().getTimeInMillis();
            Intent intent1 = new Intent(context, ReminderReceiver.class);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            // Cancelling a PendingIntent with the same request code and intent, built with
            // FLAG_UPDATE_CURRENT, removes any earlier alarm before the new one is set.
            manager.cancel(pi);
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + diff, AlarmManager.INTERVAL_DAY * 2, pi);
            // The saved time stays the time of the first firing.
            calendar.setTimeInMillis(calendar.getTimeInMillis() + diff);
            AppPreferences.setTime(context, calendar.getTimeInMillis());
        } else {
            Intent intent1 = new Intent(context, ReminderReceiver.class);
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
            manager.cancel(pi);
            // If the stored time has passed or was never set, the first firing is two days from
            // now, and that time is saved.
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 2, pi);
            AppPreferences.setTime(context, calendar.getTimeInMillis());
        }

        // Counts 0 to 3 schedule a reminder, and a count of 4 or more schedules nothing; these
        // alarms fire once and do not repeat.
        if (AppPreferences.getCommonCount(context) < 4) {
            if (Calendar.getInstance(Locale.getDefault()).getTimeInMillis() < AppPreferences.getCommonTime(context)) {
                long diff=AppPreferences.getCommonTime(context)-Calendar.getInstance().getTimeInMillis();
                Intent intent1 = new Intent(context, ReminderReceiver.class);
                intent1.putExtra("TYPE", "CommonContacts");
                // Intent matching ignores extras, so it is the separate request codes, not the
                // TYPE value, that keep the three reminders' PendingIntents apart.
                PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID_COMMON, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pi);
                manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + diff, pi);
            } else {
                Intent intent1 = new Intent(context, ReminderReceiver.class);
                intent1.putExtra("TYPE", "CommonContacts");
                PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID_COMMON, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pi);
                // A stored time that has passed makes the reminder fire at once.
                manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), pi);
            }
        }


        if (AppPreferences.getHideCount(context) < 4) {
            if (Calendar.getInstance(Locale.getDefault()).getTimeInMillis() < AppPreferences.getHideTime(context)) {
                long diff=AppPreferences.getHideTime(context)-Calendar.getInstance().getTimeInMillis();
                Intent intent1 = new Intent(context, ReminderReceiver.class);
                intent1.putExtra("TYPE", "HideContacts");
                PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID_HIDE, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pi);
                manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + diff, pi);
            } else {
                Intent intent1 = new Intent(context, ReminderReceiver.class);
                intent1.putExtra("TYPE", "HideContacts");
                PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID_HIDE, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pi);
                manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), pi);
            }
        }


        if (AppPreferences.getCloudCount(context) < 4) {
            if (Calendar.getInstance(Locale.getDefault()).getTimeInMillis() < AppPreferences.getCloudTime(context)) {
                long diff=AppPreferences.getCloudTime(context)-Calendar.getInstance().getTimeInMillis();
                Intent intent1 = new Intent(context, ReminderReceiver.class);
                intent1.putExtra("TYPE", "CloudTag");
                PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID_CLOUD, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pi);
                manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + diff, pi);
            } else {
                Intent intent1 = new Intent(context, ReminderReceiver.class);
                intent1.putExtra("TYPE", "CloudTag");
                PendingIntent pi = PendingIntent.getBroadcast(context, AppUtils.REM_ID_CLOUD, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                manager.cancel(pi);
                manager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis(), pi);
            }
        }
    }
}
