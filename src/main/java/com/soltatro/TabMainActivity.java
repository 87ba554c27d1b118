/*
 * Hosts the main screen: five tab fragments are added once to separate containers, and the tab bar
 * switches which container is visible. A launch carrying a type extra marks that notification read
 * in the local database and records a service id in static fields. Each creation also bumps a
 * launch counter that drives the invite prompt every fifth time, and starts push registration when
 * Play Services is present. A contacts observer restarts a contact-loading task on every change,
 * onResume reloads the master list, and onDestroy unregisters the observer and reschedules a
 * two-day reminder alarm.
 */
package com.soltatro;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.soltatro.asynctask.DeviceIdAsyncTask;
import com.soltatro.asynctask.MasterListAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.fragment.CommonContactFragment;
import com.soltatro.fragment.ContactsFragment;
import com.soltatro.fragment.FavoriteFragment;
import com.soltatro.fragment.ProfileFragment;
import com.soltatro.fragment.SearchFragment;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class TabMainActivity extends AppCompatActivity {
    /**
     * Registration id read from AppUtils; an empty value sends onCreate to
     * RegistrationIntentService instead of DeviceIdAsyncTask.
     */
    private String regid;
    /**
     * Kept so onDestroy can unregister the same observer instance that onCreate registered.
     */
    private MyContentObserver contactObserver;
    /**
     * Static, so these values outlive this instance and are shared by every instance. isNoti is
     * true only when the launch intent carried a type extra and its MSG parsed to JSON with a
     * serviceId; id keeps its last value when parsing fails.
     */
    public static Boolean isNoti = false;
    public static String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on every creation so a normal launch does not inherit the flag from an earlier
        // notification launch.
        isNoti = false;
        if (getIntent().hasExtra("type")) {
            getIntent().removeExtra("type");
            isNoti = true;
            // A missing MSG extra, or one without a string serviceId, throws inside the try, and
            // the catch drops isNoti back to false; the notification is still marked read below if
            // an id extra is present.
            String data = getIntent().getStringExtra("MSG");
            try {
                id = new JSONObject(data).getString("serviceId");
            } catch (Exception e) {
                isNoti = false;
                e.printStackTrace();
            }
            if (getIntent().hasExtra("id")) {
                // Runs before setContentView, so the database write and the refresh broadcast
                // happen before any tab fragment is added.
                updateRead(getIntent().getStringExtra("id"));
            }
        }

        setContentView(R.layout.tab_activity);
        setupTabs();
        AppPreferences.setActive(this, true);

        // Launch counter: each creation adds one, and the prompt shows only when the count is
        // exactly 5, after which showPopup resets it to 0. Example: creations 1 to 4 do nothing,
        // and the fifth shows the prompt and restarts the count. Once the user opts out, the count
        // keeps rising past 5, so the equality no longer holds.
        int current = AppPreferences.getCount(this);
        AppPreferences.setCount(this, current + 1);
        if (AppPreferences.getCount(this) == 5
                && !AppPreferences.getDidnot(this)) {
            showPopup();
        }

        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices()) {
            regid = AppUtils.getRegistrationId(getApplicationContext());

            // An empty id starts the registration service; otherwise the known id is sent by
            // DeviceIdAsyncTask, but only when online. On the thread pool executor it runs beside
            // other AsyncTasks instead of queuing behind them.
            if (regid.isEmpty()) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                startService(intent);
            } else if (AppUtils.checkInternetConnection(this)) {
                new DeviceIdAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        // notifyForDescendants is true, so a change anywhere under the contacts URI reaches
        // MyContentObserver.onChange.
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true,
                contactObserver = new MyContentObserver());

    }

    /**
     * The five tabs, each in its own container of tab_activity and all in this activity's fragment
     * manager, whose back stack the tabs use for the screens they open; the tab bar shows one.
     */
    private void setupTabs() {
        // Index i links container ids[i], fragment tabs[i] and the i-th title in the tab bar, so
        // these three lists must keep the same order and a length of five.
        final int[] ids = { R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5 };
        // After recreation the fragment manager restores the fragments itself, and adding them
        // again would put a second fragment in each container; so they are added only when tab_1
        // holds none.
        if (getSupportFragmentManager().findFragmentById(R.id.tab_1) == null) {
            Fragment[] tabs = { new SearchFragment(), new ContactsFragment(), new CommonContactFragment(),
                    new FavoriteFragment(), new ProfileFragment() };
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < ids.length; i++) {
                ft.add(ids[i], tabs[i]);
            }
            ft.commit();
        }
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (String title : new String[] { "Search", "Contacts", "Common", "Favorites", "Profile" }) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Shows only the container at the selected position and hides the others with GONE; the
        // fragments stay added, so each tab keeps its state. Example: selecting Favorites,
        // position 3, shows tab_4.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                for (int i = 0; i < ids.length; i++) {
                    findViewById(ids[i]).setVisibility(i == tab.getPosition() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, and uses the thread pool executor so it does
        // not wait behind serially executed tasks such as the contact task.
        new MasterListAsyncTask(this, AppUtils.getDate(this))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sets the notification row whose NOTIID equals id to status 1 and badge 1; if no row matches,
     * the table is unchanged. The database is opened and closed around this single update.
     */
    private void updateRead(String id) {
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.NOTI_STATUS, 1);
        cv.put(DBHelper.NOTI_BADGE, 1);
        DbManager.getInstance().openDatabase();
        DbManager.getInstance()
                .update(DBHelper.TBL_NOTI, cv, DBHelper.NOTIID, id);
        DbManager.getInstance().closeDatabase();
        // Sent as a local broadcast, so only receivers registered in this process get the refresh
        // action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.linkbook.refresh_noti"));
    }

    /**
     * Hides the soft keyboard before pausing. When no view has focus, getCurrentFocus returns
     * null, and the resulting exception is caught and logged.
     */
    protected void onPause() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    };

    /**
     * Built with a null handler, so onChange runs directly on the thread that delivers the change
     * rather than being posted to a looper.
     */
    public class MyContentObserver extends ContentObserver {

        public MyContentObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Both branches end by starting a fresh getContactAsyncTask. A task still pending or
            // running is first cancelled with interruption, so each change restarts the load
            // instead of letting an earlier one finish.
            if (task == null
                    || (task.getStatus() != AsyncTask.Status.RUNNING && task
                    .getStatus() != AsyncTask.Status.PENDING)) {
                task = new getContactAsyncTask(TabMainActivity.this);
                task.execute();
            } else {
                task.cancel(true);
                task = new getContactAsyncTask(TabMainActivity.this);
                task.execute();
            }

        }
    }

    /**
     * The latest contact task, shared across onChange calls; it stays null until the first change.
     */
    public getContactAsyncTask task = null;

    private void showPopup() {

        // Resetting the launch counter here is what makes the prompt recur every fifth creation.
        AppPreferences.setCount(TabMainActivity.this, 0);

        // Counts how often the prompt has been shown; from the third showing on, the dialog also
        // offers an opt-out button.
        AppPreferences.setPopupCount(TabMainActivity.this,
                AppPreferences.getPopupCount(TabMainActivity.this) + 1);
        try {
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
                    this);

            // Not cancelable, so only one of the buttons closes it.
            dialog.setCancelable(false);
            dialog.setMessage("Do you want to invite your contacts on SoltaTro ?");
            dialog.setPositiveButton("Invite",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            startActivity(new Intent(TabMainActivity.this,
                                    InviteActivity.class));
                            dialog.dismiss();
                        }
                    });
            dialog.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

            // Read after the increment above, so the first and second showings have two buttons,
            // and the third and later ones add the neutral button.
            if (AppPreferences.getPopupCount(TabMainActivity.this) >= 3) {
                dialog.setNeutralButton("Don't ask me again",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // This stored flag is checked in onCreate and stops further
                                // prompts.
                                AppPreferences.setDidnot(
                                        TabMainActivity.this, true);
                                dialog.dismiss();
                            }
                        });
            }

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, onChange would still fire after
        // this activity is gone.
        getContentResolver().unregisterContentObserver(contactObserver);
        AppPreferences.setActive(this, false);
        Intent intent = new Intent(this, ReminderReceiver.class);
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // The same receiver and request code REM_ID give a matching PendingIntent each time, so
        // cancel removes the previous schedule and every destroy restarts the countdown. Example:
        // destroyed at time T, the first reminder is due near T plus two days and then about every
        // two days, inexact, so the system may batch it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, AppUtils.REM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(alarmIntent);
        calendar.add(Calendar.DATE, 2);
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY * 2, alarmIntent);
        // Stores the first trigger time of the reminder just scheduled.
        AppPreferences.setTime(this, calendar.getTimeInMillis());


    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If it
     * doesn't, display a dialog that allows users to download the APK from the
     * Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Request code 9000 identifies the error dialog's resolution, and a non-recoverable result
        // closes the activity. Either failure returns false, so onCreate skips push registration.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


}
