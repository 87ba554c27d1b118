/* Stand-in for Google Maps (not served here): the map's control switches. */
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean zoomControls, myLocationButton, allGestures = true;

    public void setZoomControlsEnabled(boolean b) {
        zoomControls = b;
    }

    public void setMyLocationButtonEnabled(boolean b) {
        myLocationButton = b;
    }

    public void setAllGesturesEnabled(boolean b) {
        allGestures = b;
    }
}
