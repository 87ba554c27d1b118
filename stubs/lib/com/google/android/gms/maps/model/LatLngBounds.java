/* Stand-in for Google Maps (not served here): the box around the points included. */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static final class Builder {
        private double s = Double.POSITIVE_INFINITY, w = Double.POSITIVE_INFINITY;
        private double n = Double.NEGATIVE_INFINITY, e = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng p) {
            s = Math.min(s, p.latitude);
            n = Math.max(n, p.latitude);
            w = Math.min(w, p.longitude);
            e = Math.max(e, p.longitude);
            return this;
        }

        public LatLngBounds build() {
            if (s > n) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(s, w), new LatLng(n, e));
        }
    }
}
