/*
 * Runs a five-page walkthrough. onCreate shows the first fragment, and each tap on the button or
 * its container swaps in the next one; after the fifth page, the main tab screen replaces the
 * whole task. The index i names the next page to show. Taps are accepted only two seconds after
 * each page change, because loadNew removes the click listeners and startListener restores them
 * after the delay. On creation it also clears the tutorial flag and schedules three one-shot
 * reminder alarms.
 */
package com.soltatro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soltatro.fragment.fifthFragment;
import com.soltatro.fragment.firstFragment;
import com.soltatro.fragment.forthFragment;
import com.soltatro.fragment.secFragment;
import com.soltatro.fragment.thirdFragment;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

import java.util.Calendar;
import java.util.Locale;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Index of the next fragment to show: 1 to 4 while pages remain, and 5 once the last page is
     * showing.
     */
    int i = 0;

    /**
     * Shown in array order, so reordering here changes the page sequence; the size of five matches
     * the 5 checked in loadNew.
     */
    Fragment[] fragments = {new forthFragment(), new fifthFragment(),
            new firstFragment(),
            new thirdFragment(), new secFragment()};

    Button next;

    RelativeLayout nxtContainer;

    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorials);
        getWindow().setBackgroundDrawableResource(R.drawable.bg);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        nxtContainer = (RelativeLayout) findViewById(R.id.btn_container);

        next = (Button) findViewById(R.id.next);

        // setCompoundDrawables draws with the bounds already set on the drawable, so the arrow is
        // given a 50 by 50 pixel box first.
        Drawable image = getResources().getDrawable(R.drawable.arrow);
        image.setBounds(0, 0, 50, 50);
        next.setCompoundDrawables(null, null, image, null);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        ft.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
        ft.replace(R.id.fragment_container, fragments[i]);
        ft.commit();

        // The first page is already shown, so loadNew starts from index 1.
        i++;

        animation = AnimationUtils.loadAnimation(this, R.anim.button_animation);
        nxtContainer.startAnimation(animation);

        // Cleared as soon as the tutorial opens, before any page is finished.
        AppPreferences.setTutorial(this, false);
        setAlarms();

        startListener();

    }

    private void startListener() {
        // The listeners stay unset for two seconds after each page change, so a quick double tap
        // advances only one page.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setClickListener();
            }
        }, 2000);

    }

    private void setClickListener() {
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNew();

            }
        });

        nxtContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNew();
            }
        });

    }

    /**
     * Trace of taps from i = 1: pages 1 and 3 (odd) slide in from the bottom, and pages 2 and 4
     * use the normal enter animation. Showing page 4 relabels the button Done and leaves i at 5,
     * so the next tap starts the main screen.
     */
    private void loadNew() {
        try {
            // Removed first so a second tap during this change does nothing; the branch that shows
            // a page re-arms them through startListener.
            removeListener();

            if (i != 5) {
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                if (i % 2 != 0) {
                    ft.setCustomAnimations(R.anim.enterbottom_anim,
                            R.anim.exit_anim);
                } else {
                    ft.setCustomAnimations(R.anim.enter_anim, R.anim.exit_anim);
                }
                ft.replace(R.id.fragment_container, fragments[i]);
                ft.commit();
                if (i == 4) {
                    next.setText("Done");
                } else {
                    next.setText("Next");
                }
                i++;
                nxtContainer.startAnimation(animation);

                startListener();
            } else {
                // NEW_TASK with CLEAR_TASK drops this activity and anything under it from the
                // task, so back from the main screen does not return here. The key is TYPE in
                // capitals, and extra keys are case-sensitive, so TabMainActivity's check for a
                // lower-case type extra does not match it.
                startActivity(new Intent(TutorialActivity.this,
                        TabMainActivity.class).putExtra("TYPE", "")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void removeListener() {

        next.setOnClickListener(null);
        nxtContainer.setOnClickListener(null);

    }

    /**
     * Resets the three counters and arms three one-shot alarms on the same receiver, each with its
     * own request code and TYPE extra so the PendingIntents stay distinct. Example: run on day D,
     * the hide reminder fires on D+3, common on D+4 and cloud on D+5, and each trigger time is
     * stored in preferences.
     */
    private void setAlarms() {
        AlarmManager alarmManager = (AlarmManager) this
                .getSystemService(ALARM_SERVICE);

        AppPreferences.setCommonCount(this, 0);
        AppPreferences.setHideCount(this, 0);
        AppPreferences.setCloudCount(this, 0);

        Intent hideIntent = new Intent(this,
                ReminderReceiver.class);
        hideIntent.putExtra("TYPE", "HideContacts");
        Calendar hideCalendar = Calendar.getInstance(Locale.getDefault());

        PendingIntent hidePi = PendingIntent.getBroadcast(this,
                AppUtils.REM_ID_HIDE, hideIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling the matching PendingIntent clears an earlier schedule with this request code
        // before the new one is set; FLAG_UPDATE_CURRENT has already put this run's extra into it.
        alarmManager.cancel(hidePi);

        hideCalendar.add(Calendar.DATE, 3);
        alarmManager.set(AlarmManager.RTC_WAKEUP, hideCalendar.getTimeInMillis(), hidePi);
        AppPreferences
                .setHideTime(this, hideCalendar.getTimeInMillis());

        Intent commonIntent = new Intent(this,
                ReminderReceiver.class);
        commonIntent.putExtra("TYPE", "CommonContacts");
        Calendar commonCalendar = Calendar.getInstance(Locale.getDefault());

        PendingIntent commonPi = PendingIntent.getBroadcast(this,
                AppUtils.REM_ID_COMMON, commonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(commonPi);
        commonCalendar.add(Calendar.DATE, 4);
        alarmManager.set(AlarmManager.RTC_WAKEUP, commonCalendar.getTimeInMillis(),
                commonPi);

        AppPreferences.setCommonTime(this, commonCalendar.getTimeInMillis());

        Intent cloudIntent = new Intent(this,
                ReminderReceiver.class);
        cloudIntent.putExtra("TYPE", "CloudTag");
        Calendar cloudCalendar = Calendar.getInstance(Locale.getDefault());

        PendingIntent cloudPi = PendingIntent.getBroadcast(this,
                AppUtils.REM_ID_CLOUD, cloudIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmManager.cancel(cloudPi);
        cloudCalendar.add(Calendar.DATE, 5);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cloudCalendar.getTimeInMillis(),
                cloudPi);

        AppPreferences.setCloudTime(this, cloudCalendar.getTimeInMillis());

    }


}
