// Stand-in for Google Maps' UiSettings.
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * All three start false here, while in Google Maps the compass and my-location button start
     * on.
     */
    public boolean compassEnabled;
    public boolean myLocationButtonEnabled;
    public boolean zoomControlsEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
