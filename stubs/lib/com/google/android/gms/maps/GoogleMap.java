/* Stand-in for Google Maps (not served here): keeps the markers, circles and camera the app gives it,
 * and hands a marker to the info-window adapter and the listeners as the real map does. */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final UiSettings ui = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
    private int nextId;
    private CameraPosition camera;
    private boolean myLocation;
    private OnInfoWindowClickListener infoClick;
    private OnMarkerDragListener drag;
    private InfoWindowAdapter adapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return ui;
    }

    public void setMyLocationEnabled(boolean b) {
        myLocation = b;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        view.removeAllViews();
    }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker("m" + nextId++, o);
        markers.add(m);
        return m;
    }

    public CircleOptions addCircle(CircleOptions c) {
        circles.add(c);
        return c;
    }

    public void moveCamera(CameraUpdate u) {
        camera = u.position;
    }

    public void animateCamera(CameraUpdate u) {
        moveCamera(u);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
        infoClick = l;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener l) {
        drag = l;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter a) {
        adapter = a;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<CircleOptions> getCircles() {
        return circles;
    }

    /** What a tap on a marker does: its info window, from the adapter, shown on the map; a tap on it goes to the listener. */
    public View showInfoWindow(final Marker m) {
        View w = adapter == null ? null : adapter.getInfoWindow(m);
        if (w == null && adapter != null) {
            w = adapter.getInfoContents(m);
        }
        if (w != null) {
            if (w.getParent() != null) {
                ((ViewGroup) w.getParent()).removeView(w);
            }
            view.addView(w);
            w.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (infoClick != null) {
                        infoClick.onInfoWindowClick(m);
                    }
                }
            });
        }
        return w;
    }

    /** What a drag of a draggable marker to a new point does. */
    public void dragMarker(Marker m, LatLng to) {
        if (!m.isDraggable() || drag == null) {
            return;
        }
        drag.onMarkerDragStart(m);
        m.setPosition(to);
        drag.onMarkerDrag(m);
        drag.onMarkerDragEnd(m);
    }
}
