// Stand-in for Google Maps' GoogleMap: markers, camera, my-location and listeners kept as public state; nothing is drawn.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    /** The camera after the moves so far: the last fitted bounds, their padding and centre. */
    public LatLngBounds cameraBounds;
    public int cameraPadding;
    public LatLng cameraTarget;
    public boolean myLocationEnabled;
    /**
     * These listeners are only stored and nothing here calls them, while Google Maps calls them on
     * taps.
     */
    public OnMarkerClickListener onMarkerClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnMapClickListener onMapClickListener;
    public OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    public InfoWindowAdapter infoWindowAdapter;
    /** The marker whose info window shows, and the view its adapter gave. */
    public Marker infoWindowMarker;
    public View infoWindow;
    private final UiSettings uiSettings = new UiSettings();

    /**
     * No size check here; Google Maps throws IllegalStateException for a bounds move made before
     * the map view has been laid out.
     */
    public void moveCamera(CameraUpdate update) {
        cameraBounds = update.bounds;
        cameraPadding = update.padding;
        cameraTarget = update.bounds.getCenter();
    }

    /**
     * Only recorded here; Google Maps throws SecurityException when the app holds no location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::showInfoWindow);
        markers.add(marker);
        return marker;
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

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
