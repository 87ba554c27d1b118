/* Stand-in for Google Maps (not served here). */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng p) {
        position = p;
        return this;
    }

    public MarkerOptions title(String t) {
        title = t;
        return this;
    }

    public MarkerOptions snippet(String s) {
        snippet = s;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor i) {
        icon = i;
        return this;
    }
}
