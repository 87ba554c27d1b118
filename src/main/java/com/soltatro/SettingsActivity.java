/*
 * Shows a notification settings screen with links to other screens, keeping one push switch and
 * four topic boxes in step with saved preferences and the server. Initial states come from
 * AppPreferences. Each online change to the switch or a box records the touched control in
 * lastClicked and calls getStatus. getStatus turns the widget states into "1"/"0" strings and
 * starts UpdateSettingAsyncTask with this activity as listener. The task's callbacks then either
 * save the states and update lastCheck, or roll the widgets back from lastCheck and the
 * preferences. The delete and advanced-profile screens return results that decide whether this
 * screen finishes or refreshes its label.
 */
package com.soltatro;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.asynctask.UpdateSettingAsyncTask;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener,
        UpdateSettingAsyncTask.UpdateListener, CustomHeaderView.OnHeaderClick {
    private Switch btnPush;
    private CheckedTextView chkCommon, chkNew, chkFav, chkGeneral;
    /**
     * Switch state as of the last successful update; it starts from the saved preference and is
     * what onUpdateFailed restores.
     */
    private Boolean lastCheck;
    /**
     * Control whose change is being sent; it is set before every getStatus call, so the callbacks
     * can tell a switch change from a box change.
     */
    private View lastClicked;
    /**
     * "1"/"0" flags built by getStatus from the widget states and passed to the update task.
     */
    private String pushstatus, commonFriendUpdatesStatus, newServiceUpdatesStatus,
            favoriteServiceUpdatesStatus, generalStatus;
    /**
     * Row of topic boxes, shown only while the switch is on.
     */
    private LinearLayout linSub;
    private RelativeLayout relChange, relDelete, relFeedback, relAdv;
    private TextView txtAdv;
    private CustomHeaderView headerView;
    private Tracker mTracker;
    /**
     * Request code for the advanced-profile screen; onActivityResult uses it to know when to
     * reload txtAdv.
     */
    private int ADV = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Obtain the shared Tracker instance.
        MySingleton application = (MySingleton) getApplication();
        mTracker = application.getDefaultTracker();

        setupView();


    }

    private void setupView() {
        // The screen name is set before the hit is sent, so this screen view is reported under the
        // Settings name.
        mTracker.setScreenName("Screen- " + "Settings");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        headerView = (CustomHeaderView) findViewById(R.id.headerView);
        btnPush = (Switch) findViewById(R.id.switchNoti);
        chkCommon = (CheckedTextView) findViewById(R.id.chkCommon);
        chkNew = (CheckedTextView) findViewById(R.id.chkNew);
        chkFav = (CheckedTextView) findViewById(R.id.chkFav);
        chkGeneral = (CheckedTextView) findViewById(R.id.chkGeneral);
        linSub = (LinearLayout) findViewById(R.id.linSub);
        relChange = (RelativeLayout) findViewById(R.id.relChange);
        relDelete = (RelativeLayout) findViewById(R.id.relDelete);
        relFeedback = (RelativeLayout) findViewById(R.id.relFeedback);
        relAdv = (RelativeLayout) findViewById(R.id.relAdv);
        txtAdv = (TextView) findViewById(R.id.txtAdv);
        // Widgets start from the saved preferences, which onUpdateComplete writes after each
        // successful update.
        chkCommon.setChecked(AppPreferences.isCommon(SettingsActivity.this));
        chkNew.setChecked(AppPreferences.isNewService(SettingsActivity.this));
        chkFav.setChecked(AppPreferences.isFav(SettingsActivity.this));
        chkGeneral.setChecked(AppPreferences.isGeneral(SettingsActivity.this));
        btnPush.setChecked(AppPreferences.isPush(SettingsActivity.this));

        chkCommon.setOnClickListener(this);
        chkNew.setOnClickListener(this);
        chkFav.setOnClickListener(this);
        chkGeneral.setOnClickListener(this);
        relChange.setOnClickListener(this);
        relFeedback.setOnClickListener(this);
        relDelete.setOnClickListener(this);
        relAdv.setOnClickListener(this);

        lastCheck = btnPush.isChecked();

        // Visibility is set here as well because the checked-change listener is registered after
        // setChecked, so it does not fire for the initial state.
        if (btnPush.isChecked()) {
            linSub.setVisibility(View.VISIBLE);
        } else {
            linSub.setVisibility(View.GONE);
        }
        // A touch listener is used so the request goes out on ACTION_DOWN, before the switch flips
        // its own state; getStatus therefore sees the state the user is leaving.
        btnPush.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;

                if (AppUtils.checkInternetConnection(SettingsActivity.this)) {
                    // Returning false lets the Switch handle the touch and toggle itself as usual.
                    result = false;
                    lastClicked = v;
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getStatus();
                    }

                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        AppUtils.noInternetDialog(SettingsActivity.this);
                    }
                    // Consume the touch so the switch stays unchanged while offline.
                    result = true;
                }

                return result;
            }
        });

        btnPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (btnPush.isChecked()) {
                    linSub.setVisibility(View.VISIBLE);
                } else {
                    linSub.setVisibility(View.GONE);
                }
            }
        });
        // hideKeyboard uses linSub only for its window token.
        hideKeyboard(linSub);
        headerView.setTitle("Settings");
        headerView.setListener(this);
        headerView.setBack(true);
        getdata();
    }

    /**
     * When the profile's switch status is "1", shows in txtAdv the name of the active service
     * whose id equals the profile's subskill; otherwise it shows "OFF". For example, subskill "12"
     * builds a query ending in SERVICE_ID ='12'.
     */
    private void getdata() {
        if (AppPreferences.getProfile(SettingsActivity.this).getSwitchstatus().equals("1")) {
            // Parsing to int before building the query means only an integer value reaches the SQL
            // string.
            int subskillid = Integer.parseInt(AppPreferences
                    .getProfile(SettingsActivity.this).getSubskill());
            DbManager.getInstance().openDatabase();
            Cursor curs = null;
            try {
                String query = "SELECT * FROM " + DBHelper.TBL_SERVICE + " where " + DBHelper.SERVICE_STATUS + "='1'"
                        + " AND " + DBHelper.SERVICE_ID + " ='" + subskillid + "'";
                curs = DbManager.getInstance().getDetails(query);
                // A null cursor or one with no matching row falls through to "OFF".
                if (curs != null && curs.moveToFirst()) {
                    txtAdv.setText(curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME)));

                } else {
                    txtAdv.setText("OFF");

                }
            } catch (final Exception e) {
                // On any exception inside the try, the stack trace is printed and txtAdv keeps its
                // previous text.
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally so it is released even when reading fails; the
                // database itself is closed after the try.
                if (curs != null) {
                    curs.close();
                }
            }
            DbManager.getInstance().closeDatabase();
        } else {
            txtAdv.setText("OFF");
        }

    }

    @Override
    public void onClick(View v) {
        lastClicked = v;
        if (v.equals(chkCommon)) {
            if (AppUtils.checkInternetConnection(SettingsActivity.this)) {
                // The box is toggled locally before sending, so getStatus reads the new value;
                // offline it stays untouched.
                chkCommon.toggle();
                getStatus();

            } else {
                AppUtils.noInternetDialog(SettingsActivity.this);
            }

        } else if (v.equals(chkNew)) {
            if (AppUtils.checkInternetConnection(SettingsActivity.this)) {
                chkNew.toggle();
                getStatus();

            } else {
                AppUtils.noInternetDialog(SettingsActivity.this);
            }

        } else if (v.equals(chkFav)) {
            if (AppUtils.checkInternetConnection(SettingsActivity.this)) {
                chkFav.toggle();
                getStatus();

            } else {
                AppUtils.noInternetDialog(SettingsActivity.this);
            }

        } else if (v.equals(chkGeneral)) {
            if (AppUtils.checkInternetConnection(SettingsActivity.this)) {
                chkGeneral.toggle();
                getStatus();

            } else {
                AppUtils.noInternetDialog(SettingsActivity.this);
            }

        } else if (v.equals(relFeedback)) {
            Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
            startActivity(intent);
        } else if (v.equals(relChange)) {
            Intent intent = new Intent(SettingsActivity.this, ChangeNumberMsgActivity.class);
            // onActivityResult has no branch for 101, so nothing happens here when that screen
            // returns.
            startActivityForResult(intent, 101);
        } else if (v.equals(relDelete)) {
            Intent intent = new Intent(SettingsActivity.this, DeleteActivity.class);
            // A RESULT_OK from this request makes onActivityResult end this screen with ISDELETE
            // true.
            startActivityForResult(intent, 1010);
        } else if (v.equals(relAdv)) {
            Intent intent = new Intent(SettingsActivity.this, AdvProfileActivity.class);
            startActivityForResult(intent, ADV);
        }

    }

    public void getStatus() {

        // While the switch is on, all three of chkCommon, chkNew and chkGeneral unchecked turns it
        // off; chkFav takes no part. Example: the switch is on and only chkCommon is checked, then
        // the user unchecks it. onClick toggles it, this branch sets btnPush false, and the else
        // branch below sends pushstatus "0".
        if (btnPush.isChecked()) {
            if (chkCommon.isChecked() && chkNew.isChecked() && chkGeneral.isChecked()) {
                btnPush.setChecked(true);
                chkCommon.setChecked(true);
                chkNew.setChecked(true);
                chkGeneral.setChecked(true);

            } else if (!chkCommon.isChecked() && !chkNew.isChecked() && !chkGeneral.isChecked()) {
                btnPush.setChecked(false);
                chkCommon.setChecked(false);
                chkNew.setChecked(false);
                chkGeneral.setChecked(false);
            }
        }

        // For a switch touch, getStatus runs on ACTION_DOWN before the toggle, so the meaning is
        // inverted. A checked switch means turning off: it sends "0" and clears all four boxes. An
        // unchecked switch means turning on: it sends "1" and checks all four.
        if (lastClicked == btnPush) {
            if (btnPush.isChecked()) {
                chkCommon.setChecked(false);
                chkGeneral.setChecked(false);
                chkNew.setChecked(false);
                chkFav.setChecked(false);
                pushstatus = "0";
            } else {
                pushstatus = "1";
                chkCommon.setChecked(true);
                chkGeneral.setChecked(true);
                chkNew.setChecked(true);
                chkFav.setChecked(true);
            }
        } else {
            // For box clicks the switch already shows its current state, so that state is sent as
            // is.
            if (btnPush.isChecked()) {
                pushstatus = "1";
            } else {
                pushstatus = "0";
            }
        }
        if (chkCommon.isChecked()) {
            commonFriendUpdatesStatus = "1";
        } else {
            commonFriendUpdatesStatus = "0";
        }
        if (chkNew.isChecked()) {
            newServiceUpdatesStatus = "1";
        } else {
            newServiceUpdatesStatus = "0";
        }
        if (chkFav.isChecked()) {
            favoriteServiceUpdatesStatus = "1";
        } else {
            favoriteServiceUpdatesStatus = "0";
        }
        if (chkGeneral.isChecked()) {
            generalStatus = "1";
        } else {
            generalStatus = "0";
        }
        // Offline, nothing is sent here, and the widgets keep their local changes.
        if (AppUtils.checkInternetConnection(SettingsActivity.this)) {
            new UpdateSettingAsyncTask(this, pushstatus, commonFriendUpdatesStatus, "0",
                    generalStatus, newServiceUpdatesStatus,
                    favoriteServiceUpdatesStatus, this).execute();
        } else {
            AppUtils.noInternetDialog(SettingsActivity.this);
        }
    }

    @Override
    public void onUpdateComplete() {

        // For a switch change, the switch is set to the opposite of lastCheck, which is the state
        // before the touch, and that becomes the new lastCheck. For box changes, lastCheck just
        // takes the current switch state, which getStatus may have turned off.
        if (lastClicked.equals(btnPush)) {
            if (lastCheck) {
                btnPush.setChecked(false);
            } else {
                btnPush.setChecked(true);
            }

            lastCheck = btnPush.isChecked();

        } else if (lastClicked.equals(chkCommon)) {

            lastCheck = btnPush.isChecked();

        } else if (lastClicked.equals(chkNew)) {

            lastCheck = btnPush.isChecked();
        } else if (lastClicked.equals(chkFav)) {
            lastCheck = btnPush.isChecked();
        } else if (lastClicked.equals(chkGeneral)) {

            lastCheck = btnPush.isChecked();
        }
        // Preferences are written only after a successful update, so they hold the last confirmed
        // state that onUpdateFailed and the next setupView read.
        AppPreferences.setIsCommon(SettingsActivity.this, chkCommon.isChecked());
        AppPreferences.setIsNewService(SettingsActivity.this, chkNew.isChecked());
        AppPreferences.setIsFav(SettingsActivity.this, chkFav.isChecked());
        AppPreferences.setIsGeneral(SettingsActivity.this, chkGeneral.isChecked());
        AppPreferences.setIsPush(SettingsActivity.this, btnPush.isChecked());
    }

    @Override
    public void onUpdateFailed() {

        // This rolls the switch back to lastCheck and the boxes back to the last confirmed state,
        // which the preferences hold whichever control was touched.
        btnPush.setChecked(lastCheck);
        chkCommon.setChecked(AppPreferences.isCommon(SettingsActivity.this));
        chkGeneral.setChecked(AppPreferences.isGeneral(SettingsActivity.this));
        chkNew.setChecked(AppPreferences.isNewService(SettingsActivity.this));
        chkFav.setChecked(AppPreferences.isFav(SettingsActivity.this));
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);
        // Flags of 0 hide the soft keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onLeftClick(View view) {
        // The header's left button goes through onBackPressed so the ISDELETE false result is set
        // before finishing.
        onBackPressed();
    }

    /**
     * The header's right button has no action on this screen.
     */
    @Override
    public void onRightClick(View view) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the advanced-profile screen reloads txtAdv from the updated
        // profile.
        if (resultCode == RESULT_OK && requestCode == ADV) {
            getdata();
        } else if (resultCode == RESULT_OK && requestCode == 1010) {
            // A confirmed deletion is passed up to the caller with ISDELETE true, and this screen
            // closes.
            Intent intent = new Intent();
            intent.putExtra("ISDELETE", true);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with ISDELETE false, so the caller can tell a normal exit
        // from a deletion, which sends true.
        Intent data = new Intent();
        data.putExtra("ISDELETE", false);
        setResult(RESULT_OK, data);
        finish();
    }

}
