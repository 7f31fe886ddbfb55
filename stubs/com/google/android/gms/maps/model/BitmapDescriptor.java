// Stand-in for Google Maps' BitmapDescriptor: keeps the bitmap it was made from; nothing is drawn.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }
}
