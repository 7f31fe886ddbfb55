// Stand-in for the AMap SDK's MyLocationStyle: the look of the my-location dot, kept as values.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public BitmapDescriptor icon;
    public int strokeColor;
    public int radiusFillColor;
    public float strokeWidth;

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
