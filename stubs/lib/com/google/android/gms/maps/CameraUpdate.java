/* Stand-in for Google Maps (not served here): a camera move to a point and zoom, or to fit a box. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }

    static CameraUpdate fit(LatLngBounds b) {
        double span = Math.max(b.northeast.latitude - b.southwest.latitude, b.northeast.longitude - b.southwest.longitude);
        float zoom = span <= 0 ? 15 : (float) Math.max(1, Math.min(15, Math.log(360 / span) / Math.log(2)));
        return new CameraUpdate(new CameraPosition(b.getCenter(), zoom));
    }
}
