/*
 * Supplies a custom view for Google Maps marker info windows, reusing one view inflated from
 * custom_infowindow for every marker and setting its text to the marker's title.
 */
package com.soltatro.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.soltatro.R;
import com.soltatro.dao.ContactInfo;

import java.util.Hashtable;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private View view;
    private Hashtable<String, ContactInfo> renderMarker;

    public CustomInfoWindowAdapter(Context ctx, Hashtable<String, ContactInfo> markers) {
        renderMarker = markers;
        // The context must be an Activity, because the cast is used to reach its layout inflater.
        view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.custom_infowindow, null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here lets getInfoWindow supply the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        ImageView imageArr = (ImageView) view.findViewById(R.id.imgArrow);
        TextView name = (TextView) view.findViewById(R.id.txtRate);
        // The "Your Location" marker shows its title without the arrow image; every other marker
        // also shows the arrow.
        if(marker.getTitle().equals("Your Location")) {
            imageArr.setVisibility(View.GONE);
            name.setText(marker.getTitle());
        } else {
            ContactInfo info = renderMarker.get(marker.getId());
            imageArr.setVisibility(View.VISIBLE);
            name.setText(marker.getTitle());
        }
        return view;
    }
}
