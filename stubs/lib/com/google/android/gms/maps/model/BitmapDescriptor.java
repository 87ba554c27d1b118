/* Stand-in for Google Maps (not served here): a marker icon, here its hue. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
