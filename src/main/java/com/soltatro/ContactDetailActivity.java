/*
 * Shows the detail screen for one device contact, received as a serialized ContactInfo under the
 * intent extra "DAO", and lets the user tag, rate, hide, share, invite or report it. getData reads
 * the local SQLite tables into a fresh ContactInfo held in info, then always calls setData to draw
 * it; every action that changes state ends by calling getData again to redraw. serviceMap must be
 * filled before the first draw, because setData turns service ids into names through it. A
 * successful rating can chain a Facebook post and then a Twitter post, which pass through the
 * login callbacks and onActivityResult. The database is opened in onCreate and closed in
 * onDestroy.
 */
package com.soltatro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.itgc.t4jtwitterlogin.T4JTwitterLoginActivity;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.RateAsyncTask;
import com.soltatro.asynctask.ReportAsyncTask;
import com.soltatro.asynctask.ShareSocialAsyncTask;
import com.soltatro.asynctask.SyncContactAsyncTask;
import com.soltatro.asynctask.TPostAsyncTask;
import com.soltatro.asynctask.hideAsyncTask;
import com.soltatro.asynctask.tagAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.MyCustomProgressDialog;
import com.soltatro.utils.AppPreferences;
import com.soltatro.utils.AppUtils;
import com.soltatro.utils.CheckableRelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class ContactDetailActivity extends AppCompatActivity implements View.OnClickListener{
    /** Request code for the Twitter login screen, checked again in onActivityResult. */
    private static final int TWITTER_LOGIN_REQUEST_CODE = 1001;
    /**
     * Working copy rebuilt from the database on every getData call; only the ID, number and name
     * are carried over from the intent's object in.
     */
    private ContactInfo info;
    private String name = "";
    private RatingBar btn_rate;
    private TextView txt_rate;
    /**
     * The contact exactly as passed in the intent; read only for its ID, number and name.
     */
    private ContactInfo in;
    private Button btnTag,btnInvite;
    private RelativeLayout relReport,relHide,relShare,relSearchable;
    private LinearLayout linCall;
    private RelativeLayout relMyTag,relRate;
    private View viewSearchable;
    /**
     * The rating dialog, kept in a field so the async completion callbacks can dismiss it.
     */
    private Dialog rateDialog;
    /**
     * Subscriber contacts loaded by getSubsList; the share action needs this list to be non-empty.
     */
    private ArrayList<ContactInfo> subsInfo;
    private static int GET_TAG_RESULTS = 10000;
    /**
     * Maps service id to service name, holding only services with status 1 and search 1; an id
     * that is not in the map yields null in setData.
     */
    private HashMap<Integer, String> serviceMap;
    private MyCustomProgressDialog pd;
    /**
     * flag is set only when ShareOnFb starts a Facebook login, so that a later login success goes
     * on to post; isFb and isTw hold the share targets from the last rating result.
     */
    private Boolean flag = false,isFb,isTw;
    /**
     * callbackManager receives the Facebook login result and mCallbackManager the share dialog
     * result; onActivityResult feeds both.
     */
    private CallbackManager callbackManager;
    private CallbackManager mCallbackManager;
    /**
     * tag is the service name put into the share text; setData sets it from the self tag and then
     * overwrites it with the suggested tag when one exists.
     */
    private String tag = "",textShare = "";
    private Tracker mTracker;
    private CheckableRelativeLayout btn_fb,btn_twitter;

    /**
     * Setup order matters: the SDK is initialized before the callback managers are created, the
     * database is opened before any query, and the service map is loaded before setupView draws.
     */
    @SuppressLint("UseSparseArrays") @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactdetail);
        FacebookSdk.sdkInitialize(getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        callbackManager = CallbackManager.Factory.create();

        in = (ContactInfo) getIntent().getSerializableExtra("DAO");
        serviceMap = new HashMap<Integer, String>();
        // Paired with closeDatabase in onDestroy; every query in this class depends on this open
        // call.
        DbManager.getInstance().openDatabase();
        // The title prefers the trimmed contact name and falls back to the number passed through
        // AppUtils.trimZero when the name is null or blank.
        if (in.getName() != null && !in.getName().trim().equals("")) {
            name = in.getName().trim();
        } else {
            name = AppUtils.trimZero(in.getNumber());
        }
        // Must run before setupView, because setupView leads to getData and then setData, which
        // looks up tag names in serviceMap.
        getServiceList();
        // Login results reach callBack only after onActivityResult forwards them to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, callBack);

        MySingleton application = (MySingleton) getApplication();
        mTracker = application.getDefaultTracker();
        setupView();

    }

    CollapsingToolbarLayout collapsingToolbar;
    private ImageView header;
    int mutedColor = R.attr.colorPrimary;
    private TextView txtCloud,txtCloud1,txtUserTag,txtSearch,txtHide,txtMyTag,txtBRate;
    private ImageView imgHide,imgInfo,imgInfo1,imgInfo2,imgBRate;

    /**
     * Binds all views and routes their clicks to onClick, then loads the data; getData writes into
     * txtSearch and the other views, so they have to be bound first.
     */
    private void setupView(){
        // Records an analytics screen view each time the screen is set up.
        mTracker.setScreenName("Screen- Contact Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Toolbar toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar =(CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setTitle(name);

        header = (ImageView) findViewById(R.id.header);

        relReport = (RelativeLayout)findViewById(R.id.relReport);
        txtBRate = (TextView)findViewById(R.id.txtBRate);
        imgBRate = (ImageView)findViewById(R.id.imgBRate);
        txtSearch = (TextView)findViewById(R.id.txtSearch);
        relHide = (RelativeLayout)findViewById(R.id.relHide);
        relShare = (RelativeLayout)findViewById(R.id.relShare);
        relRate = (RelativeLayout)findViewById(R.id.relRate);
        linCall = (LinearLayout)findViewById(R.id.linCall);
        txtHide = (TextView)findViewById(R.id.txtHide);
        txtMyTag = (TextView)findViewById(R.id.txtMyTag);
        relSearchable = (RelativeLayout)findViewById(R.id.relSearchable);
        viewSearchable = (View)findViewById(R.id.viewSearchable);
        btnTag = (Button)findViewById(R.id.btnMyTag);
        relMyTag = (RelativeLayout)findViewById(R.id.relMyTag);
        btnInvite = (Button)findViewById(R.id.btnUserTag);
        txtUserTag = (TextView)findViewById(R.id.txtUserTag);
        txtCloud = (TextView)findViewById(R.id.txtCloud);
        txtCloud1 = (TextView)findViewById(R.id.txtCloud1);
        imgHide = (ImageView)findViewById(R.id.imgHide);
        imgInfo = (ImageView)findViewById(R.id.imgMyArr);
        imgInfo1 = (ImageView)findViewById(R.id.imgUserArr);
        imgInfo2 = (ImageView)findViewById(R.id.imgCloudArr);
        // All of these views share one listener, this activity, and onClick tells them apart by
        // identity.
        btnTag.setOnClickListener(this);
        btnInvite.setOnClickListener(this);
        relRate.setOnClickListener(this);
        relShare.setOnClickListener(this);
        relHide.setOnClickListener(this);
        relReport.setOnClickListener(this);
        relMyTag.setOnClickListener(this);
        imgInfo.setOnClickListener(this);
        imgInfo1.setOnClickListener(this);
        imgInfo2.setOnClickListener(this);
        getData();
        getSubsList();

    }

    /**
     * Draws info into the views, and can be called again on every refresh; each block is wrapped
     * so a bad value only stops that block.
     */
    private void setData(){
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.header));
        collapsingToolbar.setStatusBarScrimColor(getResources().getColor(R.color.black_trans80));

        try {
            // Clears the number rows left from an earlier refresh so they are not duplicated.
            linCall.removeAllViews();
            ArrayList<NumberInfo> infos = AppUtils.getDisplayContacts(info.getID());
            for (int i = 0; i < infos.size(); i++) {
                View row = LayoutInflater.from(this)
                        .inflate(R.layout.callcell, linCall, false);
                TextView txtCall = (TextView) row.findViewById(R.id.txtCall);
                txtCall.setText(infos.get(i).getNumber());
                // The row's tag carries its NumberInfo, so one listener type can read back which
                // number was tapped.
                row.setTag(infos.get(i));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            NumberInfo number = (NumberInfo) v.getTag();
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call.
                            Intent callIntent = new Intent(
                                    Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel: "
                                    + number.getNumber()));
                            startActivity(callIntent);

                        } catch (Exception e) {

                        }
                    }
                });
                linCall.addView(row);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // A hidden flag of 1 means hidden, so the label offers the opposite action.
            if (info.getIsHidden() == 1) {
                txtHide.setText("Unhide this Contact");
                imgHide.setImageResource(R.drawable.hidden);
            } else {
                txtHide.setText("Hide this Contact");
                imgHide.setImageResource(R.drawable.unhide);
            }

            // With no average rate, an image replaces the number; otherwise the value is shown to
            // one decimal, so "3.6667" displays as 3.7.
            if (info.getAvgRate() == null || info.getAvgRate().equals("")) {
                txtBRate.setText("");
                imgBRate.setVisibility(View.VISIBLE);
            } else {
                try {
                    imgBRate.setVisibility(View.GONE);
                    txtBRate.setText(String.format("%.1f", Double.parseDouble(info.getAvgRate())));
                } catch (Exception e) {

                }
            }

            // A tagged id of 0 means the user has not tagged this contact, so the tag button is
            // shown instead of a name.
            if (info.getTaggedServiceId() == 0) {
                btnTag.setVisibility(View.VISIBLE);
                txtMyTag.setVisibility(View.GONE);
            } else {
                btnTag.setVisibility(View.GONE);
                txtMyTag.setVisibility(View.VISIBLE);
                txtMyTag.setText(serviceMap.get(info.getTaggedServiceId()));
            }

            // With no self tag, the invite button shows only for non-subscribers; a subscriber
            // without a self tag gets neither the button nor the text.
            if (info.getSelfServiceId() == 0) {
                btnInvite.setVisibility(View.VISIBLE);
                txtUserTag.setVisibility(View.GONE);
                if (info != null && info.getIsSubscriber()) {
                    btnInvite.setVisibility(View.GONE);
                } else {
                    btnInvite.setVisibility(View.VISIBLE);
                }
            } else {
                btnInvite.setVisibility(View.GONE);
                txtUserTag.setVisibility(View.VISIBLE);
                txtUserTag.setText(serviceMap.get(info.getSelfServiceId()));
                // Self tag name for the share text; the suggested-tag block below replaces it when
                // a suggested id exists.
                tag = serviceMap.get(info.getSelfServiceId());
            }

            // With no suggested id there is nothing to report, so the report row is hidden and
            // "Not Yet" is shown.
            if (info.getSuggestedServiceId() == 0) {
                txtCloud.setText("Not Yet");
                relReport.setVisibility(View.GONE);
                txtCloud1.setVisibility(View.GONE);
                txtCloud.setVisibility(View.VISIBLE);
            } else {
                txtCloud1.setText(serviceMap.get(info.getSuggestedServiceId()));
                relReport.setVisibility(View.VISIBLE);
                txtCloud1.setVisibility(View.VISIBLE);
                txtCloud.setVisibility(View.GONE);
                tag = serviceMap.get(info.getSuggestedServiceId());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Builds a new info from three queries: the tag ids and flags, the rating, and the searchable
     * services. The finally block always calls setData, so the screen shows whatever was read even
     * if a query throws.
     */
    private void getData() {
        info = new ContactInfo();
        info.setID(in.getID());
        info.setNumber(in.getNumber());
        info.setName(in.getName());
        Cursor cs = null;
        try {
            // Suggested, tagged and self service ids plus subscriber and hidden flags of this contact
            String querys = "select (select "+DBHelper.CN_LINKBOOKID+" from " + DBHelper.TBL_CN + " where "
                    + DBHelper.CN_CID + " = '" + in.getID()+"' and "+DBHelper.CN_LINKBOOKID+" !='' and "+DBHelper.CN_LINKBOOKID+" !='0' ) as "+DBHelper.CN_LINKBOOKID+", (select "+DBHelper.CN_TAGGEDID+" from " + DBHelper.TBL_CN + " where "
                    + DBHelper.CN_CID + " = '" + in.getID()+"' and "+DBHelper.CN_TAGGEDID+" !='' ) as "+DBHelper.CN_TAGGEDID+", (select "+DBHelper.CN_SELFTAG+" from " + DBHelper.TBL_CN + " where "
                    + DBHelper.CN_CID + " = '" + in.getID()+"' and "+DBHelper.CN_SUBSRCIBE+" = 1) as "+DBHelper.CN_SELFTAG+", (select "+DBHelper.CN_SUBSRCIBE+" " +
                    "from " + DBHelper.TBL_CN + " where "
                    + DBHelper.CN_CID + " = '" + in.getID()+"' and "+DBHelper.CN_SUBSRCIBE+" = 1) as "+DBHelper.CN_SUBSRCIBE+", (select "+DBHelper.CN_HIDDEN+" " +
                    "from " + DBHelper.TBL_CN + " where "
                    + DBHelper.CN_CID + " = '" + in.getID()+"' and "+DBHelper.CN_HIDDEN+" = 1) as "+DBHelper.CN_HIDDEN+" from " + DBHelper.TBL_CN + " cn left join "+
                    DBHelper.TBL_CNSERVICE+" cs on cn."+DBHelper.CN_NUMBER+" = cs."+DBHelper.CN_NUMBER+" where "
                    + DBHelper.CN_CID + " = '" + in.getID()+"' order by "+DBHelper.CNSERVICE_PRIMARY+", count desc limit 1";
            // The outer query ends in limit 1, so at most one row comes back. Each subselect is
            // null when its condition fails, and the code treats the 0 that getInt returns for it
            // as "none".
            Cursor statusCursor = DbManager.getInstance().getDetails(querys);
            while (statusCursor != null && statusCursor.moveToNext()){
                info.setSuggestedServiceId(statusCursor.getInt(statusCursor.getColumnIndex(DBHelper.CN_LINKBOOKID)));
                // A missing subscriber value reads back as 0 and counts as not subscribed.
                if(statusCursor.getInt(statusCursor.getColumnIndex(DBHelper.CN_SUBSRCIBE)) == 0){
                    info.setIsSubscriber(false);
                }else{
                    info.setIsSubscriber(true);
                }
                info.setSelfServiceId(statusCursor.getInt(statusCursor.getColumnIndex(DBHelper.CN_SELFTAG)));
                info.setIsHidden(statusCursor.getInt(statusCursor.getColumnIndex(DBHelper.CN_HIDDEN)));
                info.setTaggedServiceId(statusCursor.getInt(statusCursor.getColumnIndex(DBHelper.CN_TAGGEDID)));
            }
            if (statusCursor != null){
                statusCursor.close();
            }
            // Attaches the contact's displayed phone numbers to info.
            info.setInfo(AppUtils.getDisplayContacts(info.getID()));
            // MAX is an aggregate, so exactly one row returns even when the contact has no
            // numbers; the rate is then null and setData shows the placeholder. Example: a row
            // with avgrate 12 and ratingcount 4 gives a rate of 3.
            String query = "SELECT  *,MAX(avgrate/ratingcount) as rate FROM contactsNumber where contactid= "
                    + info.getID();
            cs = DbManager.getInstance().getDetails(query);
            if (cs != null && cs.moveToFirst()) {
                info.setRateCount(cs.getInt(cs
                        .getColumnIndex(DBHelper.CN_COUNT)));
                info.setAvgRate(cs.getString(cs
                        .getColumnIndex("rate")));
                info.setMyRate(cs.getString(cs
                        .getColumnIndex(DBHelper.CN_RATE)));
            }

            // Distinct names of active services that any of this contact's numbers has marked
            // searchable.
            String quer = "Select distinct servicename from contactservice cs left join services s on cs.serviceid=s.id where  contactNumber in ( select contactnumber from contactsnumber where contactid ='"+in.getID()+"') and cs.issearchable='1' and s.status='1' ";
            Cursor serviceCursor = DbManager.getInstance().getDetails(quer);
            StringBuilder sb = new StringBuilder();
            while (serviceCursor != null && serviceCursor.moveToNext()){
                sb.append(serviceCursor.getString(serviceCursor.getColumnIndex(DBHelper.SERVICE_NAME)))
                .append(", ");
            }
            try {
                String searchableService = sb.toString();
                if (!searchableService.equals("")) {
                    // Drops the trailing ", " left by the loop, so "Plumber, Electrician, "
                    // becomes "Plumber, Electrician".
                    searchableService = searchableService.substring(0, searchableService.length() - 2);
                    txtSearch.setText(searchableService);

                    relSearchable.setVisibility(View.VISIBLE);
                    viewSearchable.setVisibility(View.VISIBLE);
                }  else {
                    // With no searchable services, the row and its divider view are both hidden.
                    relSearchable.setVisibility(View.GONE);
                    viewSearchable.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (serviceCursor != null){
                serviceCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cs != null){
                cs.close();
            }
            // Runs even after an exception, so the views always match the current state of info.
            setData();
        }

    }

    /**
     * Opens the contact's full-size display photo through the contacts provider; an IOException,
     * which includes a missing photo file, leaves the result null.
     */
    public Bitmap openLargePhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);
        Bitmap photo = null;
        try {
            AssetFileDescriptor afd = getContentResolver().openAssetFileDescriptor(photoUri, "r");
            photo = BitmapFactory.decodeStream(afd.createInputStream());
            afd.close();
        } catch (IOException e) {
        }
        return photo;
    }
    /**
     * Reads the thumbnail blob from the contact's photo directory; returns null when there is no
     * cursor, no row or no blob.
     */
    public Bitmap openPhoto(long contactId) {
        Bitmap photo = null;
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    photo = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                }
            }
        } finally {
            cursor.close();
        }
        return photo;
    }

    /**
     * Masks the bitmap to a circle: it first draws an opaque circle, and SRC_IN then keeps source
     * pixels only where that circle is. Null input returns null.
     */
    public Bitmap getClipped(Bitmap source) {
        Bitmap output = null;
        if(source == null) return output;
        // ARGB_8888 keeps an alpha channel, so pixels outside the circle can be fully transparent.
        output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The circle is centered and its radius is half the shorter side; for 200x100 the center
        // is (100,50) and the radius is 50.
        canvas.drawCircle(source.getWidth()/2, source.getHeight()/2, Math.min(source.getWidth(), source.getHeight())/2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    /**
     * Dispatches by the identity of the clicked view; every branch first sends an analytics event.
     */
    @Override
    public void onClick(View v) {
        if(v.equals(btnTag) || v.equals(relMyTag)){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Tag Service")
                    .setAction("Click")
                    .build());
            // The tag picker returns a ServiceInfo under "DAO" with request code GET_TAG_RESULTS,
            // which onActivityResult handles.
            startActivityForResult(new Intent(ContactDetailActivity.this,
                    ProfessionalServiceActivity.class).putExtra("POS", 1)
                    .putExtra("NAME", name), GET_TAG_RESULTS);
        }
        else if(v.equals(relRate)){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Rate")
                    .setAction("Click")
                    .build());
            doRate();
        }
        else if(v.equals(relShare)){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Share")
                    .setAction("Click")
                    .build());
            // Sharing opens the contact list with the subscribers and this contact; when there are
            // no subscribers a message is shown instead.
            if(subsInfo != null && subsInfo.size() > 0){
                startActivity(new Intent(this,ContactListActivity.class)
                        .putExtra("DAO", subsInfo).putExtra("USER",info)
                        .putExtra("SERVICE", "").putExtra("TYPE", "share").putExtra("SHARETYPE","push"));

            }else {
                AppUtils.openUtilityDialog(this, "You don't have any SoltaTro contacts.");
            }
        }
        else if(v.equals(relHide)){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Hide")
                    .setAction("Click")
                    .build());
            updateHide();
        }
        else if(v.equals(btnInvite)){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Invite")
                    .setAction("Click")
                    .build());
            if(AppUtils.checkInternetConnection(this)){
                // The invite task takes a list, so this single contact is wrapped in a list of
                // one.
                ArrayList<ContactInfo> selectedContacts = new ArrayList<>();
                selectedContacts.add(info);
                new ShareSocialAsyncTask(this, listener, selectedContacts, "", "sms", "invite", true).execute();

            }else {
                AppUtils.noInternetDialog(ContactDetailActivity.this);
            }

        }
        else if(v.equals(relReport)){
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Report")
                    .setAction("Click")
                    .build());
            ReportFragment frag = new ReportFragment();
            // The fragment reads info in setUpView, so it must be set before show.
            frag.setInfo(info);
            frag.show(getSupportFragmentManager(), "Report");

        }else if(v.equals(imgInfo)){
            openUtilityDialog(this, "How do you classify this contact.","My Tag");

        }else if(v.equals(imgInfo1)){
            openUtilityDialog(this, "Tag which user picked for himself.","User Tag");

        }else if(v.equals(imgInfo2)){
            openUtilityDialog(this, "Tag suggested by SoltaTro Cloud.","Cloud Tag");

        }
    }

    /**
     * Completion handler for the invite task: on success it reloads the screen, shows the message
     * and closes the rating dialog if it is open; on failure it does nothing.
     */
    FavAsyncTask.onAsyncComplete listener = new FavAsyncTask.onAsyncComplete() {

        @Override
        public void onComplete(
                Boolean isComplete, int id, String msg) {
            if(isComplete){
                getData();
                Toast.makeText(ContactDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
                if (rateDialog != null && rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
            }
        }

    };

    /**
     * Simple message dialog with a title and an Ok button; exceptions raised while building or
     * showing it are printed and swallowed.
     */
    public void openUtilityDialog(Context ctx,
                                  String messageID,String title) {
        try
        {

            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
            dialog.setTitle(title);
            dialog.setMessage(messageID);
            dialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new rating dialog on each call and stores it in rateDialog. Submit stays disabled
     * until a non-zero rating is picked, and the bar starts at the user's earlier rating.
     */
    private void doRate() {
        rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setContentView(R.layout.contact_rate);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        txt_rate = (TextView) rateDialog.findViewById(R.id.contact_rate);
        btn_rate = (RatingBar) rateDialog.findViewById(R.id.rate_btn);
        btn_fb = (CheckableRelativeLayout) rateDialog.findViewById(R.id.btn_fb);
        btn_twitter = (CheckableRelativeLayout) rateDialog.findViewById(R.id.btn_twitter);
        Button btn_cancel = (Button) rateDialog.findViewById(R.id.btn_cancel);
        Button btn_submit = (Button) rateDialog.findViewById(R.id.btn_submit);

        btn_submit.setEnabled(false);
        // Mirrors the rating into txt_rate as text such as "4.0"; that text is what submit sends.
        btn_rate.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                txt_rate.setText(String.valueOf(rating));

                // A rating of 0 keeps submit disabled and greys its text; any other rating enables
                // it.
                if (txt_rate.getText().equals("0.0")){
                    btn_submit.setEnabled(false);
                    setRate();
                    btn_submit.setTextColor(getResources().getColor(R.color.noti_header));
                }
                else{
                    btn_submit.setEnabled(true);
                    setRate();
                    btn_submit.setTextColor(getResources().getColor(R.color.header));

                }
            }

            private void setRate() {
                if(txt_rate.getText().equals("1.0"))
                    txt_rate.setText("1.0");
                else if(txt_rate.getText().equals("2.0"))
                    txt_rate.setText("2.0");
                else if(txt_rate.getText().equals("3.0"))
                    txt_rate.setText("3.0");
                else if(txt_rate.getText().equals("4.0"))
                    txt_rate.setText("4.0");
                else if(txt_rate.getText().equals("5.0"))
                    txt_rate.setText("5.0");

            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                rateDialog.dismiss();
            }
        });
        // These checkable rows only toggle their own checked state; submit reads it to choose the
        // share targets.
        btn_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_fb.toggle();
            }
        });



        btn_twitter.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 btn_twitter.toggle();
             }
         });


        // Shows the progress dialog before starting the task; the result callback and the share
        // flow are what dismiss it.
        btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(AppUtils.checkInternetConnection(ContactDetailActivity.this)){
                    showPg();
                    new RateAsyncTask(ContactDetailActivity.this, result, info, txt_rate.getText().toString(),btn_fb.isChecked(),btn_twitter.isChecked()).execute();

                }else {
                    AppUtils.noInternetDialog(ContactDetailActivity.this);
                }
            }
        });


        // The saved rating is a whole-number string from "1" to "5"; any other value leaves the
        // bar at its default.
        if (info.getMyRate() != null && !info.getMyRate().equals("")) {
            String rate = info.getMyRate();
            if (rate.equals("1")) {
                btn_rate.setRating(1.0f);
            } else if (rate.equals("2")) {
                btn_rate.setRating(2.0f);
            } else if (rate.equals("3")) {
                btn_rate.setRating(3.0f);
            } else if (rate.equals("4")) {
                btn_rate.setRating(4.0f);
            } else if (rate.equals("5")) {
                btn_rate.setRating(5.0f);
            }
        }
        rateDialog.show();

    }
    /**
     * On success it reloads, closes the rating dialog and builds the share text, then shares to
     * Facebook first. Twitter runs either after Facebook, through doFbPost's isTw, or on its own
     * when Facebook was not chosen. With no target, or on failure, only the progress dialog is
     * closed.
     */
    RateAsyncTask.onComplete result = new RateAsyncTask.onComplete() {
        @Override
        public void onResult(Boolean val,Boolean isF,Boolean isT) {
            isFb = isF;
            isTw = isT;


            if (val) {
                getData();
                if (rateDialog != null && rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
                // This local name hides the field, and the default " a contact " is padded with
                // spaces for the sentence.
                String name =" a contact ";
                if(info.getName() != null && !info.getName().equals(""))
                    name = info.getName();

                // getData has just run, so tag and the saved rating are current. With tag Plumber
                // and rating 4 the text reads "<user> has rated <name> as a Plumber, 4 out of 5
                // ...".
                if(!tag.equals("")){
                    textShare = AppPreferences.getName(ContactDetailActivity.this) + " has rated "+name+" as a "+tag+", "+info.getMyRate()+" out of 5 on SoltaTro.";
                }else{
                    textShare = AppPreferences.getName(ContactDetailActivity.this) + " has rated "+name+" for a service on SoltaTro.";
                }

                if(isFb){
                    ShareOnFb();
                }else if(isTw){
                    shareOnTwitter();
                }else {
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                }

            }else {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        }
    };

    /**
     * Flips the hidden flag and writes it with a pending flag so that hideAsyncTask can sync it;
     * the task starts only when the device is online.
     */
    private void updateHide(){
        if(info.getIsHidden() == 1){
            info.setIsHidden(0);
        }else {
            info.setIsHidden(1);
        }
        ContentValues cv = new ContentValues();
        cv.put(DBHelper.CN_HIDDEN, info.getIsHidden());
        cv.put(DBHelper.CN_HIDE_PENDING, 1);
        DbManager.getInstance().update(DBHelper.TBL_CN,
                cv, DBHelper.CN_CID,"" + info.getID());
        if(AppUtils.checkInternetConnection(this)){
            new hideAsyncTask(this).execute();
        }
        // Tells other screens listening for "com.soltatro.hide" that the hidden state changed.
        LocalBroadcastManager.getInstance(ContactDetailActivity.this).sendBroadcast(new Intent("com.soltatro.hide"));
        getData();
        // Reloads the subscribers too, since the list records each one's hidden flag.
        getSubsList();

    }

    /**
     * Both Facebook callback managers get every result first, so that login and share callbacks
     * fire no matter which request code this is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GET_TAG_RESULTS && resultCode == RESULT_OK) {
            ServiceInfo inf = (ServiceInfo) data
                    .getSerializableExtra("DAO");
            // Stores the picked tag locally with a pending flag, redraws, and syncs right away
            // only when online.
            info.setTaggedServiceId(inf.getID());
            ContentValues cv = new ContentValues();
            cv.put(DBHelper.CN_TAGGEDID, inf.getID());
            cv.put(DBHelper.CN_PENDING, 1);
            DbManager.getInstance().update(DBHelper.TBL_CN,
                    cv, DBHelper.CN_CID,"" + info.getID());
            getData();
            if (AppUtils.checkInternetConnection(this))
                new tagAsyncTask(this).execute();
        }

        // Result of the Twitter login screen: 1 means logged in, so the client is built from the
        // stored tokens and the post sent; 2 means login failed; 0 means the user cancelled. Each
        // path closes the progress dialog.
        if (requestCode == TWITTER_LOGIN_REQUEST_CODE) {

            if (resultCode == 1) {

                ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
                configurationBuilder.setOAuthConsumerKey(AppUtils.TWITTER_CONSUMER_KEY);
                configurationBuilder.setOAuthConsumerSecret(AppUtils.TWITTER_CONSUMER_SECRET);
                configurationBuilder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(ContactDetailActivity.this));
                configurationBuilder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(ContactDetailActivity.this));
                Configuration configuration = configurationBuilder.build();

                Twitter twitter = new TwitterFactory(configuration).getInstance();

                if(pd != null && pd.isShowing())
                    pd.dismiss();
                new TPostAsyncTask(ContactDetailActivity.this, twitter, textShare).execute();

            } else if (resultCode == 2) {
                AppUtils.openUtilityDialog(ContactDetailActivity.this, "Login failed. Try AGain!");
                if(pd != null && pd.isShowing())
                    pd.dismiss();

            }else if(resultCode ==0){
                Toast.makeText(ContactDetailActivity.this, "Sharing Cancelled", Toast.LENGTH_SHORT).show();
                if(pd != null && pd.isShowing())
                    pd.dismiss();

            }
        }
    }

    /**
     * Closes the progress dialog, then posts right away if a Facebook token exists; otherwise it
     * starts a login and sets flag so that callBack's onSuccess does the post.
     */
    private void ShareOnFb() {
        if(pd != null && pd.isShowing())
            pd.dismiss();

        if (AccessToken.getCurrentAccessToken() != null) {
            doFbPost(isTw);

        }else {
            LoginManager
                    .getInstance()
                    .logInWithReadPermissions(
                            this,
                            Arrays.asList("public_profile"));
            flag = true;

        }
    }

    /**
     * Login callback registered in onCreate. Only a success with flag set goes on to post; cancel
     * and error stop there and do not continue to Twitter.
     */
    FacebookCallback callBack = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            if(flag){
                flag = false;
                doFbPost(isTw);
            }
        }
        @Override
        public void onCancel() {
            Toast.makeText(ContactDetailActivity.this, "Share Cancelled",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(FacebookException e) {
            AppUtils.openUtilityDialog(ContactDetailActivity.this, e.getLocalizedMessage());
        }
    };


    /**
     * The parameter hides the field of the same name. All three share outcomes close the progress
     * dialog and then go on to Twitter when asked, so Twitter follows whether or not the Facebook
     * post worked.
     */
    private void doFbPost(final Boolean isTw) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                mCallbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if(pd != null && pd.isShowing())
                            pd.dismiss();
                        if (isTw)
                            shareOnTwitter();
                    }

                    @Override
                    public void onCancel() {
                        if(pd != null && pd.isShowing())
                            pd.dismiss();
                        Toast.makeText(ContactDetailActivity.this, "Facebook share cancelled.",Toast.LENGTH_LONG).show();
                        if (isTw)
                            shareOnTwitter();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        if(pd != null && pd.isShowing())
                            pd.dismiss();
                        Toast.makeText(ContactDetailActivity.this,e.getLocalizedMessage(),Toast.LENGTH_LONG).show();

                        if (isTw)
                            shareOnTwitter();
                    }

                }, 100);
        // If the share dialog cannot show link content, no callback runs and the chain to Twitter
        // does not happen.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(
                            textShare
                    )
                    .setContentUrl(Uri.parse(AppUtils.getAppUrl(this)))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    /**
     * Without a stored Twitter session it opens the login screen, whose result comes back to
     * onActivityResult under TWITTER_LOGIN_REQUEST_CODE; with a session it builds the client from
     * the saved tokens and posts textShare directly.
     */
    private void shareOnTwitter() {
        if (!T4JTwitterLoginActivity.isConnected(ContactDetailActivity.this)){
            Intent twitterLoginIntent = new Intent(ContactDetailActivity.this, T4JTwitterLoginActivity.class);
            twitterLoginIntent.putExtra("twitter_consumer_key", AppUtils.TWITTER_CONSUMER_KEY);
            twitterLoginIntent.putExtra("twitter_consumer_secret", AppUtils.TWITTER_CONSUMER_SECRET);
            startActivityForResult(twitterLoginIntent, TWITTER_LOGIN_REQUEST_CODE);

        }else{
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
            configurationBuilder.setOAuthConsumerKey(AppUtils.TWITTER_CONSUMER_KEY);
            configurationBuilder.setOAuthConsumerSecret(AppUtils.TWITTER_CONSUMER_SECRET);
            configurationBuilder.setOAuthAccessToken(T4JTwitterLoginActivity.getAccessToken(ContactDetailActivity.this));
            configurationBuilder.setOAuthAccessTokenSecret(T4JTwitterLoginActivity.getAccessTokenSecret(ContactDetailActivity.this));
            Configuration configuration = configurationBuilder.build();

            Twitter twitter = new TwitterFactory(configuration).getInstance();

            if(pd != null && pd.isShowing())
                pd.dismiss();
            new TPostAsyncTask(ContactDetailActivity.this, twitter, textShare).execute();
        }
    }

    /**
     * Dialog listing the contact's numbers; a tap uses ACTION_CALL, which places the call directly
     * instead of opening the dialer.
     */
    private void openCall() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_call);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));

        TextView title = (TextView) dialog.findViewById(R.id.contact_name);
        if (info.getName() != null && !info.getName().isEmpty())
            title.setText(info.getName());
        else
            title.setText(AppUtils.trimZero(info.getNumber()));

        ListView number_list = (ListView) dialog.findViewById(R.id.contactno);
        ContactListAdapter adapter = new ContactListAdapter(this,
                AppUtils.getDisplayContacts(info.getID()));
        number_list.setAdapter(adapter);
        number_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    NumberInfo number = (NumberInfo) adapter.getItem(position);
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel: " + number.getNumber()));
                    startActivity(callIntent);

                } catch (Exception e) {

                }
            }
        });
        dialog.show();
    }

    /**
     * List adapter over a contact's numbers, with positions used as item ids.
     */
    public class ContactListAdapter extends BaseAdapter {

        private Context ctx;
        private LayoutInflater inflater = null;
        private ArrayList<NumberInfo> info;

        public ContactListAdapter(Context ctx,
                                  ArrayList<NumberInfo> info) {
            this.ctx = ctx;
            this.info = info;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return info.size();
        }

        @Override
        public Object getItem(int position) {
            return info.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            View vi = convertView;
            // Reuses the recycled row when one is given and inflates a new one only otherwise.
            if (convertView == null)
                vi = inflater.inflate(R.layout.call_row, null);

            TextView contactno = (TextView) vi.findViewById(R.id.contact_no);
            View view = vi.findViewById(R.id.view);
            contactno.setText("" + info.get(position).getNumber());
            // The divider is hidden under the last row only: with 3 numbers, position 2 has no
            // divider.
            if (position == info.size() - 1) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            return vi;
        }
    }

    /**
     * Closes the database opened in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DbManager.getInstance().closeDatabase();
    }

    /**
     * Loads every subscriber contact in the local tables, sorted by name without regard to case,
     * then runs one more query per contact to collect all of its numbers.
     */
    private void getSubsList() {
        Cursor curs = null,c = null;
        subsInfo = new ArrayList<>();
        try {
            // The name joins the trimmed first and last names and trims the result, so an empty
            // last name leaves no trailing space.
            String query = "SELECT  c.contactid,cn.isContactHidden,trim( trim(firstName)  ||' ' || trim(lastName)) as name from contactsNumber cn inner join contacts c on c.contactid=cn.contactid where  issubscribers= '1' order by name collate nocase";
            curs = DbManager.getInstance().getDetails(query);
            while (curs != null && curs.moveToNext()) {
                ContactInfo in = new ContactInfo();
                in.setID(curs.getInt(curs
                        .getColumnIndex(DBHelper.CONTACT_ID)));
                in.setName(curs.getString(curs.getColumnIndex("name")));
                in.setIsHidden(curs.getInt(curs.getColumnIndex(DBHelper.CN_HIDDEN)));

                String quer = "Select contactNumber from contactsNumber where contactId = "
                        + in.getID();
                // c is replaced on each pass and closed at the end of that pass; the finally block
                // covers an exception partway through a pass.
                c = DbManager.getInstance().getDetails(quer);
                ArrayList<NumberInfo> numberList = new ArrayList<>();
                while (c != null && c.moveToNext()) {
                    NumberInfo nInfo = new NumberInfo();
                    nInfo.setID(in.getID());
                    nInfo.setNumber(c.getString(c
                            .getColumnIndex(DBHelper.CN_NUMBER)));
                    numberList.add(nInfo);
                }
                in.setInfo(numberList);
                if (c != null){
                    c.close();
                }
                subsInfo.add(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (curs != null)
                curs.close();
            if (c != null)
                c.close();
        }

    }

    /**
     * Refills serviceMap with only active, searchable services; it is cleared first so repeated
     * calls leave no stale names.
     */
    private void getServiceList() {
        Cursor curs = null;
        try {
            String query = "SELECT * FROM " + DBHelper.TBL_SERVICE +" where "+DBHelper.SERVICE_STATUS+"='1' AND "+DBHelper.SERVICE_SEARCH+"='1'";
            curs = DbManager.getInstance().getDetails(query);
            serviceMap.clear();
            while (curs != null && curs.moveToNext()) {
                serviceMap.put(curs.getInt(curs
                                .getColumnIndex(DBHelper.SERVICE_ID)),
                        curs.getString(curs
                                .getColumnIndex(DBHelper.SERVICE_NAME)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (curs != null){
                curs.close();
            }
        }

    }

    /**
     * Starts a new progress dialog only if none is showing, so repeated calls do not stack them;
     * it cannot be cancelled, so only the callbacks close it.
     */
    private void showPg(){
        if(pd == null || !pd.isShowing()) {
            pd = new MyCustomProgressDialog(this);
            pd.setCancelable(false);
            pd.show();
        }
    }

    /**
     * Confirmation dialog for reporting the contact's tag; info must be set through setInfo before
     * the dialog is shown; it is kept in the arguments, so a recreated dialog has it too.
     */
    public static class ReportFragment extends DialogFragment{
        ContactInfo info ;


        public void setInfo(ContactInfo i){
            Bundle args = new Bundle();
            args.putSerializable("DAO", i);
            setArguments(args);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.custom_dialog, container, false);
            info = (ContactInfo) getArguments().getSerializable("DAO");
            // Window features must be requested before the dialog's content is set, which is why
            // this happens here and not later.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            setCancelable(false);
            setUpView(rootView);
            return rootView;
        }

        private void setUpView(View view){
            EditText edtService = (EditText)view.findViewById(R.id.edtService);
            edtService.setVisibility(View.GONE);
            TextView header = (TextView)view.findViewById(R.id.txtHeader);
            header.setText("Report");
            String name;
            String nName ;

            TextView txt = (TextView)view.findViewById(R.id.txtMsg);
            // A named contact gets the possessive "<name>'s", while a number is used as it is.
            if(info.getName()!= null && !info.getName().equals("")){
                name = info.getName().trim();
                nName = name + "'s";
            }else {
                name = AppUtils.trimZero(info.getNumber());
                nName = name;

            }
            txt.setText("Report to SoltaTro for "+nName+" incorrect tagging.");
            txt.setGravity(Gravity.CENTER);
            txt.setTextColor(Color.parseColor("#9d9d9d"));
            txt.setTextSize(18.0f);

            Button cancel = (Button)view.findViewById(R.id.dialog_Cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });

            Button submit = (Button)view.findViewById(R.id.dialog_submit);
            // Starts the report when online; the dialog stays open until the listener reports
            // success.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtils.checkInternetConnection(getActivity())){
                        new ReportAsyncTask(getActivity(),listener, info).execute();

                    }else {
                        AppUtils.noInternetDialog(getActivity());

                    }
                }
            });
        }
        /**
         * On success it closes the dialog and shows the server message; on failure the dialog
         * stays open so the user can retry or cancel. A dialog already cancelled is left alone.
         */
        SyncContactAsyncTask.OnTaskComplete listener = new SyncContactAsyncTask.OnTaskComplete() {
            @Override
            public void onTaskComplete(int cPage, Boolean result, String msg) {
                if(result && isAdded()){

                    getDialog().dismiss();
                    Toast.makeText(getActivity(),""+msg,Toast.LENGTH_SHORT).show();

                }
            }
        };
    }

    /**
     * Hides the soft keyboard before pausing; when nothing has focus, getCurrentFocus returns null
     * and the exception that follows is caught and printed.
     */
    @Override
    protected void onPause() {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * The toolbar's up arrow acts like back; the method returns true for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

        }
        return true;

    }

}
