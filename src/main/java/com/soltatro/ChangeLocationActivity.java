/*
 * Lets the user pick a location that is shared through the static MapActivity.currentLatLng. It
 * reads that value at start to place a draggable marker, and writes to it when a drag ends or an
 * address search returns a position. A search is submitted only while the search view is expanded;
 * GetLocationFromAddress geocodes the text asynchronously, and its callback redraws the map. Going
 * back returns RESULT_OK, so the caller has to read the new location from
 * MapActivity.currentLatLng.
 */
package com.soltatro;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.soltatro.asynctask.GetLocationFromAddress;
import com.soltatro.ui.CustomHeaderView;
import com.soltatro.ui.CustomSearchView;

/**
 * The marker-drag callbacks and the header clicks both come back to this activity, which registers
 * itself for them.
 */
public class ChangeLocationActivity extends AppCompatActivity implements GoogleMap.OnMarkerDragListener, CustomHeaderView.OnHeaderClick {

    private GoogleMap map;
    private MapView mapView;
    private CustomHeaderView headerView;
    /**
     * Hold the last dragged position; they are only written in onMarkerDragEnd.
     */
    private Double lat, lang;
    private CustomSearchView searchView;

    /**
     * Any status other than SUCCESS shows the same toast and returns false, and map setup is then
     * skipped.
     */
    protected boolean isPlayServicesAvailable() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ChangeLocationActivity.this);
        if (status == ConnectionResult.SUCCESS) {
            return true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            Toast.makeText(ChangeLocationActivity.this, "Map Not Loaded", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(ChangeLocationActivity.this, "Map Not Loaded", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_address_layout);

        if (isPlayServicesAvailable()) {
            mapView = (MapView) findViewById(R.id.mapv1);
            mapView.onCreate(savedInstanceState);
            map = mapView.getMap();
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMyLocationEnabled(true);

            MapsInitializer.initialize(this);
            map.clear();

            // MapActivity.currentLatLng must already be set before this screen opens, because it
            // supplies both the camera position at zoom 15 and the first marker.
            CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(MapActivity.currentLatLng, 15);
            map.animateCamera(yourLocation);
            MarkerOptions markerOptions = new MarkerOptions()
                    .title("Current Location")
                    .position(MapActivity.currentLatLng);
            Marker marker = map.addMarker(markerOptions);
            // Only this start-up marker is draggable, and dragging it is what updates the shared
            // location through onMarkerDragEnd.
            marker.setDraggable(true);
            map.setOnMarkerDragListener(this);
        }
        // The header and search view are set up even when the map is not available.
        setUpView();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();

    }

    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void setUpView() {
        searchView = (CustomSearchView) findViewById(R.id.searchView);
        searchView.setHint("Enter new location");

        headerView = (CustomHeaderView) findViewById(R.id.headerView);
        headerView.setTitle("Change Location");
        headerView.setBack(true);
        headerView.setListener(this);

        // The submit listener is attached only while the search view is expanded and is removed
        // again when it collapses.
        searchView.setOnExpandListener(expandListenr);
    }

    CustomSearchView.onExpandListener expandListenr = new CustomSearchView.onExpandListener() {
        @Override
        public void onExpand() {
            searchView.setOnTextSubmittedListener(submitListener);
        }

        @Override
        public void onCollapse() {
            searchView.setOnTextSubmittedListener(null);
        }
    };

    CustomSearchView.OnTextSubmittedListener submitListener = new CustomSearchView.OnTextSubmittedListener() {

        @Override
        public void OnQueryTextSubmitted(String newText) {
            // Text that is blank after trimming is rejected with a toast and starts no lookup.
            if (!newText.trim().equals("")) {
                new GetLocationFromAddress(ChangeLocationActivity.this, newText, listener).execute();
            } else {
                Toast.makeText(ChangeLocationActivity.this, "Please enter address", Toast.LENGTH_LONG).show();
            }
        }
    };

    GetLocationFromAddress.OnMarkerFetched listener = new GetLocationFromAddress.OnMarkerFetched() {

        @Override
        public void onMarkerFetched(String add, LatLng latLang, String address) {
            // A null latLang means the address was not found. Otherwise the shared location is
            // overwritten, the map is cleared, and a new marker is added with the address as its
            // snippet; unlike the start-up marker, this one is not set draggable.
            if (latLang != null) {
                MapActivity.currentLatLng = latLang;

                map.clear();
                CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(MapActivity.currentLatLng, 15);
                map.animateCamera(yourLocation);
                MarkerOptions markerOptions = new MarkerOptions()
                        .title("Updated Location")
                        .snippet(address)
                        .position(MapActivity.currentLatLng);
                map.addMarker(markerOptions);
                // Collapsing the search also detaches the submit listener through onCollapse.
                searchView.hideSearch();
            } else {
                Toast.makeText(ChangeLocationActivity.this, "Address not found", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (marker != null) {
            lat = marker.getPosition().latitude;
            lang = marker.getPosition().longitude;
            // Writing to the shared static is how the chosen point reaches the caller after this
            // screen finishes.
            MapActivity.currentLatLng = new LatLng(lat, lang);
        }
    }

    /////////////////////////////////////////////////////////     Header Click    ///////////////////////////////////////////////////////////////////////

    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onRightClick(View v) {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();

        // The "DAO" extra is an empty string, so the result only signals a return; the chosen
        // location travels through MapActivity.currentLatLng instead.
        intent.putExtra("DAO", "");
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // When nothing has focus, getCurrentFocus returns null; the exception is caught and
            // logged so that super.onPause still runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
