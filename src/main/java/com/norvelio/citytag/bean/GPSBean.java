/*
 * Holds one position, offering getters only, so nothing in this class changes a value.
 */
package com.norvelio.citytag.bean;

/**
 * 一个位置，timestamp为毫秒
 */
public class GPSBean {

    private double latitude;
    private double longitude;
    private long timestamp;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
