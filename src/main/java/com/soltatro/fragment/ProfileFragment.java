/*
 * Profile editing screen: it shows the stored profile, lets the user change it, and sends the
 * changes to the server. onCreate loads the active, searchable services into info, registers the
 * Facebook login callback and a local broadcast receiver, and opens the database. onCreateView
 * then binds the views, fills both lookup spinners and the other fields from the saved profile,
 * and sets the notification badge count. A new photo comes from the camera, the gallery or the
 * Facebook picture, is cropped and stored in finalPath, and is uploaded before the profile update
 * on save. The nested DatePickerFragment shares state with this fragment only through the static
 * fields edtDob, startC, time and fmt.
 */
package com.soltatro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soltatro.AdvProfileActivity;
import com.soltatro.MySingleton;
import com.soltatro.NotificationActivity;
import com.soltatro.ProfessionalServiceActivity;
import com.soltatro.R;
import com.soltatro.SettingsActivity;
import com.soltatro.Splash;
import com.soltatro.adapter.LookupAdapter;
import com.soltatro.asynctask.UpdateProfileAsyncTask;
import com.soltatro.asynctask.UpdateSettingAsyncTask;
import com.soltatro.asynctask.UploadImageAsyncTask;
import com.soltatro.dao.LookupInfo;
import com.soltatro.dao.Profile;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.ServerConnections;
import com.soundcloud.android.crop.Crop;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick works out which control was tapped by comparing the view with each stored field. The
 * header's left and right callbacks open the notification and settings screens.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener,
        CustomHeaderView.OnHeaderClick {
    /**
     * Request codes that onActivityResult dispatches on: 11 for the camera shot, 12 for the
     * gallery pick and 100 for the service chooser. ADV and the Crop library's own code are the
     * other two.
     */
    private static int LOAD_CAMERA_RESULTS = 11;
    private static int LOAD_IMAGE_RESULTS = 12;
    private static int GET_SERVICE_RESULTS = 100;
    /**
     * Static so that the static nested DatePickerFragment can write the chosen date into it. It
     * holds the view of the most recent onCreateView call.
     */
    private static EditText edtDob;
    /**
     * c is the picker's working calendar. startC holds the last loaded or chosen birth date and
     * seeds the picker's initial date.
     */
    public static Calendar c, startC;
    /**
     * Assigned in onCreate. Both setvalue and onDateSet format the date with it as dd/MM/yyyy.
     */
    private static SimpleDateFormat fmt;
    /**
     * Birth date in milliseconds, with 0 while no date has been loaded or picked. Every save sends
     * it divided by 1000, so in seconds.
     */
    private static Long time = (long) 0;
    /**
     * Set when a Facebook login is started and cleared only in the login onSuccess callback. While
     * it is true, further taps on the Facebook row are ignored.
     */
    private Boolean flag = false;
    private EditText edtService, edtName, edtComp;
    private TextView txtPhone, txtAdv;
    private TextView txtCloud, txtSearch;
    private LinearLayout linCloud, linSearch;
    private ImageView imgPic;
    private Spinner spnGender, spnProfile;
    private RelativeLayout relFb, relAdv;
    private Button btnSave;
    private CallbackManager callbackManager;
    private ArrayList<LookupInfo> gender, profile;
    private ArrayList<ServiceInfo> info;
    /**
     * Id of the chosen service. It stays -1 until a skill is read from preferences or returned by
     * the service chooser, and it is sent as that string on save.
     */
    Integer skillId = -1;
    /**
     * Lookup ids of the current gender and profile selections. The spinner listeners keep them up
     * to date, and both save paths send them.
     */
    int genderid, profileid;
    /**
     * Gender and profile ids parsed from the saved profile. setdata matches them against the
     * lookup lists.
     */
    int gid = 0, pid = 0;
    /**
     * List index shared by the gender match, the profile match and the Facebook gender match. Each
     * loop only writes it on a hit.
     */
    int position = 0;
    private AlertDialog photoDialog;
    Bitmap myBitmap;
    private ImageLoader loader;
    /**
     * Progress dialog created by showPg for each save and dismissed by the update listener or by a
     * failed image upload.
     */
    private MyCustomProgressDialog pd;
    private Tracker mTracker;
    private CustomHeaderView headerView;
    private View viewComp;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * Order matters: setupView must bind the views before setdata and setCount use them. setupView
     * also uses mTracker, which onCreate has already set because onCreate runs before
     * onCreateView.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile, container, false);
        setupView(view);
        setdata();
        setCount();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the CallbackManager is created and before LoginManager is
        // used.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        loader = MySingleton.getInstance(getActivity()).getImageLoader();
        callbackManager = CallbackManager.Factory.create();
        // The callback only receives login results because onActivityResult passes every result on
        // to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                callBack);
        // Paired with closeDatabase in onDestroy. getdata, and later getgender and getprofile in
        // setdata, query through this open connection.
        DbManager.getInstance().openDatabase();
        // Must be set before setvalue or onDateSet format a date.
        fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        // Fills info, which setvalue and setAdv search to turn saved ids into service names.
        getdata();
        MySingleton application = (MySingleton) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        // Every broadcast of this action refreshes the badge count through rec. onDestroy
        // unregisters the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(rec,
                new IntentFilter("com.linkbook.refresh_noti"));
    }

    /**
     * Reads the profile from preferences again on each call, so callers always see the latest
     * stored values.
     */
    private Profile getSaveddata() {
        return AppPreferences.getProfile(getActivity());
    }

    /**
     * Path of the local image currently shown. onSaveInstanceState saves it, and the Remove option
     * and Facebook downloads clear it.
     */
    private String imageUrl = "";

    /**
     * After recreation, a non-empty saved path is passed to setImage again. That also sets
     * finalPath, so the next save uploads the restored picture.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (!savedInstanceState.getString("Url").equals("")) {
                imageUrl = savedInstanceState.getString("Url");
                setImage(imageUrl);
            }
        }
        // Tags are fetched only when a connection is available. The task's onPostExecute calls
        // setTag whatever the response was.
        if (AppUtils.checkInternetConnection(getActivity())) {
            new getTagAsyncTask(getActivity()).execute();
        }
    }

    /**
     * Builds the gender and profile spinners from the lookup table, selects the saved values,
     * fills the other fields and wires the click listeners. It needs setupView to have bound the
     * views first.
     */
    private void setdata() {
        // Re-enabled near the end by setEnabled(true), once the list and selection are in place.
        spnGender.setEnabled(false);
        getgender();
        LookupAdapter adapter = new LookupAdapter(getActivity(),
                android.R.layout.simple_list_item_1, gender);

        spnGender.setAdapter(adapter);

        spnGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Index 0 of the list is the "Select Gender" placeholder that getgender adds, so
                // choosing it stores that entry's id.
                genderid = gender.get(position).getID();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // An empty saved value becomes "0", and a non-numeric value would make parseInt throw
        // NumberFormatException. For example, a saved gender of "2" with the list [placeholder, id
        // 1, id 2] gives position 2. With no match, position keeps its earlier value, which is 0
        // on the first run.
        String st = getSaveddata().getGender();
        if (st.equals(""))
            st = "0";
        gid = Integer.parseInt(st);
        for (int i = 0; i < gender.size(); i++) {
            if (gender.get(i).getID() == gid) {
                position = i;
                break;
            }
        }
        spnGender.setSelection(position);
        getprofile();
        LookupAdapter profileAdapter = new LookupAdapter(getActivity(),
                android.R.layout.simple_list_item_1, profile);
        spnProfile.setAdapter(profileAdapter);
        // When an entry named "company" (in any case) is chosen, the company field and its divider
        // are shown and refilled from the saved profile. Any other choice clears and hides them,
        // so that profile saves an empty company name.
        spnProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                profileid = profile.get(position).getID();
                if (profile.get(position).getName()
                        .equalsIgnoreCase("company")) {
                    edtComp.setVisibility(View.VISIBLE);
                    viewComp.setVisibility(View.VISIBLE);
                    edtComp.setText(getSaveddata().getCompanyName());
                } else {
                    edtComp.setText("");
                    edtComp.setVisibility(View.GONE);
                    viewComp.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        st = getSaveddata().getProfile();
        if (st.equals(""))
            st = "0";
        pid = Integer.parseInt(st);
        position = 0;
        for (int i = 0; i < profile.size(); i++) {
            // position is a field shared with the gender lookup above, so it starts again at 0;
            // if no profile id matches, the first entry is selected.
            if (profile.get(i).getID() == pid) {
                position = i;
                break;
            }
        }
        spnProfile.setSelection(position);
        // The same check is run here on the selected entry, so the company field's visibility
        // matches the saved profile no matter when the listener first fires.
        if (profile.get(position).getName().equalsIgnoreCase("company")) {
            edtComp.setVisibility(View.VISIBLE);
            viewComp.setVisibility(View.VISIBLE);
            edtComp.setText(getSaveddata().getCompanyName());
        } else {
            edtComp.setText("");
            edtComp.setVisibility(View.GONE);
            viewComp.setVisibility(View.GONE);
        }
        // setvalue fills the skill, phone, name, birth date, company and photo. setAdv fills the
        // advanced label, and setTag shows the stored tags.
        setvalue();
        setEnabled(true);
        setAdv();
        edtDob.setOnClickListener(this);
        edtService.setOnClickListener(this);
        imgPic.setOnClickListener(this);
        relFb.setOnClickListener(this);
        relAdv.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        setTag();
    }

    /**
     * Shows each tag row only when its stored text is non-empty. The getActivity check matters
     * because getTagAsyncTask calls this after a network call, which may finish after the fragment
     * has detached.
     */
    private void setTag() {
        if (getActivity() != null) {
            if (!AppPreferences.getProfile(getActivity()).getCloudTag()
                    .equals("")) {
                linCloud.setVisibility(View.VISIBLE);
                txtCloud.setText(AppPreferences.getProfile(getActivity())
                        .getCloudTag());
            } else {
                linCloud.setVisibility(View.GONE);
            }
            if (!AppPreferences.getProfile(getActivity()).getSearchTag()
                    .equals("")) {
                linSearch.setVisibility(View.VISIBLE);
                txtSearch.setText(AppPreferences.getProfile(getActivity())
                        .getSearchTag());
            } else {
                linSearch.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A screen-view hit is sent each time the view is built. The cloud row starts hidden and the
     * search row visible until setTag decides.
     */
    private void setupView(View view) {
        mTracker.setScreenName("Screen- Profile");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        headerView = (CustomHeaderView) view.findViewById(R.id.headerView);
        headerView.setTitle("Profile");
        headerView.setSetting(true);
        headerView.setNoti(true);
        headerView.setListener(this);
        edtName = (EditText) view.findViewById(R.id.edtName);
        edtComp = (EditText) view.findViewById(R.id.edtComp);
        edtDob = (EditText) view.findViewById(R.id.edtDob);
        edtService = (EditText) view.findViewById(R.id.edtService);
        viewComp = view.findViewById(R.id.viewComp);
        txtPhone = (TextView) view.findViewById(R.id.txtPhone);
        imgPic = (ImageView) view.findViewById(R.id.imgProfile1);
        relFb = (RelativeLayout) view.findViewById(R.id.relFb);
        spnGender = (Spinner) view.findViewById(R.id.spnGender);
        spnProfile = (Spinner) view.findViewById(R.id.spnProfile);
        relAdv = (RelativeLayout) view.findViewById(R.id.relAdv);
        txtAdv = (TextView) view.findViewById(R.id.txtAdv);
        txtCloud = (TextView) view.findViewById(R.id.txtCloud);
        txtSearch = (TextView) view.findViewById(R.id.txtSearch);
        linCloud = (LinearLayout) view.findViewById(R.id.linCloud);
        linSearch = (LinearLayout) view.findViewById(R.id.linSearch);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        linCloud.setVisibility(View.GONE);
        linSearch.setVisibility(View.VISIBLE);
    }

    /**
     * The only check before saving is that the trimmed name is not empty. Otherwise the name
     * message is shown and nothing is sent.
     */
    private void checkswitchdata() {
        if (edtName.getText().toString().trim().length() <= 0) {
            Toast.makeText(getActivity(), "Please enter your name",
                    Toast.LENGTH_LONG).show();
        } else {
            setSaveData();
        }

    }

    private void setSaveData() {
        savedata();

    }

    /**
     * Both outcomes dismiss the progress dialog. Success also broadcasts
     * "com.soltatro.refresh_image" so that any registered receivers can reload the picture.
     */
    UpdateSettingAsyncTask.UpdateListener listener = new UpdateSettingAsyncTask.UpdateListener() {

        @Override
        public void onUpdateFailed() {
            if (pd != null && pd.isShowing())
                pd.dismiss();
        }

        @Override
        public void onUpdateComplete() {
            if (pd != null && pd.isShowing())
                pd.dismiss();
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .sendBroadcast(
                            new Intent("com.soltatro.refresh_image"));
        }
    };
    /**
     * Runs after UploadImageAsyncTask finishes. On success, it moves the cropped file into the
     * per-phone cache path, drops the old picture from the Volley cache, and sends the profile
     * update using the uploaded filename.
     */
    UploadImageAsyncTask.onComplete imgListener = new UploadImageAsyncTask.onComplete() {

        @Override
        public void onResult(Boolean val, String bucket, String filename) {
            if (val) {
                if (finalPath != null) {
                    File f = new File(finalPath);
                    if (f.exists()) {
                        // The target is the same per-phone file that setvalue reads first, so the
                        // next load shows the new photo without downloading it.
                        File copy = new File(
                                Environment.getExternalStorageDirectory(),
                                "/Link Ladder/"
                                        + AppPreferences
                                                .getphone(getActivity())
                                        + ".jpg");
                        InputStream in;
                        try {
                            in = new FileInputStream(f);
                            OutputStream out = new FileOutputStream(copy);

                            // Copies in 1 KB chunks. The loop ends when read returns -1 at the end
                            // of the file.
                            byte[] buf = new byte[1024];
                            int len;
                            while ((len = in.read(buf)) > 0) {
                                out.write(buf, 0, len);
                            }
                            if (in != null)
                                in.close();
                            if (out != null)
                                out.close();
                            // The source is deleted only after the whole copy succeeds. An
                            // exception earlier leaves it in place.
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Spaces are replaced with %20 so the key matches the URL that setvalue passed to
                // the loader. isCached with 0, 0 looks for the entry stored with no size limit.
                if (loader.isCached(
                        AppPreferences.getUrl(getActivity()).replace(" ",
                                "%20"), 0, 0)) {
                    MySingleton.getInstance(getActivity()).clearBitmap(
                            AppPreferences.getUrl(getActivity()).replace(" ", "%20"));
                }
                // Cleared so that the next save does not upload the same file again.
                finalPath = "";
                String name, Skill, Gender, Area, SwitchStatus, Subskill, Address, Profile, CompanyName, web, lat, longi;
                name = edtName.getText().toString();
                Gender = String.valueOf(genderid);
                Profile = String.valueOf(profileid);
                Skill = String.valueOf(skillId);
                // Fields that this screen does not edit are taken from the saved profile, so the
                // update carries them through unchanged.
                Subskill = getSaveddata().getSubskill();
                SwitchStatus = getSaveddata().getSwitchstatus();
                Area = getSaveddata().getArea();
                Address = getSaveddata().getAddress();
                lat = getSaveddata().getLat();
                longi = getSaveddata().getLongi();
                web = getSaveddata().getWeb();
                CompanyName = edtComp.getText().toString();
                // time / 1000 sends seconds. setvalue multiplies the stored value by 1000 when it
                // reads it back.
                new UpdateProfileAsyncTask(getActivity(), name, Skill, filename,
                        Gender, time / 1000, SwitchStatus, Area,
                        Subskill, Address, Profile, lat, longi, web,
                        CompanyName, listener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                // No profile update is sent when the upload fails. The dialog is dismissed and the
                // user is asked to try again.
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                AppUtils.openUtilityDialog(getActivity(),
                        "Image not uploaded. Please try again.");
            }

        }
    };

    /**
     * Saves in one of two ways: upload a new image first and update from imgListener, or send the
     * update directly. Either way the progress dialog stays up until a listener dismisses it.
     */
    private void savedata() {
        hideKeyboard(edtService);
        String name, Skill, Gender, Area, SwitchStatus, Subskill, Address, Category;
        name = edtName.getText().toString();
        Address = getSaveddata().getAddress();
        Gender = String.valueOf(genderid);
        Category = String.valueOf(profileid);
        Skill = String.valueOf(skillId);
        Subskill = getSaveddata().getSubskill();
        SwitchStatus = getSaveddata().getSwitchstatus();
        Area = getSaveddata().getArea();
        // Offline, nothing is sent and no progress dialog is shown.
        if (AppUtils.checkInternetConnection(getActivity())) {
            showPg();
            // A non-empty finalPath means a cropped photo has been chosen since the last save. It
            // is uploaded under a name built from the stored phone number.
            if (!finalPath.equals("")) {
                new UploadImageAsyncTask(getActivity(), finalPath,
                        "linkladderprofileimages",
                        AppPreferences.getphone(getActivity()) + ".jpg",
                        imgListener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // With no new photo, the update names the phone-number file while a picture is
                // shown. After Remove the view has no drawable, so an empty image name is sent.
                String im = "";
                if (imgPic.getDrawable() != null)
                    im = AppPreferences.getphone(getActivity()) + ".jpg";
                new UpdateProfileAsyncTask(getActivity(), name, Skill, im,
                        Gender, time / 1000, SwitchStatus, Area,
                        Subskill, Address, Category, getSaveddata().getLat(),
                        getSaveddata().getLongi(), getSaveddata().getWeb(),
                        edtComp.getText().toString(), listener)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } else {
            AppUtils.noInternetDialog(getActivity());
        }
    }

    /**
     * relAdv and btnSave are not in this list, so they stay enabled whatever value is passed.
     */
    private void setEnabled(Boolean val) {
        edtName.setEnabled(val);
        edtDob.setEnabled(val);
        edtService.setEnabled(val);
        spnGender.setEnabled(val);
        spnProfile.setEnabled(val);
        relFb.setEnabled(val);
        imgPic.setEnabled(val);
        edtComp.setEnabled(val);
    }

    /**
     * Extends the platform DialogFragment, not the support version. It talks to the fragment only
     * through the outer static fields c, startC, time, edtDob and fmt.
     */
    public static class DatePickerFragment extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens on startC when a birth date was loaded or picked, and on today otherwise.
            c = Calendar.getInstance();
            if (startC != null)
                c.setTime(startC.getTime());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Calendar months start at 0, so month 1 is February and the earliest selectable date
            // is 1 February 1905. The maximum is now, so no future date can be picked.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, 1905);
            cal.set(Calendar.MONTH, 1);
            cal.set(Calendar.DATE, 1);
            DatePickerDialog dateDlg = new DatePickerDialog(getActivity(),
                    this, year, month, day);
            dateDlg.getDatePicker().setMaxDate(System.currentTimeMillis());
            dateDlg.getDatePicker().setMinDate(cal.getTimeInMillis());
            return dateDlg;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month_of_year,
                int day_of_month) {
            // startC starts from now with only year, month and day replaced, so it keeps the
            // current time of day. time then holds that moment in milliseconds.
            startC = Calendar.getInstance();
            startC.set(Calendar.YEAR, year);
            startC.set(Calendar.MONTH, month_of_year);
            startC.set(Calendar.DATE, day_of_month);
            time = startC.getTimeInMillis();
            edtDob.setText(fmt.format(startC.getTime()));
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every tapped view before dispatching.
        hideKeyboard(v);
        if (v.equals(edtDob)) {

            // Shown through the activity's platform FragmentManager, because DatePickerFragment is
            // a platform DialogFragment.
            DialogFragment newFragment = new DatePickerFragment();
            newFragment.show(getActivity().getFragmentManager(), "datePicker");
        } else if (v.equals(edtService)) {
            // Passes POS -2 and the current skill id. The choice comes back as a ServiceInfo in
            // the "DAO" extra under GET_SERVICE_RESULTS.
            startActivityForResult(new Intent(getActivity(),
                    ProfessionalServiceActivity.class).putExtra("POS", -2)
                    .putExtra("SID", skillId), GET_SERVICE_RESULTS);
        } else if (v.equals(imgPic)) {

            showOption(v);
        } else if (v.equals(relFb) && !flag) {
            if (AppUtils.checkInternetConnection(getActivity())) {
                LoginManager.getInstance().logInWithReadPermissions(this,
                        Arrays.asList("public_profile"));
                flag = true;
            } else {
                AppUtils.noInternetDialog(getActivity());
            }
        } else if (v.equals(relAdv)) {
            // The result comes back under ADV, where onActivityResult either refreshes the labels
            // or restarts at Splash.
            startActivityForResult(new Intent(getActivity(),
                    AdvProfileActivity.class), ADV);
        } else if (v.equals(btnSave)) {
            checkswitchdata();

        }
    }

    /**
     * When the switch status is "1", shows the name of the service whose id equals the saved
     * subskill. If several match, the last one wins, and with no match the label keeps its text.
     * Any other status shows "OFF". A non-numeric subskill makes parseInt throw.
     */
    private void setAdv() {
        if (getSaveddata().getSwitchstatus().equals("1")) {
            int subsuserID = Integer.parseInt(AppPreferences
                    .getProfile(getActivity()).getSubskill());
            for (ServiceInfo in : info) {
                if (in.getID() == subsuserID) {
                    txtAdv.setText(in.getName());
                }
            }
        } else {
            txtAdv.setText("OFF");
        }
    }

    /**
     * Loads the services whose status and search flags are both '1' into info. info is only
     * reassigned after the query returns, so a query that throws leaves it as it was.
     */
    private void getdata() {
        Cursor curs = null;
        try {
            String query = "SELECT * FROM " + DBHelper.TBL_SERVICE + " where "
                    + DBHelper.SERVICE_STATUS + "='1' AND "
                    + DBHelper.SERVICE_SEARCH + "='1'";

            curs = DbManager.getInstance().getDetails(query);
            info = new ArrayList<>();
            while (curs != null && curs.moveToNext()) {
                ServiceInfo in = new ServiceInfo();
                in.setID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_ID)));
                in.setName(curs.getString(curs
                        .getColumnIndex(DBHelper.SERVICE_NAME)));
                in.setPID(curs.getInt(curs.getColumnIndex(DBHelper.SERVICE_PID)));
                info.add(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curs != null) {
                curs.close();
            }
        }
    }

    /**
     * The list always starts with a "Select Gender" placeholder that has no id set. The active
     * lookup rows of group 1 follow it.
     */
    private void getgender() {
        gender = new ArrayList<>();
        LookupInfo in = new LookupInfo();
        in.setName("Select Gender");
        gender.add(0, in);
        Cursor curs = null;
        try {
            String query = "SELECT " + DBHelper.L_ID + "," + DBHelper.L_NAME
                    + " FROM " + DBHelper.TBL_LOOKUP + " where "
                    + DBHelper.L_STATUS + "='1' AND " + DBHelper.L_LKID
                    + "='1'";
            curs = DbManager.getInstance().getDetails(query);
            while (curs != null && curs.moveToNext()) {
                LookupInfo info = new LookupInfo();
                info.setID(curs.getInt(curs.getColumnIndex(DBHelper.L_ID)));
                info.setName(curs.getString(curs
                        .getColumnIndex(DBHelper.L_NAME)));
                gender.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curs != null) {
                curs.close();
            }
        }

    }

    /**
     * Same as getgender but for lookup group 2, with a "Select Profile" placeholder. Here the list
     * is created after the query runs.
     */
    private void getprofile() {
        Cursor curs = null;

        try {
            String query = "SELECT " + DBHelper.L_ID + "," + DBHelper.L_NAME
                    + " FROM " + DBHelper.TBL_LOOKUP + " where "
                    + DBHelper.L_STATUS + "='1' AND " + DBHelper.L_LKID
                    + "='2'";
            curs = DbManager.getInstance().getDetails(query);
            profile = new ArrayList<>();
            LookupInfo in = new LookupInfo();
            in.setName("Select Profile");
            profile.add(0, in);
            while (curs != null && curs.moveToNext()) {
                LookupInfo info = new LookupInfo();
                info.setID(curs.getInt(curs.getColumnIndex(DBHelper.L_ID)));
                info.setName(curs.getString(curs
                        .getColumnIndex(DBHelper.L_NAME)));
                profile.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curs != null) {
                curs.close();
            }
        }

    }

    public void setvalue() {

        // Shows the name of the saved skill when it is among the active, searchable services in
        // info. Otherwise the field stays empty, but skillId still holds the saved id and sends it
        // on save.
        if (!AppPreferences.getSkill(getActivity()).equals("")) {
            skillId = Integer.parseInt(AppPreferences.getSkill(getActivity()));
            for (ServiceInfo in : info) {
                if (in.getID() == skillId) {
                    edtService.setText(in.getName());
                }
            }

        }
        // The phone number is formatted with its stored country code, and two spaces are appended.
        txtPhone.setText(AppUtils.formatPhoneNumber(
                AppPreferences.getphone(getActivity()),
                AppPreferences.getCode(getActivity()))
                + "  ");
        edtName.setText(AppPreferences.getName(getActivity()).trim());
        edtName.setSelection(edtName.getText().length());
        // The stored birth date is in seconds, and "" or "0" means none. For example, "946684800"
        // becomes 946684800000 ms, which is 1 January 2000 00:00 UTC. It is shown in the default
        // time zone. time is set too, so an unchanged date is sent again on save.
        if (!getSaveddata().getDob().equals("")
                && !getSaveddata().getDob().equals("0")) {
            try {
                startC = Calendar.getInstance(Locale.getDefault());
                startC.setTimeInMillis(Long.valueOf(getSaveddata().getDob()) * 1000);
                edtDob.setText(fmt.format(startC.getTime()));
                time = startC.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        edtComp.setText(getSaveddata().getCompanyName());
        // A stored URL means there is a photo. The per-phone local copy is used when it exists;
        // otherwise the image is downloaded, shown clipped and written to that path for next time.
        if (!AppPreferences.getUrl(getActivity()).equals("")) {
            File f = new File(
                    Environment.getExternalStorageDirectory(),
                    "/Link Ladder/" + AppPreferences.getphone(getActivity())
                            + ".jpg");
            if (f.exists()) {
                imgPic.setImageBitmap(getClipped(BitmapFactory
                        .decodeFile(f.getAbsolutePath())));
            } else {
                // A failed download leaves the picture empty.
                loader.get(AppPreferences.getUrl(getActivity()).replace(" ",
                        "%20"), new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response,
                            boolean isImmediate) {
                        if (response.getBitmap() != null) {
                            try {
                                imgPic.setImageBitmap(getClipped(response
                                        .getBitmap()));
                                File f = new File(
                                        Environment
                                                .getExternalStorageDirectory(),
                                        "/Link Ladder/"
                                                + AppPreferences
                                                        .getphone(getActivity())
                                                + ".jpg");
                                // Overwrites the cache file at JPEG quality 100. If the folder
                                // does not exist, FileOutputStream throws, the exception is
                                // caught, and the picture is still shown.
                                OutputStream fOut = new FileOutputStream(f);
                                response.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                                fOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
    }

    // Masks the bitmap to a circle.
    public Bitmap getClipped(Bitmap paramBitmap) {
        // A null input returns null, and so does a failed allocation, so callers passing the
        // result to setImageBitmap clear the view.
        if (paramBitmap == null)
            return null;
        try {
            Bitmap inPlaceBitmap = Bitmap.createBitmap(paramBitmap.getWidth(),
                    paramBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas localCanvas = new Canvas(inPlaceBitmap);
            Paint localPaint = new Paint();
            Rect localRect = new Rect(0, 0, paramBitmap.getWidth(),
                    paramBitmap.getHeight());
            localPaint.setAntiAlias(true);
            localCanvas.drawARGB(0, 0, 0, 0);
            // The circle is centred with a radius of half the shorter side. For a 300×200 bitmap
            // the centre is (150, 100) and the radius 100. SRC_IN then keeps source pixels only
            // inside the circle and leaves the rest transparent.
            localCanvas.drawCircle(paramBitmap.getWidth() / 2, paramBitmap.getHeight() / 2,
                    Math.min(paramBitmap.getWidth(), paramBitmap.getHeight()) / 2, localPaint);
            localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
            return inPlaceBitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Hides the soft keyboard attached to the given view's window.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Camera and Gallery are always offered, and Remove only while a picture is shown. The
     * photoDialog field keeps the created dialog so each button can dismiss it.
     */
    private void showOption(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage("Upload photo using");
        dialog.setCancelable(true);
        dialog.setPositiveButton("Camera",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera writes its full image into a new file made by
                        // createImageFile. The result arrives under LOAD_CAMERA_RESULTS.
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            ex.printStackTrace();

                        }
                        // fileUri is kept so the camera result branch can find the photo file. If
                        // createImageFile failed, photoFile is null here and the camera is not opened.
                        if (photoFile != null)
                            fileUri = Uri.fromFile(photoFile);
                        Intent takePictureIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        if (photoFile != null
                                && takePictureIntent.resolveActivity(getActivity()
                                        .getPackageManager()) != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                            startActivityForResult(takePictureIntent,
                                    LOAD_CAMERA_RESULTS);
                        }
                        photoDialog.dismiss();
                    }
                });
        if (imgPic.getDrawable() != null) {
            dialog.setNeutralButton("Remove",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the view and both paths means the next save sends an empty
                            // image name and uploads nothing.
                            imgPic.setImageDrawable(null);
                            imageUrl = "";
                            finalPath = "";
                            photoDialog.dismiss();
                        }
                    });
        }
        dialog.setNegativeButton("Gallery",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens a chooser for picking from the external images collection. The
                        // result arrives under LOAD_IMAGE_RESULTS.
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.setType("image/*");
                        startActivityForResult(Intent.createChooser(i,
                                "Select Picture"), LOAD_IMAGE_RESULTS);
                        photoDialog.dismiss();
                    }
                });
        photoDialog = dialog.create();
        photoDialog.show();
    }

    /**
     * File of the latest camera shot or downloaded Facebook picture. A successful crop deletes
     * that file and sets this to null.
     */
    private Uri fileUri;
    /**
     * Rotation taken from the EXIF orientation tag: 0, 90, 180 or 270 degrees.
     */
    int rotationAngle = 0;

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Every result is passed to the Facebook callback manager first. Only RESULT_OK results
        // are then handled by request code.
        callbackManager.onActivityResult(requestCode, responseCode, data);
        if (requestCode == LOAD_CAMERA_RESULTS
                && responseCode == Activity.RESULT_OK) {

            try {
                try {
                    // For example, ORIENTATION_ROTATE_90 (tag value 6) gives rotationAngle 90. The
                    // shot is then decoded, rotated and written back over the same file, so the
                    // crop sees it upright. Errors here are caught and the crop still starts.
                    ExifInterface exif = new ExifInterface(fileUri.getPath());
                    String orientString = exif
                            .getAttribute(ExifInterface.TAG_ORIENTATION);
                    int orientation = orientString != null ? Integer
                            .parseInt(orientString)
                            : ExifInterface.ORIENTATION_NORMAL;
                    rotationAngle = 0;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                        rotationAngle = 90;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                        rotationAngle = 180;
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                        rotationAngle = 270;
                    if (rotationAngle > 0) {
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(imageUrl, bounds);
                        int srcWidth = bounds.outWidth;
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // inSampleSize 2 decodes at half the width and height before any density
                        // scaling.
                        opts.inSampleSize = 2;
                        opts.inScaled = true;
                        opts.inDensity = srcWidth;
                        opts.inTargetDensity = bounds.inSampleSize * 100;
                        Bitmap bm = BitmapFactory.decodeFile(fileUri.getPath(),
                                opts);
                        Matrix matrix = new Matrix();
                        matrix.setRotate(rotationAngle);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,
                                bm.getWidth(), bm.getHeight(), matrix, true);
                        File f = new File(fileUri.getPath());
                        OutputStream fOut = new FileOutputStream(f);
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,
                                100, fOut);
                        fOut.flush();
                        fOut.close();
                        if (bm != null)
                            bm.recycle();
                        if (rotatedBitmap != null)
                            rotatedBitmap.recycle();
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String realPath;
                realPath = fileUri.getPath();
                // The crop writes to a new temp file. The 200:200 aspect makes it square, and the
                // result comes back to this fragment under Crop.REQUEST_CROP.
                Uri destination = Uri.fromFile(createImageFile());
                Crop.of(Uri.parse("file://" + realPath), destination)
                        .withAspect(200, 200).start(getActivity(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == LOAD_IMAGE_RESULTS
                && responseCode == Activity.RESULT_OK && data != null) {
            // Turns the picked content URI into a file path through the MediaStore DATA column. If
            // the query returns no cursor, nothing happens.
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getActivity().getContentResolver().query(
                    selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();

                try {
                    Uri destination = Uri.fromFile(createImageFile());
                    Crop.of(Uri.parse("file://" + picturePath), destination)
                            .withAspect(200, 200).start(getActivity(), this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == GET_SERVICE_RESULTS
                && responseCode == Activity.RESULT_OK && data != null) {
            // The service chooser returns its choice as a serialized ServiceInfo. A null extra
            // leaves the skill unchanged.
            ServiceInfo in = (ServiceInfo) data
                    .getSerializableExtra("DAO");
            if (in != null) {
                edtService.setText(in.getName());
                skillId = in.getID();
            }
        } else if (requestCode == Crop.REQUEST_CROP
                && responseCode == Activity.RESULT_OK) {
            // Whatever file fileUri names, the camera shot or a downloaded picture, is deleted
            // once the crop succeeds.
            if (fileUri != null) {
                File f = new File(fileUri.getPath());
                if (f.exists()) {
                    f.delete();
                }
                fileUri = null;
            }
            // The cropped file goes to setImage, which sets finalPath so the next save uploads it.
            String path = Crop.getOutput(data).getPath();
            galleryAddPic();
            setImage(path);
        } else if (responseCode == Activity.RESULT_OK
                && requestCode == ADV && data != null) {
            if (!data.getBooleanExtra("ISDELETE", false)) {
                setAdv();
                txtPhone.setText(AppUtils.formatPhoneNumber(
                        AppPreferences.getphone(getActivity()),
                        AppPreferences.getCode(getActivity()))
                        + "  ");
            } else {
                getActivity().finish();
                startActivity(new Intent(getActivity(), Splash.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }

        }
    }

    /**
     * Returns the largest power of two that keeps both halved sides above the request. For
     * example, 1600×1200 with 200×200 gives halves of 800×600. 1 becomes 2 and then 4, and at 4
     * the halves are 200 and 150, which are no longer above 200, so it returns 4 and the image
     * decodes at 400×300. An image already within the request returns 1.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Path of the cropped image waiting to be uploaded, with "" meaning none. setImage sets it,
     * and Remove and a successful upload clear it.
     */
    String finalPath = "";

    /**
     * Stores the path in finalPath and imageUrl, re-encodes the file in place downsampled and
     * upright, and shows a circular copy. Bitmap.compress writes no EXIF data, so a second call on
     * the same file does not rotate it again.
     */
    private void setImage(String picturePath) {
        finalPath = picturePath;
        imageUrl = picturePath;
        try {
            ExifInterface exif = new ExifInterface(imageUrl);
            String orientString = exif
                    .getAttribute(ExifInterface.TAG_ORIENTATION);
            int orientation = orientString != null ? Integer
                    .parseInt(orientString)
                    : ExifInterface.ORIENTATION_NORMAL;
            rotationAngle = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;
            if (rotationAngle > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageUrl, bounds);
                int srcWidth = bounds.outWidth;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Aims at 200×200 through calculateInSampleSize, so a 1600×1200 file decodes with
                // sample size 4.
                opts.inSampleSize = calculateInSampleSize(bounds, 200, 200);
                opts.inScaled = true;
                opts.inDensity = srcWidth;
                opts.inTargetDensity = bounds.inSampleSize * 100;
                Bitmap bm = BitmapFactory.decodeFile(imageUrl, opts);
                Matrix matrix = new Matrix();
                matrix.setRotate(rotationAngle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight(), matrix, true);
                // The file is overwritten, so the uploaded file is this smaller, upright version.
                File f = new File(imageUrl);
                OutputStream fOut = new FileOutputStream(f);
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                if (bm != null)
                    bm.recycle();
                imgPic.setImageBitmap(getClipped(rotatedBitmap));
            } else {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageUrl, bounds);
                int srcWidth = bounds.outWidth;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = calculateInSampleSize(bounds, 200, 200);
                opts.inScaled = true;
                opts.inDensity = srcWidth;
                opts.inTargetDensity = bounds.inSampleSize * 100;
                Bitmap bm = BitmapFactory.decodeFile(imageUrl, opts);
                // Without rotation the file is still decoded downsampled and rewritten at JPEG
                // quality 100 over itself.
                File f = new File(picturePath);
                OutputStream fOut = new FileOutputStream(f);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
                fOut.close();
                imgPic.setImageBitmap(getClipped(bm));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the file that fileUri names when it is called.
     */
    private void galleryAddPic() {

        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        mediaScanIntent.setData(fileUri);
        getActivity().sendBroadcast(mediaScanIntent);

    }

    /**
     * Creates the image folder on external storage if needed. createTempFile adds a unique part
     * after the JPEG_ and yyyyMMdd_HHmmss prefix, so two calls in the same second still get
     * different files.
     */
    private File createImageFile() throws IOException {

        File storageDir = new File(Environment.getExternalStorageDirectory(),
                "/Link Ladder");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                storageDir);

        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onActivityCreated under the same "Url" key.
        outState.putString("Url", imageUrl);
    }

    /**
     * Runs only when a current access token exists. It asks for id, name, picture and gender,
     * fills the name, and selects the gender whose lookup name matches. It then downloads the
     * large profile picture and sends it through the same crop path as a camera shot.
     */
    private void fetchUserInfo() {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {

                        @Override
                        public void onCompleted(JSONObject me,
                                GraphResponse response) {

                            if (me != null) {
                                edtName.setText(me.optString("name"));
                                String s = me.optString("gender");
                                // Matches Facebook's gender string against lookup names in any
                                // case. With no match, position keeps its previous value.
                                for (int i = 0; i < gender.size(); i++) {
                                    if (gender.get(i).getName()
                                            .equalsIgnoreCase(s)) {
                                        position = i;
                                        break;
                                    }
                                }
                                spnGender.setSelection(position);
                                edtName.setSelection(edtName.length());
                                imgPic.setImageDrawable(null);
                                loader.get("https://graph.facebook.com/"
                                        + me.optString("id")
                                        + "/picture?type=large",
                                        new ImageLoader.ImageListener() {

                                            @Override
                                            public void onErrorResponse(
                                                    VolleyError error) {
                                                // A failed download leaves the picture cleared and
                                                // imageUrl empty. finalPath is not touched.
                                                imageUrl = "";
                                                imgPic.setImageDrawable(null);
                                            }

                                            @Override
                                            public void onResponse(
                                                    ImageLoader.ImageContainer response,
                                                    boolean isImmediate) {

                                                if (response.getBitmap() != null) {

                                                    try {
                                                        // The downloaded picture is saved into a temp file
                                                        // and recorded in fileUri, so a successful crop
                                                        // deletes it. setImage then sets imageUrl to the
                                                        // cropped path.
                                                        imageUrl = "";
                                                        File file = createImageFile();
                                                        OutputStream os = new BufferedOutputStream(
                                                                new FileOutputStream(
                                                                        file));
                                                        response.getBitmap()
                                                                .compress(
                                                                        Bitmap.CompressFormat.JPEG,
                                                                        100, os);
                                                        os.flush();
                                                        os.close();
                                                        fileUri = Uri
                                                                .fromFile(file);

                                                        String realPath = fileUri
                                                                .getPath();
                                                        Uri destination = Uri
                                                                .fromFile(createImageFile());
                                                        Crop.of(Uri
                                                                .parse("file://"
                                                                        + realPath),
                                                                destination)
                                                                .withAspect(200,
                                                                        200)
                                                                .start(getActivity(),
                                                                        ProfileFragment.this);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString(FIELDS, REQUEST_FIELDS);
            request.setParameters(parameters);
            // Sends the request asynchronously. The fields parameter limits the response to the
            // four fields listed in REQUEST_FIELDS.
            GraphRequest.executeBatchAsync(request);
        }
    }

    private static final String FIELDS = "fields";

    /**
     * Joined with commas into "id,name,picture,gender".
     */
    private static final String REQUEST_FIELDS = TextUtils.join(",", new String[] {
            "id", "name", "picture", "gender" });

    /**
     * Registered in onCreate. onSuccess fetches profile data only when this fragment's Facebook
     * row started the login, and resets flag. onError shows the SDK's message, and onCancel does
     * nothing.
     */
    FacebookCallback callBack = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            if (flag) {
                flag = false;
                fetchUserInfo();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            AppUtils.openUtilityDialog(getActivity(), e.getLocalizedMessage());
        }
    };
    /**
     * One request code shared by AdvProfileActivity and SettingsActivity, so both results go
     * through the same branch.
     */
    private int ADV = 1000;

    @Override
    public void onLeftClick(View v) {
        startActivity(new Intent(getActivity(), NotificationActivity.class));
    }

    @Override
    public void onRightClick(View v) {
        // Settings is started for a result, so an ISDELETE reply there also restarts the app at
        // Splash.
        startActivityForResult(new Intent(getActivity(), SettingsActivity.class), ADV);
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate. It also clears the picture and unregisters the
        // refresh receiver.
        DbManager.getInstance().closeDatabase();
        if (imgPic != null)
            imgPic.setImageBitmap(null);
        if (myBitmap != null)
            myBitmap.recycle();
        System.gc();
        if (rec != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    rec);
        super.onDestroy();
    }

    /**
     * An inner class so that onPostExecute can call the fragment's setTag. It fetches the profile
     * by phone number and device token off the main thread. On code 200 with type OK, it turns
     * service ids into names and stores them as the cloud and search tags. Code 101 goes to
     * AppUtils.deviceIdChange.
     */
    public class getTagAsyncTask extends AsyncTask<Void, Void, String> {
        private Context ctx;
        String array;

        public getTagAsyncTask(Context _ctx) {
            this.ctx = _ctx;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on a background thread and returns the raw response string for onPostExecute.
            return ServerConnections.getProfile(
                    AppPreferences.getphone(ctx), AppUtils.getDeviceToken(ctx));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // null, empty or malformed responses skip the preference updates, and setTag still
            // runs on the stored values.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject main = new JSONObject(result);

                    // getString and getInt throw JSONException when a key is missing. That is
                    // caught, leaving the stored tags unchanged.
                    String type = main.getString("type");
                    int code = main.getInt("code");
                    if (code == 200) {
                        if (type.equalsIgnoreCase("OK")) {
                            // Opened for the getServiceName lookups and closed again once both
                            // tags are stored.
                            DbManager.getInstance().openDatabase();
                            JSONObject obj = main
                                    .getJSONObject("payload");
                            if (obj.has("linkBookServiceId")) {
                                String id = obj
                                        .getString("linkBookServiceId");
                                // Stores the name of one service. It is "" when the id has no
                                // active service, which hides the cloud row.
                                AppPreferences.setCloudTag(ctx,getServiceName(id));

                            }

                            if (obj.has("suggestedService")) {
                                JSONArray arr = obj
                                        .getJSONArray("suggestedService");
                                StringBuilder sb = new StringBuilder();
                                // Ids with no active service name are skipped. " | " goes
                                // between the names that are kept.
                                for (int i = 0; i < arr.length(); i++) {
                                    String ids = arr.getString(i);
                                    String name = getServiceName(ids);
                                    if (!name.equals("")) {
                                        if (sb.length() > 0) {
                                            sb.append(" | ");
                                        }
                                        sb.append(name);
                                    }
                                }
                                // Stored even when empty, which hides the search row.
                                AppPreferences.setSearchTag(ctx,sb.toString());

                            }
                            DbManager.getInstance().closeDatabase();

                        }
                    } else if (code == 101) {
                        AppUtils.deviceIdChange(ctx);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            setTag();
        }

        /**
         * The id is quoted and escaped by sqlEscapeString, and only rows with status 1 count. It
         * returns "" when no row matches or the query throws.
         */
        private String getServiceName(String id) {
            String service = "";
            Cursor curs = null;
            try {
                String que = "Select serviceName from services where id = "
                        + DatabaseUtils.sqlEscapeString(id) + " and status=1";
                DbManager.getInstance().openDatabase();
                curs = DbManager.getInstance().getDetails(que);
                if (curs != null && curs.moveToFirst()) {
                    service = curs.getString(curs
                            .getColumnIndex(DBHelper.SERVICE_NAME));
                }
            } catch (Exception e) {
                return service;
            } finally {
                if (curs != null)
                    curs.close();
            }
            return service;
        }
    }

    /**
     * A new dialog for each save, which cannot be cancelled. The update listener or a failed image
     * upload dismisses it.
     */
    private void showPg() {
        pd = new MyCustomProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.show();
    }

    /**
     * Re-counts the unread badges each time a refresh broadcast arrives.
     */
    BroadcastReceiver rec = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setCount();
        }
    };

    /**
     * Shows the number of notification rows whose badgesCount is '0'. A null cursor or any
     * exception shows 0. The database is opened and closed around the query.
     */
    private void setCount() {
        DbManager.getInstance().openDatabase();
        try {
            String query = "Select id from notifications where badgesCount='0'";
            Cursor cursor = DbManager.getInstance().getDetails(query);
            if (cursor != null) {
                headerView.setCount(cursor.getCount());
                cursor.close();
            } else {
                headerView.setCount(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            headerView.setCount(0);
        }
        DbManager.getInstance().closeDatabase();
    }
}
