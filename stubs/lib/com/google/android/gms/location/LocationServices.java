/* Stand-in for Google Play services location (not served here): the fused last location is the host's
 * LocationManager's last known one. */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            try {
                for (String provider : lm.getAllProviders()) {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null) {
                        return l;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return null;
        }
    }
}
