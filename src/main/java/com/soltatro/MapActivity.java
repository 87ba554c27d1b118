/*
 * Shows a map of service providers around a location passed in by the launching intent, with a
 * seek bar that sets the search radius. The intent's contact list is drawn first by setMarkers.
 * Each radius change or returned location change runs getData, which starts an
 * AdvContactAsyncTask; its listener sorts the results and redraws everything through
 * setNewMarkers. Both drawing paths rebuild the shared markers table, which maps map marker IDs to
 * ContactInfo so the info window adapter and onInfoWindowClick can find the entry behind a tapped
 * marker. The map view only gets its lifecycle calls when Play Services was available in onCreate,
 * since mapView stays null otherwise.
 */
package com.soltatro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltatro.adapter.CustomInfoWindowAdapter;
import com.soltatro.asynctask.AdvContactAsyncTask;
import com.soltatro.asynctask.GetAddress;
import com.soltatro.dao.ContactInfo;
import com.soltatro.dao.ServiceInfo;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.MyCustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

public class MapActivity extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener, CustomHeaderView.OnHeaderClick{


    /**
     * The header shows the service name plus " Result", and its left click goes back.
     */
    private CustomHeaderView headerView;
    private ServiceInfo sInfo;
    private ArrayList<ContactInfo> info;
    private MapView mapView;
    private GoogleMap map;
    private RelativeLayout changeLocationLayout;
    private TextView currentLocation, txtTitle;
    /**
     * Seek bar position, not kilometres; the distance is min + radius * step, so the default 1
     * gives 20 km.
     */
    private int radius = 1;
    /**
     * Centre of the search circle and of every query; public and static, so any code can read or
     * replace it.
     */
    public static LatLng currentLatLng;
    /**
     * Keyed by Marker.getId(); rebuilt on every redraw so only markers currently on the map
     * resolve.
     */
    private Hashtable<String,ContactInfo> markers;
    private LatLngBounds.Builder builder;
    private ArrayList<ContactInfo> advProfile;
    private MyCustomProgressDialog pd;
    /**
     * Both default to 0 when the intent has no "lat" or "lng" extra.
     */
    private Double lat = 0.0, lang = 0.0;
    private String address = "";
    private TextView serviceLocationArea;
    /**
     * With min 10, step 10 and max 40 the seek bar has four positions: 10, 20, 30 and 40 km.
     */
    int step = 10;
    int max = 40;
    int min = 10;
    /**
     * Starts at -1 so the first camera change always counts as a zoom change.
     */
    private float previousZoomLevel = -1.0f;
    /**
     * Kept so a query still running can be cancelled when a new one starts.
     */
    private AdvContactAsyncTask adv;

    /**
     * Shows a short toast in every failure case and returns true only when the status is SUCCESS.
     */
    protected boolean isPlayServicesAvailable() {
        boolean isAvailable = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MapActivity.this);

        if (status == ConnectionResult.SUCCESS) {
            isAvailable = true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            Toast.makeText(this, "Map Not Loaded", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Map Not Loaded", Toast.LENGTH_SHORT).show();
        }
        return isAvailable;
    }
    @Override
    public void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);
        // Reads the service, the initial contact list and the start coordinates, which setupView
        // and the marker code below all depend on, so it must come before setupView.
        sInfo = (ServiceInfo) getIntent().getSerializableExtra("service");
        info = (ArrayList<ContactInfo>) getIntent().getSerializableExtra("DAO");
        lat = getIntent().getDoubleExtra("lat",0);
        lang = getIntent().getDoubleExtra("lng",0);

        currentLatLng = new LatLng(lat,lang);
        setupView();

        if (isPlayServicesAvailable()) {
            mapView = (MapView) findViewById(R.id.mapv);
            mapView.onCreate(savedInstanceState);
            // Map setup runs only when Play Services is present; otherwise map stays null and no
            // marker code runs.
            map = mapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.setMyLocationEnabled(false);
            MapsInitializer.initialize(this);
            map.clear();

            currentLocation.setText(getIntent().getStringExtra("address"));
            // A non-empty list is drawn with markers and fitted bounds; an empty one just centres
            // on the user at zoom 15 with the radius circle.
            if (info.size() > 0) {
                setMarkers();

            } else {
                if (currentLatLng != null) {
                    CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
                            currentLatLng, 15);
                    map.animateCamera(yourLocation);

                    map.addMarker(new MarkerOptions()
                            .position(currentLatLng)
                            .title("Your Location")
                            .icon(BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

                    // Circle radius is in metres, so the default 20 km becomes 20000.
                    drawMarkerWithCircle(currentLatLng, (min + radius * step) * 1000);
                }
            }
            map.setOnInfoWindowClickListener(this);
        }
    }


    public void setupView() {
        headerView = (CustomHeaderView) findViewById(R.id.headerView);
        // Binds the views and seeds the title count and distance label from the initial list
        // before any map work.
        headerView.setTitle(sInfo.getName()+" Result");
        headerView.setBack(true);
        headerView.setListener(this);
        changeLocationLayout = (RelativeLayout) findViewById(R.id.changeLocationLayout);

        currentLocation = (TextView) findViewById(R.id.currentlocation);
        serviceLocationArea = (TextView) findViewById(R.id.serviceLocationArea);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        changeLocationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 101 is matched in onActivityResult to reload data after the
                // location changes.
                startActivityForResult(new Intent(MapActivity.this, ChangeLocationActivity.class).putExtra("address",address),101);
            }
        });

        setSize(info);
        serviceLocationArea.setText((min+( radius * step)) + " Kms");
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekDistance);
        // Max (40 - 10) / 10 = 3, so progress runs 0 to 3.
        seekBar.setMax((max-min)/step);
        seekBar.setProgress(radius);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int rad = progress;
                // Ignores events that do not change the position, such as the initial
                // setProgress(radius), so no query starts for them.
                if(rad != radius) {
                    radius =rad;
                    serviceLocationArea.setText((min + (radius * step)) + " Kms");
                    getData();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Shows the blocking dialog, cancels any query still running and starts a new one with the
     * current centre, service ID and radius in km as strings, e.g. "20".
     */
    private void getData() {

        showDialog();

        if(adv != null && adv.getStatus() == AsyncTask.Status.RUNNING) {
            adv.cancel(true);
        }
        adv = new AdvContactAsyncTask(
                MapActivity.this,
                advListener,
                currentLatLng.latitude,
                currentLatLng.longitude,
                sInfo.getID() + "",
                (min + (radius * step)) + "");
        adv.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives query results; on success replaces advProfile with a list sorted by name ignoring
     * case, then always dismisses the dialog and redraws.
     */
    AdvContactAsyncTask.onAsyncComplete advListener = new AdvContactAsyncTask.onAsyncComplete() {

        @Override
        public void onComplete(Boolean val, ArrayList<ContactInfo> advList) {

            // On failure advProfile keeps whatever it held, so setNewMarkers redraws from that, or
            // falls back to zooming on the user when it is null or empty.
            if(val) {
                advProfile = new ArrayList<>();
                if(advList.size() > 0) {
                    Collections.sort(advList, new Comparator<ContactInfo>() {
                        @Override
                        public int compare(ContactInfo contactInfo, ContactInfo t1) {
                            return contactInfo.getName().compareToIgnoreCase(t1.getName());
                        }
                    });
                }

                advProfile.addAll(advList);
            }

            if(pd != null && pd.isShowing()) {

                    pd.dismiss();
            }
            setNewMarkers();

        }
    };

    /**
     * Builds a listener that redraws the radius circle when the zoom level differs from the last
     * one seen; a camera move with no zoom change draws nothing.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener()
    {
        return new GoogleMap.OnCameraChangeListener()
        {
            @Override
            public void onCameraChange(CameraPosition position)
            {
                if(previousZoomLevel != position.zoom)
                {
                    drawMarkerWithCircle(currentLatLng, (min + radius * step) * 1000);
                }
                previousZoomLevel = position.zoom;
            }
        };
    }

    /**
     * Sets the title to the service name and the count of type 13 entries, e.g. "Plumber (3)"; a
     * null or empty list gives "(0)".
     */
    private void setSize(ArrayList<ContactInfo> info) {
        if (info != null && info.size() > 0) {

            int total = 0;
            for (ContactInfo in : info) {

                if (in.getType() == 13) {
                    total++;
                }
            }

            txtTitle.setText(sInfo.getName() + " (" + total + ")");
        } else {
            txtTitle.setText(sInfo.getName() + " (0)");
        }


    }

    /**
     * Draws the intent's contacts: the user marker and circle, then a green marker for each type
     * 13 entry, and fits the camera to all points.
     */
    private void setMarkers() {
        builder = new LatLngBounds.Builder();
        builder.include(currentLatLng);
        map.addMarker(new MarkerOptions().position(currentLatLng)
                .title("Your Location")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        drawMarkerWithCircle(currentLatLng, (min + radius * step) * 1000);
        markers = new Hashtable<>();
        for (ContactInfo in : info) {

            // Entries with ID -1 are skipped entirely; any other entry with parseable coordinates
            // widens the bounds even when it is not type 13 and gets no marker.
            if (in.getID() != -1) {
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(in.getLat()), Double.parseDouble(in.getLongi()));
                    builder.include(latLng);

                    if (in.getType() == 13) {
                        Marker marker = map.addMarker(new MarkerOptions().position(latLng).title(in.getName())
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

                        markers.put(marker.getId(), in);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        map.setInfoWindowAdapter(new CustomInfoWindowAdapter(MapActivity.this, markers));
        showOnMap(builder.build());

    }

    /**
     * Same drawing as setMarkers but for query results, clearing the map first so old markers and
     * circles go away.
     */
    private void setNewMarkers() {
        setSize(advProfile);
        map.clear();
        builder = new LatLngBounds.Builder();
        builder.include(currentLatLng);
        map.addMarker(new MarkerOptions().position(currentLatLng)
                .title("Your Location")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        drawMarkerWithCircle(currentLatLng, (min + radius * step) * 1000);
        markers = new Hashtable<>();

        // With no results there is nothing to fit, so the camera zooms to the user at level 15
        // instead.
        if(advProfile != null && advProfile.size() > 0) {
            for (ContactInfo in : advProfile) {

                if (in.getID() != -1) {
                    try {
                        LatLng latLng = new LatLng(Double.parseDouble(in.getLat()), Double.parseDouble(in.getLongi()));
                        builder.include(latLng);

                        if (in.getType() == 13) {
                            Marker marker = map.addMarker(new MarkerOptions().position(latLng).title(in.getName())
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                            markers.put(marker.getId(), in);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            map.setInfoWindowAdapter(new CustomInfoWindowAdapter(MapActivity.this, markers));
            showOnMap(builder.build());
        }else
        {
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(
                    currentLatLng, 15);
            map.animateCamera(yourLocation);
        }


    }


    /**
     * Draws only the circle; the name refers to it being paired with the user marker added by
     * callers.
     */
    private void drawMarkerWithCircle(LatLng position, double radiusInMeters) {
        int strokeColor = 0xffff446f;
        int shadeColor =0x50ffffff;
        map.addCircle(new CircleOptions().center(position).radius(radiusInMeters).fillColor(shadeColor).strokeColor(strokeColor).strokeWidth(4));
    }


    @Override
    public void onResume() {
        // Forwards lifecycle events only when the map view was created, i.e. Play Services was
        // available.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Fits the camera to the bounds with 50 px padding.
     */
    private void showOnMap(final LatLngBounds bounds){
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }catch (IllegalStateException e)
        {
            // Map not laid out yet: retry once the layout pass is done
            if(mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                            @SuppressLint("NewApi")
                            @Override
                            public void onGlobalLayout() {
                                // Removes itself before moving the camera so the move happens
                                // once; older API levels only have the deprecated remove method.
                                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    mapView.getViewTreeObserver()
                                            .removeGlobalOnLayoutListener(
                                                    this);
                                } else {
                                    mapView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(
                                                    this);
                                }
                                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                        });
            }
            }
        }



    @Override
    public void onInfoWindowClick(Marker marker) {
        // The user's own marker carries this title and has no ContactInfo, so taps on it are
        // ignored.
        if (!marker.getTitle().equals("Your Location")) {
            // Looks up the tapped marker's entry from the table built by the latest redraw.
            ContactInfo info = markers.get(marker.getId());
            startActivity(new Intent(MapActivity.this, AdvertiseProfileActivity.class).putExtra("DAO", info));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the change-location screen triggers a reload; a cancel
        // leaves the map as it was.
        if (requestCode == 101) {
            if(resultCode == RESULT_OK){
                // Clears the old results so a failed reload does not redraw them.
                if(advProfile != null)
                advProfile.clear();

                // Both calls read currentLatLng at this moment: one refreshes the address label,
                // the other reruns the search.
                startIntentService();
                getData();

            }
        }
    }

    /**
     * Looks up a readable address for the current centre in the background; the result arrives in
     * taskListener.
     */
    protected void startIntentService() {
        new GetAddress(MapActivity.this, currentLatLng.latitude, currentLatLng.longitude, taskListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
}

    /**
     * Shows the found address, or "N/A" when the lookup fails; the city value is not used.
     */
    GetAddress.OnCompete taskListener = new GetAddress.OnCompete() {
        @Override
        public void onResult(String add, String city, Boolean val) {

            if(val) {
                if (currentLocation != null)
                    currentLocation.setText(add);
            }else {
                if (currentLocation != null)
                    currentLocation.setText("N/A");
            }

        }
    };

    /**
     * Creates a new dialog only when none is showing, so repeated seek bar changes do not stack
     * dialogs; the query listener dismisses it.
     */
    private void showDialog() {
        if(pd == null || !pd.isShowing()) {
            pd = new MyCustomProgressDialog(MapActivity.this);
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {

    }

    @Override
    protected void onPause() {
        try {
            // Hides the soft keyboard; with no focused view getCurrentFocus() returns null and the
            // exception is caught and logged.
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }
}
