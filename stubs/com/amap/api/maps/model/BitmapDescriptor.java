// Stand-in for the AMap SDK's BitmapDescriptor: keeps what the icon was made from (a resource id or a View); nothing is drawn.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
