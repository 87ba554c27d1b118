/*
 * Receives the reminder alarms and posts notifications, but only while the preferences report both
 * isUserLoggedOut and isSameDevice. A TYPE of CommonContacts, HideContacts or CloudTag posts a tip
 * that opens InfoActivity, raises that type's counter in AppPreferences, and for counts 1 to 3
 * sets the same alarm again 30 days ahead, storing its time. An alarm with no TYPE posts an invite
 * notification that opens InfoActivity's sibling InviteActivity, unless getActive is true.
 */
package com.soltatro;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.Calendar;
import java.util.Locale;

public class ReminderReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// Both preference checks gate everything; if either is false the broadcast is dropped
		// without rescheduling.
		if (AppPreferences.isUserLoggedOut(context)
				&& AppPreferences.isSameDevice(context)) {

			if (intent.hasExtra("TYPE")) {

				String type = intent.getStringExtra("TYPE");
				// A TYPE matching none of the three branches posts nothing and reschedules
				// nothing.
				if (type.equals("CommonContacts")) {

					sendNoti(context,type,"Check who is connected with who?");
					int count = AppPreferences.getCommonCount(context);
					count++;
					AppPreferences.setCommonCount(context,count);


					// The count is checked after the increment: from 0, firings one to three
					// reschedule and the fourth, reaching 4, stops the chain.
					if(count > 0 && count <4 ) {

						Intent commonIntent = new Intent(
								context,
								ReminderReceiver.class);
						commonIntent.putExtra("TYPE", "CommonContacts");
						Calendar commonCalendar = Calendar.getInstance(Locale
								.getDefault());
						// A fixed request code per type with an equal intent matches any pending
						// alarm of this type (extras do not count toward matching), so the cancel
						// below replaces it instead of stacking a second one.
						PendingIntent commonPi = PendingIntent
								.getBroadcast(
										context,
										AppUtils.REM_ID_COMMON,
										commonIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						manager.cancel(commonPi);
						// Thirty calendar days from now in the default locale; RTC_WAKEUP wakes
						// the device when that time arrives.
						commonCalendar.add(Calendar.DATE, 30);
						manager.set(AlarmManager.RTC_WAKEUP, commonCalendar
								.getTimeInMillis(), commonPi);

						// Stores the new trigger time so other code can read when this reminder is
						// due.
						AppPreferences.setCommonTime(context,commonCalendar.getTimeInMillis());

					}
				}

				else if (type.equals("HideContacts")) {

					sendNoti(context,type,"Did you know that you can hide users from your address book who you would not like to share with your network.");
					int count = AppPreferences.getHideCount(context);
					count++;
					AppPreferences.setHideCount(context,count);


					// Same counter and 30-day rescheduling as CommonContacts, with the hide
					// counter and request code.
					if(count > 0 && count <4 ) {

						Intent hideIntent = new Intent(
								context,
								ReminderReceiver.class);
						hideIntent.putExtra("TYPE", "HideContacts");
						Calendar hideCalendar = Calendar.getInstance(Locale
								.getDefault());
						PendingIntent hidePi = PendingIntent
								.getBroadcast(
										context,
										AppUtils.REM_ID_HIDE,
										hideIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						manager.cancel(hidePi);
						hideCalendar.add(Calendar.DATE, 30);
						manager.set(AlarmManager.RTC_WAKEUP, hideCalendar
								.getTimeInMillis(), hidePi);

						AppPreferences.setHideTime(context,hideCalendar.getTimeInMillis());
					}
				}

				else if (type.equals("CloudTag")) {

					sendNoti(context,type,"Do you know what cloud tag is?");

					int count = AppPreferences.getCloudCount(context);
					count++;
					AppPreferences.setCloudCount(context,count);

					// Same counter and 30-day rescheduling, with the cloud counter and request
					// code.
					if(count > 0 && count <4 ) {

						Intent cloudIntent = new Intent(
								context,
								ReminderReceiver.class);
						cloudIntent.putExtra("TYPE", "CloudTag");
						Calendar cloudCalendar = Calendar.getInstance(Locale
								.getDefault());
						PendingIntent cloudPi = PendingIntent
								.getBroadcast(
										context,
										AppUtils.REM_ID_CLOUD,
										cloudIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						manager.cancel(cloudPi);
						cloudCalendar.add(Calendar.DATE, 30);
						manager.set(AlarmManager.RTC_WAKEUP, cloudCalendar
								.getTimeInMillis(), cloudPi);

						AppPreferences.setCloudTime(context,cloudCalendar.getTimeInMillis());

					}

				}

			}

			else {

				if (!AppPreferences.getActive(context)) {

					Intent resultIntent = new Intent(context,
							InviteActivity.class);

					TaskStackBuilder stackBuilder = TaskStackBuilder
							.create(context);

					stackBuilder.addParentStack(InviteActivity.class);

					stackBuilder.addNextIntent(resultIntent);

					// The current time truncated to int gives a fresh request code, so each invite
					// gets its own PendingIntent.
					PendingIntent resultPendingIntent = stackBuilder
							.getPendingIntent((int) System.currentTimeMillis(),
									PendingIntent.FLAG_UPDATE_CURRENT);

					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
							context)
							.setColor(
									context.getResources().getColor(
											R.color.header))
							.setContentTitle(
									"Invite")
							.setCategory("msg")
							.setContentText(
									"You have very few contacts on SoltaTro. To get more results, do you want to invite more contacts ?")
							.setAutoCancel(true)
							.setDefaults(Notification.DEFAULT_ALL)
							.setStyle(
									new NotificationCompat.BigTextStyle()
											.bigText(
													"You have very few contacts on SoltaTro. To get more results, do you want to invite more contacts ?"));

					mBuilder.setContentIntent(resultPendingIntent);
					// From Lollipop on, the notification is shown in full on the lock screen and
					// uses R.drawable.ic_noti; older versions use the launcher icon.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

						mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
						mBuilder.setSmallIcon(R.drawable.ic_noti);

					} else {

						mBuilder.setSmallIcon(R.drawable.ic_launcher);

					}

					// The fixed id 1010 means a later invite replaces an earlier one that is still
					// showing.
					mNotificationManager.notify(1010, mBuilder.build());

				}

			}

		}

	}

	/**
	 * Builds a tip notification whose tap opens InfoActivity with the given TYPE, with
	 * InfoActivity's parent stack behind it.
	 */
	private void sendNoti(Context context, String type, String msg) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// One truncated timestamp serves as both the request code and the notification id, so tips
		// posted at different times do not replace each other.
		int nid = (int) System.currentTimeMillis();

		Intent resultIntent = new Intent(context,
				InfoActivity.class).
				putExtra("TYPE", type);

		TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(context);

		stackBuilder.addParentStack(InfoActivity.class);

		stackBuilder.addNextIntent(resultIntent);

		PendingIntent resultPendingIntent = stackBuilder
				.getPendingIntent(nid,
						PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setColor(
						context.getResources().getColor(
								R.color.header))
				.setContentTitle("Soltatro")
				.setCategory("msg")
				.setContentText(msg)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setStyle(
						new NotificationCompat.BigTextStyle()
								.bigText(msg));

		mBuilder.setContentIntent(resultPendingIntent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			mBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
			mBuilder.setSmallIcon(R.drawable.ic_noti);

		} else {

			mBuilder.setSmallIcon(R.drawable.ic_launcher);

		}

		mNotificationManager.notify(nid, mBuilder.build());
	}
}
