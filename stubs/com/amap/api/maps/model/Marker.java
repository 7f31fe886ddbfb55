// Stand-in for the AMap SDK's Marker: a marker on an AMap's list (AMap.markers) until removed; nothing is drawn.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
    private final MarkerOptions options;
    private final List<Marker> onMap;
    private final InfoWindowHost host;

    /** Made by AMap.addMarker; showInfoWindow asks the host (the map) for the window's view. */
    public Marker(MarkerOptions options, List<Marker> onMap, InfoWindowHost host) {
        this.options = options;
        this.onMap = onMap;
        this.host = host;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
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
