/*
 * Runs the contact-sync screen. From stored flags it decides whether to resume or start the sync
 * task, rewrite stored numbers after a country-code change, or go straight to polling the server
 * until it reports ready; it then starts the contact-details task and, when that stage succeeds,
 * opens the tutorial screen. Running tasks live in static AppUtils fields, so a recreated activity
 * attaches itself as listener instead of starting a duplicate. A donut bar animated by a
 * CountDownTimer shows progress and moves on with local step broadcasts. Lost connectivity or a
 * failed stage opens one of two full-screen popups whose tap restarts the right stage.
 */
package com.soltatro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.asynctask.SyncContactAsyncTask;
import com.soltatro.asynctask.contactDetailsAsyncTask;
import com.soltatro.asynctask.sendContactAsyncTask;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.DonutProgress;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncContactActivity extends Activity implements SyncContactAsyncTask.OnTaskComplete,sendContactAsyncTask.PublishResult{

    /**
     * The one progress animation on pgBar. setBarProgress replaces it, and both popup methods and
     * the final success path cancel it, so two timers never drive the bar at once.
     */
    private CountDownTimer timer;
    private DonutProgress pgBar;
    /**
     * The handler and runnable hold the delayed readiness retry. runnable keeps only the most
     * recent posting, which is what onDestroy removes.
     */
    private Handler handler;
    private Runnable runnable;
    private TextView txtMsg,txtNote;
    /**
     * Counts failed readiness polls in DataProcessed. It is reset to 0 before each fresh polling
     * run so the run gets its full retry allowance.
     */
    private int Count=0;
    /**
     * popupWindow is the stage-failure popup from initiatePopupWindow(Context,int); popupWindow1
     * is the connectivity popup from initiatePopupWindow(Context).
     */
    public PopupWindow popupWindow,popupWindow1;
    private Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        getWindow().setBackgroundDrawableResource(R.drawable.bg);

        MySingleton application = (MySingleton) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Screen- Contacts Sync");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Paired with closeDatabase in onDestroy.
        DbManager.getInstance().openDatabase();
        setContentView(R.layout.sync);
        // The step actions move the progress bar in rec. networkrefresh is sent by the
        // connectivity popup once the device is online again, and rec turns it into a restart of
        // the unfinished stage.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.soltatro.step1");
        filter.addAction("com.soltatro.step2");
        filter.addAction("com.soltatro.step3");
        filter.addAction("com.soltatro.step4");
        filter.addAction("com.soltatro.networkrefresh");
        LocalBroadcastManager.getInstance(this).registerReceiver(rec, filter);
        handler=new Handler();
        setupView();
        // There are three routes. If neither the complete flag nor the sync flag is set, the sync
        // stage is resumed or started. If sync is done, numbers are rewritten for a new country
        // code or readiness polling starts. If the complete flag is already set, the flags are
        // written again and polling starts directly.
        if(!AppPreferences.isComplete(getApplicationContext())) {
            if(!AppPreferences.isSyncedComplete(getApplicationContext())) {

                // AppUtils task fields are static and outlive this activity, so a send task still
                // running from an earlier instance reports to this one.
                if (AppUtils.sendContactTask != null&&AppUtils.sendContactTask.getStatus()== AsyncTask.Status.RUNNING){
                        AppUtils.sendContactTask.setListener(this);
                        AppUtils.sendContactTask.setPublishListener(this);
                }
                else if (AppUtils.isFailed)
                {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initiatePopupWindow(SyncContactActivity.this,0);
                        }
                    }, 200);
                }
                else if (AppUtils.syncTask != null && AppUtils.syncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    AppUtils.syncTask.setListener(this);
                }
                else if(AppUtils.checkInternetConnection(this)) {
                     AppUtils.syncTask = new SyncContactAsyncTask(this, this, true);
                    AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initiatePopupWindow(SyncContactActivity.this);
                        }
                    }, 300);
                }
            }else {
                // With an unchanged code the sync is simply rerun. With a differing code,
                // UpdateDbAsyncTask rewrites the stored numbers first and starts the sync itself
                // when done.
                if (AppPreferences.isChange(getApplicationContext())){
                    String country=AppPreferences.getCode(this);
                    String oldCode=AppPreferences.getOCode(this);
                    if (country.equals(oldCode)){
                        // If a sync task is already running, nothing is started here and no
                        // listener is attached.
                        if (AppUtils.syncTask==null||AppUtils.syncTask.getStatus()!= AsyncTask.Status.RUNNING) {
                            if (AppUtils.checkInternetConnection(this)) {
                                AppUtils.syncTask = new SyncContactAsyncTask(this, this, true);
                                AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initiatePopupWindow(SyncContactActivity.this);
                                    }
                                }, 300);
                            }
                        }
                    }else {
                        new UpdateDbAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
                    }
                }else {
                    // AppUtils.message is set before step3 is broadcast because rec reads it 2 s
                    // later to label the bar.
                    if (AppUtils.checkInternetConnection(this)) {
                        Count=0;
                        new DataProcessed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        AppUtils.message = "Preparing App For First Time Use";
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.soltatro.step3"));
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                initiatePopupWindow(SyncContactActivity.this);
                            }
                        }, 300);
                    }
                }
            }
        }else {
            // These are the same three flags that onTaskComplete writes when the final stage
            // succeeds.
            AppPreferences.setIsComplete(getApplicationContext(), true);
            AppPreferences.setUserLoggedOut(getApplicationContext(),true);
            AppPreferences.setIsSameDevice(getApplicationContext(),true);
            Count=0;
            if (AppUtils.checkInternetConnection(this)) {
                new DataProcessed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                AppUtils.message = "Preparing App For First Time Use";
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.soltatro.step3"));
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initiatePopupWindow(SyncContactActivity.this);
                    }
                }, 300);
            }
        }
    }


    // Rewrites a stored number as a 16-digit, zero-padded international number
    private void getUpdatedNumber(String number,String id){
        // Set to 1 when a country or trunk prefix is added or rewritten. It stays 0 for numbers
        // already in + or 00 form.
        int isModified=0;
        String code=AppPreferences.getCode(this);
        String formatedNumber="";
        // With code "91", "+91 98765-43210" becomes "091 98765-43210". Padding and stripping
        // non-digits gives 29 digits, and the last 16 are "0000919876543210".
        if (number.startsWith("+")){
            number=number.replace("+","0");
            // The sixteen leading zeros leave at least 16 digits after non-digits are removed, so
            // the substring always has enough characters. A number with more than 16 digits keeps
            // only its rightmost 16.
            formatedNumber = ("0000000000000000"+number).replaceAll("[^0-9]", "");
            int length=formatedNumber.length();
            formatedNumber = formatedNumber.substring(length-16,length);
        }else if (code.equals("1")&&number.startsWith("011")) {
            isModified=1;
            number = number.replaceFirst("011", "0");
            formatedNumber = ("0000000000000000"+number).replaceAll("[^0-9]", "");
            int length=formatedNumber.length();
            formatedNumber = formatedNumber.substring(length-16,length);
        }else if (number.startsWith("00")) {
            formatedNumber = ("0000000000000000"+number).replaceAll("[^0-9]", "");
            int length=formatedNumber.length();
            formatedNumber = formatedNumber.substring(length-16,length);
        }else if (number.startsWith("0")) {
            isModified=1;
            number = number.replaceFirst("0", code);
            formatedNumber = ("0000000000000000"+number).replaceAll("[^0-9]", "");
            int length=formatedNumber.length();
            formatedNumber = formatedNumber.substring(length-16,length);
        }else {
            isModified=1;
            number=code+number;
            formatedNumber = ("0000000000000000"+number).replaceAll("[^0-9]", "");
            int length=formatedNumber.length();
            formatedNumber = formatedNumber.substring(length-16,length);
        }
        ContentValues cv=new ContentValues();
        cv.put(DBHelper.CN_NUMBER,formatedNumber);
        cv.put(DBHelper.CN_IS_UPDATED, isModified);
        // Writes to the row with this id. The method is called from UpdateDbAsyncTask's background
        // thread.
        DbManager.getInstance().update(DBHelper.TBL_CN, cv, DBHelper.CN_ID, id);

    }

    private void setupView() {
        pgBar = (DonutProgress) findViewById(R.id.pgBar);
        // A fully transparent text colour hides the donut's numeric label.
        pgBar.setTextColor(Color.parseColor("#00ffffff"));
        pgBar.setFinishedStrokeColor(Color.parseColor("#ff5f69"));
        pgBar.setUnfinishedStrokeColor(Color.parseColor("#cebabe"));
        pgBar.setMax(100);

        txtMsg=(TextView)findViewById(R.id.txtMsg);
        txtNote=(TextView)findViewById(R.id.txtNote);
        // AppUtils.message is static, so a recreated activity shows the stage it was in and
        // restarts that stage's animation. "Processing your Data" and any unmatched message leave
        // the bar untouched.
        txtMsg.setText(AppUtils.message);
        if (!AppUtils.message.equalsIgnoreCase("Processing your Data")){
            if (AppUtils.message.equalsIgnoreCase("Communicating with our Server on Mars")){
                // 180 and 140 are animation lengths in seconds for setBarProgress.
                setBarProgress(180);
            }
            else if (AppUtils.message.equalsIgnoreCase("Preparing App For First Time Use")){
                setBarProgress(180);
            }
            else if (AppUtils.message.equalsIgnoreCase("Downloading Latest Updates")){
                setBarProgress(140);
            }
        }
        txtNote.setText("This might take a while. Please ensure you are connected to WiFi/3G/LTE for best results.");
    }

    @Override
    public void onTaskComplete(int cPage,Boolean result, String msg) {
        // cPage 1 with success ends the flow. cPage 0 with success starts readiness polling. Any
        // failure opens the failure popup carrying cPage, so its tap retries the same stage. A
        // success with any other cPage does nothing.
        if(result && cPage==1) {
            AppPreferences.setIsComplete(getApplicationContext(), true);
            AppPreferences.setUserLoggedOut(getApplicationContext(),true);
            AppPreferences.setIsSameDevice(getApplicationContext(),true);
            // The animation is cancelled first so a later tick cannot lower the bar from 100.
            if (timer!=null){
                timer.cancel();
            }
            if (pgBar!=null){
                pgBar.setProgress(100);
            }
            AppsFlyerLib.getInstance().setCustomerUserId(AppPreferences.getphone(this));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Sync",true);
            AppsFlyerLib.getInstance().trackEvent(this, "Sync Completed", map);
            // Clearing the task leaves TutorialActivity as the only activity, and finish() ends
            // this one too.
            startActivity(new Intent(this, TutorialActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }else if(result&&cPage==0) {
            if (AppUtils.checkInternetConnection(this)) {
                Count=0;
                new DataProcessed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                AppUtils.message = "Preparing App For First Time Use";
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.soltatro.step3"));
            } else {
                // Posting to the main looper puts the popup on the UI thread, whichever thread
                // delivered the callback.
                final Handler mainHandler = new Handler(this.getMainLooper());
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        initiatePopupWindow(SyncContactActivity.this);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }else if (!result) {
            final Handler mainHandler = new Handler(this.getMainLooper());
            final Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The popup is skipped while the failure popup is already showing, so repeated
                    // failures do not stack popups.
                    if (popupWindow==null||!popupWindow.isShowing()){
                        initiatePopupWindow(SyncContactActivity.this,cPage);
                    }
                }
            };
            mainHandler.post(myRunnable);

        }
    }

    /**
     * The empty body makes the back key do nothing while this screen is up.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        DbManager.getInstance().closeDatabase();
        if (rec != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(rec);
        }
        // Removes only the most recent pending readiness retry.
        if (runnable!=null)
            handler.removeCallbacks(runnable);
        if (timer!=null)
            timer.cancel();

        super.onDestroy();
    }
    BroadcastReceiver rec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity is checked first for every action. When offline, any broadcast opens
            // the connectivity popup instead of updating progress.
            if (AppUtils.checkInternetConnection(SyncContactActivity.this)){
                if(intent.getAction().equals("com.soltatro.networkrefresh")) {

                    // Resumes whichever stage is unfinished: the sync task (unless one is
                    // running), or readiness polling starting again from Count 0.
                    if (!AppPreferences.isSyncedComplete(getApplicationContext())) {
                        if (AppUtils.syncTask == null || AppUtils.syncTask.getStatus() != AsyncTask.Status.RUNNING) {
                            AppUtils.syncTask = new SyncContactAsyncTask(SyncContactActivity.this, SyncContactActivity.this, true);
                            AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        }
                    } else {
                        Count=0;
                        new DataProcessed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        AppUtils.message = "Preparing App For First Time Use";
                        LocalBroadcastManager.getInstance(SyncContactActivity.this).sendBroadcast(new Intent("com.soltatro.step3"));
                    }
                }
                else if (intent.getAction().equals("com.soltatro.step1")) {
                    // step1 needs no progress update
                } else if (intent.getAction().equals("com.soltatro.step2")) {
                    // Each step fills the bar at once. After 2 s it shows the current
                    // AppUtils.message and starts a fresh animation: 180 s for step2, and 140 s
                    // for step3 and step4.
                    pgBar.setProgress(pgBar.getMax());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pgBar != null) {
                                txtMsg.setText(AppUtils.message);
                                setBarProgress(180);
                            }
                        }
                    }, 2000);
                }else if (intent.getAction().equals("com.soltatro.step3")) {
                    pgBar.setProgress(pgBar.getMax());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pgBar != null) {
                                txtMsg.setText(AppUtils.message);
                                setBarProgress(140);
                            }
                        }
                    }, 2000);

                }else if (intent.getAction().equals("com.soltatro.step4")) {
                    pgBar.setProgress(pgBar.getMax());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (pgBar != null) {
                                txtMsg.setText(AppUtils.message);
                                setBarProgress(140);
                            }
                        }
                    }, 2000);
                }
            }else {
                final Handler mainHandler = new Handler(SyncContactActivity.this.getMainLooper());
                final Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        initiatePopupWindow(SyncContactActivity.this);
                    }
                };
                mainHandler.post(myRunnable);
            }
        }
    };

    /**
     * Resets the bar to 0, then ticks once per second for i seconds. Each tick sets count*100/i
     * with integer division. For i = 180, tick 1 gives 0 and tick 90 gives 50; for i = 140, tick
     * 70 gives 50. onFinish does nothing, so the bar stops where the last tick left it.
     */
    private void setBarProgress(final int i) {
        if (timer!=null){
            timer.cancel();
        }
        pgBar.setProgress(0);
        timer =new CountDownTimer(i * 1000, 1000) {
            int count=0;
            @Override
            public void onTick(long l) {
                count++;
                int val = (count * 100) / i;
                pgBar.setProgress(val);
            }
            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * A tap with cPage 0 starts a new sync task; any other cPage restarts readiness polling from
     * Count 0. The tap then dismisses the popup and clears the application's popup flag. ctx must
     * be an Activity whose Application is MySingleton because of the casts. Exceptions while
     * building or showing the popup are printed and swallowed. This overload neither dismisses
     * earlier popups nor resets the bar.
     */
    public void initiatePopupWindow(final Context ctx,final int cPage) {
        if(timer!=null){
            timer.cancel();
        }
        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup,null);
            popupWindow = new PopupWindow(
                    layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            LinearLayout linTap=(LinearLayout)layout.findViewById(R.id.linTap);
            TextView msg=(TextView)layout.findViewById(R.id.msg);
            msg.setText("It appears you are on slow connection or your internet is unavailable.\nPlease check and try again !!");
            linTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cPage==0) {
                        AppUtils.syncTask = new SyncContactAsyncTask(ctx, SyncContactActivity.this, true);
                        AppUtils.syncTask.setListener(SyncContactActivity.this);
                        AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                    }else {
                        Count=0;
                        new DataProcessed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        AppUtils.message = "Preparing App For First Time Use";
                        LocalBroadcastManager.getInstance(SyncContactActivity.this).sendBroadcast(new Intent("com.soltatro.step3"));
                    }
                    popupWindow.dismiss();
                    ((MySingleton)((Activity) ctx).getApplication()).setPopup(false);
                }
            });
            ((MySingleton)((Activity) ctx).getApplication()).setPopup(true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPublish(final int count, final int total) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (pgBar!=null) {
                    int val = (count * 100) / total;
                    if (pgBar.getProgress()<val)
                    pgBar.setProgress(val);
                }
            }
        });
    }

    /**
     * Schedules one more DataProcessed run 15 s from now. DataProcessed calls this after each
     * failed poll.
     */
    private void startTimer(){
        runnable = new Runnable() {
            @Override
            public void run() {
                new DataProcessed().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[]{});
            }
        };
        handler.postDelayed(runnable, 15000);
    }
    /**
     * Polls readiness on a background thread with the device token and phone number. onPostExecute
     * runs on the UI thread and either advances to the details task or counts a failure.
     */
    private class DataProcessed extends AsyncTask<Void,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            return ServerConnections.isReady(AppUtils.getDeviceToken(SyncContactActivity.this), AppPreferences.getphone(SyncContactActivity.this));
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject main = new JSONObject(s);
                    String type = main.getString("type");
                    int res = main.getInt("code");
                    // Success needs code 200 and type "OK" (case ignored). A common_contact_count
                    // above 0 sets AppUtils.isCommon; a count of 0 leaves it as it was.
                    if (res == 200 && type.equalsIgnoreCase("OK")) {
                        int count = main.getJSONObject("payload").getInt("common_contact_count");
                        if (count > 0)
                            AppUtils.isCommon = true;
                        // When online, step4 is broadcast and the contact-details task starts.
                        // When offline, the connectivity popup opens instead.
                        if (AppUtils.checkInternetConnection(SyncContactActivity.this)) {
                            AppUtils.message = "Downloading Latest Updates";
                            LocalBroadcastManager.getInstance(SyncContactActivity.this).sendBroadcast(new Intent("com.soltatro.step4"));
                            AppUtils.getDetailTask = new contactDetailsAsyncTask(SyncContactActivity.this, SyncContactActivity.this);
                            AppUtils.getDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initiatePopupWindow(SyncContactActivity.this);
                                }
                            }, 300);
                        }


                        // Returning skips the failure counting below.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A null response, a non-OK reply or a parse error lands here. Failures 1 to 5 each
            // schedule a retry after 15 s. On the sixth, Count is 6 and the details task starts
            // anyway, so at most six polls run per reset.
            Count++;
            if (Count<=5) {

                startTimer();
            }
            else if (AppUtils.checkInternetConnection(SyncContactActivity.this)) {
                AppUtils.message = "Downloading Latest Updates";
                LocalBroadcastManager.getInstance(SyncContactActivity.this).sendBroadcast(new Intent("com.soltatro.step4"));
                AppUtils.getDetailTask = new contactDetailsAsyncTask(SyncContactActivity.this, SyncContactActivity.this);
                AppUtils.getDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initiatePopupWindow(SyncContactActivity.this);
                    }
                }, 300);
            }
        }
    }
    /**
     * Stops the animation, empties the bar, dismisses either popup and opens a new one. A tap
     * spins the icon and, only when online, broadcasts networkrefresh and dismisses the popup;
     * while still offline the popup stays. This overload has the same Activity and MySingleton
     * precondition as the other.
     */
    public void initiatePopupWindow(final Context ctx) {
        if(timer!=null){
            timer.cancel();
        }
        if(pgBar!=null){
            pgBar.setProgress(0);
        }
        if (popupWindow!=null&&popupWindow.isShowing())
            popupWindow.dismiss();
        if (popupWindow1!=null&&popupWindow1.isShowing())
            popupWindow1.dismiss();

        try {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup,null);
            popupWindow1 = new PopupWindow(
                    layout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            popupWindow1.showAtLocation(layout, Gravity.CENTER, 0, 0);
            LinearLayout linTap=(LinearLayout)layout.findViewById(R.id.linTap);
            final ImageView img=(ImageView)layout.findViewById(R.id.imgTap);
            linTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Animation myRotation = AnimationUtils.loadAnimation(ctx, R.anim.rotate);
                    img.startAnimation(myRotation);

                    if (AppUtils.checkInternetConnection(ctx)){
                        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("com.soltatro.networkrefresh"));
                        popupWindow1.dismiss();
                        ((MySingleton)((Activity) ctx).getApplication()).setPopup(false);
                    }

                }
            });
            ((MySingleton)((Activity) ctx).getApplication()).setPopup(true);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {

        // getCurrentFocus returns null when no view has focus. The resulting exception is printed
        // and onPause carries on.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }
    /**
     * Runs when the stored country code differs from the saved old code. It rewrites every stored
     * number for the new code, saves that code as the old one, and then starts the sync.
     */
    private class UpdateDbAsyncTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // Read once before the loop, so every row uses the same code and that exact value is
            // saved afterwards.
            String country=AppPreferences.getCode(SyncContactActivity.this);
            String query="Select id,displayContactNumber from contactsNumber";
            // The finally block closes the database even when a row throws. An exception from any
            // row is printed and ends the loop.
            DbManager.getInstance().openDatabase();
            try {
                Cursor c = DbManager.getInstance().getDetails(query);
                while (c != null && c.moveToNext()) {
                    String id = c.getString(c.getColumnIndex(DBHelper.CN_ID));
                    String number = c.getString(c.getColumnIndex(DBHelper.CN_DIS_NUMBER));
                    getUpdatedNumber(number, id);
                }
                if (c!=null){
                    c.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                DbManager.getInstance().closeDatabase();
            }
            // Saving the new code as the old one makes the equality check in onCreate pass next
            // time.
            AppPreferences.setOCode(SyncContactActivity.this, country);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Clearing the change flag sends onCreate down the plain readiness path next time. The
            // sync then starts, or the connectivity popup opens when offline.
            AppPreferences.setIsChange(SyncContactActivity.this,false);
            if (AppUtils.checkInternetConnection(SyncContactActivity.this)) {
                AppUtils.syncTask = new SyncContactAsyncTask(SyncContactActivity.this, SyncContactActivity.this, true);
                AppUtils.syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initiatePopupWindow(SyncContactActivity.this);
                    }
                }, 300);
            }

        }
    }
}
