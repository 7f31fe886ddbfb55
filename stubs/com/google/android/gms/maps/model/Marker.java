// Stand-in for Google Maps' Marker: a marker on a GoogleMap's list (GoogleMap.markers) until removed; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Marker> onMap;
    private final InfoWindowHost host;

    /** Made by GoogleMap.addMarker; showInfoWindow asks the host (the map) for the window's view. */
    public Marker(MarkerOptions options, List<Marker> onMap, InfoWindowHost host) {
        this.options = options;
        this.onMap = onMap;
        this.host = host;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        onMap.remove(this);
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    /** The map side of showInfoWindow. */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);
    }
}
