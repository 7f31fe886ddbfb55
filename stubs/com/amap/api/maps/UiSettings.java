// Stand-in for the AMap SDK's UiSettings.
package com.amap.api.maps;

public class UiSettings {
    public boolean myLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
