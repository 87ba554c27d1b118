/*
 * Shows a read-only profile for the ContactInfo passed in the "DAO" extra. It fills the views from
 * that object, then runs three local database queries, each opening and closing DbManager around
 * itself: the contact's ID, the count of common friends, and the names of its services. When Play
 * Services is available and the coordinates parse, a static map shows a marker and a 20 m circle
 * at the contact's location. If the device is online, getFrndsAsyncTask runs; when it reports
 * success, the common-friend count is read again. Clicks open the common-contacts list, start a
 * call, or open the company URL.
 */
package com.soltatro;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltatro.asynctask.FavAsyncTask;
import com.soltatro.asynctask.getFrndsAsyncTask;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.NumberInfo;
import com.soltatro.db.DBHelper;
import com.soltatro.db.DbManager;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.utils.AppUtils;

import java.util.ArrayList;

/**
 * One onClick method serves all clickable views by comparing the view it receives, and the
 * header's back arrow comes in through onLeftClick.
 */
public class AdvertiseProfileActivity extends AppCompatActivity implements View.OnClickListener, CustomHeaderView.OnHeaderClick {

    private Tracker mTracker;
    private CustomHeaderView headerView;
    private ContactInfo info;
    private ImageView imgRate, imgCall;
    private TextView txtRate, txtName, txtLoc, txtService, txtUrl, txtCall, txtCount;
    private NetworkImageView imgPic;
    private ImageLoader loader;
    private RelativeLayout relCommon;
    private GoogleMap map;
    private MapView mapView;
    /**
     * Stays null when the coordinates are empty or do not parse, and that null is what stops the
     * marker and circle from being drawn.
     */
    public LatLng currentLatLng;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adv_profile);

        // Every later step reads info, so the launching intent has to carry a ContactInfo under
        // "DAO".
        info = (ContactInfo) getIntent().getSerializableExtra("DAO");
        loader = MySingleton.getInstance(this).getImageLoader();

        // Obtain the shared Tracker instance.
        MySingleton application = (MySingleton)this.getApplication();
        // The tracker must be set before setupView, because setupView sends the screen-view hit as
        // its first step.
        mTracker = application.getDefaultTracker();

        setupView();
        if (isPlayServicesAvailable()) {
            mapView = (MapView) findViewById(R.id.map);
            // MapView needs its host to pass on lifecycle calls; this onCreate pairs with the
            // onResume, onDestroy and onLowMemory overrides below.
            mapView.onCreate(savedInstanceState);
            map = mapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            // With zoom, the location button and all gestures turned off, the map is a fixed
            // preview that the user cannot pan.
            map.getUiSettings().setAllGesturesEnabled(false);

            MapsInitializer.initialize(AdvertiseProfileActivity.this);
            map.clear();

            // Both strings must be non-empty, and a parse failure inside the try leaves
            // currentLatLng null; for example, lat "12.5" with longi "abc" draws nothing.
            if (!info.getLat().equals("") && !info.getLongi().equals("")) {
                try {
                    currentLatLng = new LatLng(Double.parseDouble(info.getLat()), Double.parseDouble(info.getLongi()));
                } catch (Exception e) {

                }

                if (currentLatLng != null) {
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(currentLatLng, 14);
                    map.animateCamera(yourLocation);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(currentLatLng);
                    map.addMarker(markerOptions);
                    drawMarkerWithCircle(currentLatLng, 20);
                }
            }
        }

        // The listener passed here is the field below, and it only re-counts common friends when
        // the task reports success.
        if (AppUtils.checkInternetConnection(this)) {
            new getFrndsAsyncTask(this, listener).
                    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setupView() {
        mTracker.setScreenName("Screen- Advertise Profile Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        headerView = (CustomHeaderView) findViewById(R.id.headerView);
        // The trim applies only to the title; txtName shows the name as stored.
        headerView.setTitle(info.getName().trim() + "'s Profile");
        headerView.setBack(true);
        headerView.setListener(this);

        imgRate = (ImageView) findViewById(R.id.imgRate);
        imgCall = (ImageView) findViewById(R.id.imgCall);
        txtRate = (TextView) findViewById(R.id.txtRate);
        txtName = (TextView) findViewById(R.id.txtName);
        txtLoc = (TextView) findViewById(R.id.txtLoc);
        txtService = (TextView) findViewById(R.id.txtService);
        txtUrl = (TextView) findViewById(R.id.txtUrl);
        txtCall = (TextView) findViewById(R.id.txtCall);
        txtCount = (TextView) findViewById(R.id.txtCount);
        relCommon = (RelativeLayout) findViewById(R.id.relCount);
        imgPic = (NetworkImageView) findViewById(R.id.imgProfiles);

        txtName.setText(info.getName());
        txtLoc.setText(info.getAddress());
        txtCall.setText(AppUtils.trimZero(info.getNumber()));

        // An empty average rating shows the imgRate icon with blank text; otherwise the rating
        // text is shown and the icon is hidden.
        if (info.getAvgRate().equals("")) {
            imgRate.setVisibility(View.VISIBLE);
            txtRate.setText("");
        } else {
            txtRate.setText(info.getAvgRate());
            imgRate.setVisibility(View.GONE);
        }

        // The link styling is applied only when the company is non-empty, but txtUrl gets its
        // click listener either way.
        if (info.getCompany() != null) {
            if (!info.getCompany().equals("")) {
                txtUrl.setText(info.getCompany());
                txtUrl.setTextColor(Color.parseColor("#0000ff"));
                txtUrl.setPaintFlags(txtUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
        }
        // Only spaces are encoded, as %20, before the loader fetches the image; other characters
        // are passed through unchanged.
        imgPic.setImageUrl(info.getImageUrl().replace(" ", "%20"), loader);

        // setUserID stores the looked-up ID in info, so it runs before any click can pass info on
        // to another screen.
        setUserID();
        setCommonFrnd();
        setService();

        relCommon.setOnClickListener(this);
        txtCall.setOnClickListener(this);
        imgCall.setOnClickListener(this);
        txtUrl.setOnClickListener(this);
    }

    private void setService() {
        Cursor curs = null;
        try {
            // The subskill value becomes a quoted IN list, for example "3,7" becomes '3', '7', and
            // only services with status 1 are kept.
            String que = "Select * from services where id IN ( " + toQuotedList(String.valueOf(info.getSubskill())) + " ) and status=1";
            DbManager.getInstance().openDatabase();
            curs = DbManager.getInstance().getDetails(que);

            String service = "";
            // The counter only keeps a comma off the first row, so rows A and B give "A, B"; with
            // no rows the text is left empty.
            for (int i = 0; curs != null && curs.moveToNext(); i++) {

                if (i == 0) {
                    service = service + curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME));
                } else {
                    service = service + ", " + curs.getString(curs.getColumnIndex(DBHelper.SERVICE_NAME));
                }
            }

            txtService.setText(service);
        } catch (Exception e) {

        } finally {
            if (curs != null)
                curs.close();

            // Each helper opens and closes the database around its own query, so the three helpers
            // do not depend on each other's connection.
            DbManager.getInstance().closeDatabase();
        }
    }

    // Each comma separated value is quoted (quotes doubled) so it stays a single SQL string literal
    private static String toQuotedList(String csv) {
        // Trace for "a, b'c": the split gives "a" and " b'c", each is trimmed and quoted, and the
        // result is 'a', 'b''c'.
        StringBuilder sb = new StringBuilder();
        String[] parts = csv.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append('\'').append(parts[i].trim().replace("'", "''")).append('\'');
        }
        return sb.toString();
    }

    private void setCommonFrnd() {
        Cursor curs = null;
        try {
            // Quotes in the number are doubled so it stays inside the SQL string literal
            String number = String.valueOf(info.getNumber()).replace("'", "''");
            // Grouping by contactid makes each matching contact count once, and rows with
            // contactid '0' are left out; the number of grouped rows is the count shown.
            String que = "Select cn.contactid from contactCommonFriends cm left join contactsnumber cn on " +
                    "cn.contactnumber=cm.friendcontactnumber where cm.contactNumber IN ( '" + number + "' ) and " +
                    "cn.contactid!='0' group by cn.contactid";
            DbManager.getInstance().openDatabase();
            curs = DbManager.getInstance().getDetails(que);

            // A null cursor and an empty result both hide the common-friends row.
            if (curs != null) {
                if (curs.getCount() > 0) {
                    relCommon.setVisibility(View.VISIBLE);
                    txtCount.setText("" + curs.getCount());
                } else
                    relCommon.setVisibility(View.GONE);
            } else
                relCommon.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curs != null)
                curs.close();

            DbManager.getInstance().closeDatabase();
        }
    }

    private void setUserID() {
        Cursor curs = null;
        try {
            // Quotes in the number are doubled so it stays inside the SQL string literal
            String number = String.valueOf(info.getNumber()).replace("'", "''");
            String que = "Select contactid from contactsNumber where contactNumber ='" + number + "'";
            DbManager.getInstance().openDatabase();
            curs = DbManager.getInstance().getDetails(que);

            // Only the first matching row is used; with no match, info keeps whatever ID it
            // already had.
            if (curs != null && curs.moveToFirst()) {
                int user_id = curs.getInt(curs.getColumnIndex(DBHelper.CN_CID));

                info.setID(user_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curs != null)
                curs.close();

            DbManager.getInstance().closeDatabase();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.equals(relCommon)) {
            ArrayList<NumberInfo> in = new ArrayList<>();
            NumberInfo inf = new NumberInfo();
            // The list on info is replaced by a single entry holding ID -1 and the contact's
            // number before info is sent to CommonContactsListActivity.
            inf.setID(-1);
            inf.setNumber(info.getNumber());
            in.add(inf);
            info.setInfo(in);
            startActivity(new Intent(this, CommonContactsListActivity.class).putExtra("DAO", info));
        } else if (view.equals(txtCall) || view.equals(imgCall)) {
            try {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                // The number goes through trimZero, the same form that txtCall shows; any failure
                // to start the call is caught and ignored.
                callIntent.setData(Uri.parse("tel: " + AppUtils.trimZero(info.getNumber())));
                startActivity(callIntent);
            } catch (Exception e) {
            }
        } else if (view.equals(txtUrl)) {
            try {
                // The company string is parsed as given, so whether it opens depends on it already
                // being a URI that some app can handle.
                String url = info.getCompany();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {

            }
        }
    }

    /**
     * As a field initializer it exists before onCreate hands it to the task; pos and msg are not
     * used.
     */
    FavAsyncTask.onAsyncComplete listener = new FavAsyncTask.onAsyncComplete() {
        @Override
        public void onComplete(Boolean val, int pos, String msg) {
            if (val)
                setCommonFrnd();
        }
    };

    protected boolean isPlayServicesAvailable() {
        // Only SUCCESS returns true; any other status skips all map setup.
        final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(AdvertiseProfileActivity.this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
        }
        return false;
    }

    public void onResume() {
        if (mapView != null)
            mapView.onResume();
        super.onResume();
    }

    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * The radius is in metres and the stroke width is 4; the circle goes onto the shared map
     * field, so that field must already be set.
     */
    private void drawMarkerWithCircle(LatLng position, double radiusInMeters) {
        int strokeColor = 0xffBBBBBB;
        int shadeColor = 0x10000000;

        CircleOptions circleOptions = new CircleOptions().center(position).radius(radiusInMeters).fillColor(shadeColor).strokeColor(strokeColor).strokeWidth(4);
        map.addCircle(circleOptions);
    }

    //////////////////////////////////////////////////  Header Click    ///////////////////////////

    @Override
    public void onLeftClick(View v) {
        // Sending the header's back arrow through onBackPressed gives both exits the same result.
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {

    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // RESULT_OK with an empty intent is returned on every exit through this path.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();

    }

    @Override
    protected void onPause() {
        try {
            // getCurrentFocus returns null when nothing has focus; the exception that follows is
            // caught and logged so that super.onPause still runs.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
