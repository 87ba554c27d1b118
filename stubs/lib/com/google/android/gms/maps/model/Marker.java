/* Stand-in for Google Maps (not served here): a marker the map keeps. */
package com.google.android.gms.maps.model;

public final class Marker {
    private final String id;
    private LatLng position;
    private final String title;
    private boolean draggable;

    public Marker(String id, MarkerOptions o) {
        this.id = id;
        this.position = o.position;
        this.title = o.title;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng p) {
        position = p;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean d) {
        draggable = d;
    }
}
