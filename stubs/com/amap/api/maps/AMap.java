// Stand-in for the AMap SDK's map: markers, polylines, camera, my-location and listeners kept as public state; nothing is drawn.
package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    /** The camera after the moves so far: centre, zoom (NaN until set), last fitted bounds and padding. */
    public LatLng cameraTarget;
    public float cameraZoom = Float.NaN;
    public LatLngBounds cameraBounds;
    public int cameraPadding;
    public int mapType = MAP_TYPE_NORMAL;
    public String mapLanguage;
    public boolean myLocationEnabled;
    public MyLocationStyle myLocationStyle;
    public LocationSource locationSource;
    /** The last fix the location source handed to the map (the my-location dot). */
    public Location myLocation;
    public OnMapLoadedListener onMapLoadedListener;
    public OnMarkerClickListener onMarkerClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public InfoWindowAdapter infoWindowAdapter;
    /** The marker whose info window shows, and the view its adapter gave. */
    public Marker infoWindowMarker;
    public View infoWindow;
    private final UiSettings uiSettings = new UiSettings();
    private final LocationSource.OnLocationChangedListener dot = location -> myLocation = location;

    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * Only stored: nothing in this class calls onMapLoaded, while the SDK calls it once the map
     * has loaded.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    /**
     * Taps are not simulated, so nothing here calls this listener, unlike the SDK on a marker tap.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    /** Turning the layer on activates the location source with the map's dot; turning it off deactivates it. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (locationSource != null) {
            if (enabled) {
                locationSource.activate(dot);
            } else {
                locationSource.deactivate();
            }
        }
    }

    /**
     * Unlike the SDK, which works out a zoom that fits bounds into the view and moves the camera
     * there, this only records target, zoom, bounds and padding as given.
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            if (update.bounds.southwest == null) {
                return;
            }
            cameraBounds = update.bounds;
            cameraPadding = update.padding;
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    private void showInfoWindow(Marker marker) {
        infoWindowMarker = marker;
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
