/*
 * Launch screen that, on each resume or network-refresh broadcast, starts background sync and
 * master-list tasks. After three seconds it moves to a screen chosen from stored preferences. A
 * device mismatch goes straight to DeviceChangeActivity. A logged-out user gets the tutorial or
 * the main tabs; otherwise registration progress picks the sync, register or permission screen.
 * Static task handles in AppUtils keep a second sync or detail fetch from starting while one is
 * pending or running. The posted runnable is removed on pause so that a backgrounded splash does
 * not navigate.
 */
package com.soltatro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.soltatro.asynctask.CopyMasterListAsyncTask;
import com.soltatro.asynctask.MasterListAsyncTask;
import com.soltatro.asynctask.SyncContactAsyncTask;
import com.soltatro.asynctask.contactDetailsAsyncTask;
import com.soltatro.asynctask.getContactAsyncTask;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

public class Splash extends FragmentActivity
{
    private Handler handler;
    private MasterListAsyncTask masterTask;

    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.splash_bg);

        AppsFlyerLib.getInstance().init(this, "YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.getInstance().setGCMProjectID(this, "YOUR_GCM_PROJECT_ID");
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);

        // When the stored date reads "0", the master-list copy task runs on the thread pool. The
        // same date is later passed to MasterListAsyncTask.
        if (AppUtils.getDate(this).equals("0"))
        {
            new CopyMasterListAsyncTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The receiver stays registered from onCreate to onDestroy, so a refresh broadcast re-runs
        // showSplashScreen even when the activity is not in front.
        LocalBroadcastManager.getInstance(Splash.this).registerReceiver(rec, new IntentFilter("com.soltatro.networkrefresh"));

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app is showing.
        notificationManager.cancelAll();

        handler = new Handler();

    }

    BroadcastReceiver rec = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.soltatro.networkrefresh"))
            {
                showSplashScreen();
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        showSplashScreen();
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (runnable != null)
        {
            handler.removeCallbacks(runnable);
        }
    }

    private void showSplashScreen()
    {
        if (AppPreferences.isSameDevice(this))
        {
            if (AppPreferences.isUserLoggedOut(this))
            {
                if (AppUtils.checkInternetConnection(this))
                {
                    getContactAsyncTask t = new getContactAsyncTask(this);
                    t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
            else
            {
                // Only verified users with no pending change run background work. The contact sync
                // comes first, and details are fetched only once the sync is marked complete.
                if (AppPreferences.isVerified(this) && !AppPreferences.isChange(this))
                {
                    if (!AppPreferences.isSyncedComplete(this))
                    {
                        // Starts a new task only when none exists or the last one has finished, so
                        // repeated resumes do not stack syncs.
                        if (AppUtils.syncTask == null || (AppUtils.syncTask.getStatus() != AsyncTask.Status.RUNNING &&
                                AppUtils.syncTask.getStatus() != AsyncTask.Status.PENDING))
                        {
                            AppUtils.syncTask = new SyncContactAsyncTask(Splash.this, null, true);
                            AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    else if (!AppPreferences.isComplete(this))
                    {
                        if (AppUtils.getDetailTask == null || (AppUtils.getDetailTask.getStatus() != AsyncTask.Status.RUNNING && AppUtils.getDetailTask.getStatus() != AsyncTask.Status.PENDING))
                        {
                            AppUtils.getDetailTask = new contactDetailsAsyncTask(this, null);
                            AppUtils.getDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }

            if (AppUtils.checkInternetConnection(Splash.this))
            {
                // The guard is per activity instance, unlike the static sync handles, so each new
                // splash may start its own master-list fetch.
                if (masterTask == null || (masterTask.getStatus() != AsyncTask.Status.RUNNING &&
                        masterTask.getStatus() != AsyncTask.Status.PENDING))
                {
                    masterTask = new MasterListAsyncTask(this, AppUtils.getDate(this));
                    masterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // Routes to the next screen after the splash delay; one posted before is replaced
            if (runnable != null)
                handler.removeCallbacks(runnable);
            runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    if (AppPreferences.isUserLoggedOut(getApplicationContext()))
                    {
                        if (AppPreferences.isTutorial(Splash.this))
                        {
                            startActivity(new Intent(Splash.this, TutorialActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                        else
                        {
                            startActivity(new Intent(Splash.this, TabMainActivity.class).putExtra("TYPE", "").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                    else
                    {
                        if (AppPreferences.isRegistered(getApplicationContext()))
                        {
                            startActivity(new Intent(Splash.this, SyncContactActivity.class));
                        }
                        else if (AppPreferences.isVerified(getApplicationContext()))
                        {
                            startActivity(new Intent(Splash.this, RegisterActivity.class));
                        }
                        else
                        {
                            startActivity(new Intent(Splash.this, ContactPermissionActivity.class));
                        }
                    }
                    // Finishing keeps the splash out of the back stack.
                    finish();
                }
            };
            // The next screen opens 3000 ms after the latest call; calling again restarts the
            // delay.
            handler.postDelayed(runnable, 3000);
        }
        else
        {
            // A device mismatch skips all background tasks and the delay.
            startActivity(new Intent(this, DeviceChangeActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            if (rec != null)
            {
                // Wrapped in try so that a failed unregister never blocks onDestroy.
                LocalBroadcastManager.getInstance(Splash.this).unregisterReceiver(rec);
            }
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }
}
