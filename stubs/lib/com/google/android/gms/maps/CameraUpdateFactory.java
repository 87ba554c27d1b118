/* Stand-in for Google Maps (not served here). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng p, float zoom) {
        return new CameraUpdate(new CameraPosition(p, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds b, int padding) {
        return CameraUpdate.fit(b);
    }
}
