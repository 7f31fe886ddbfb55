/*
 * Pairs a Google Maps LatLng with two time strings and a long unixTime, with getters that turn
 * null strings into empty ones.
 */
package com.norvelio.citytag.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * 谷歌经纬度对象
 */
public class GoogleLatlngBean {
    public LatLng latLng;
    public String time;
    public String timedec;
    public long unixTime;

    public GoogleLatlngBean(LatLng latLng, String time, String timedec, long unixTime) {
        this.latLng = latLng;
        this.time = time;
        this.timedec = timedec;
        this.unixTime = unixTime;
    }

    /**
     * Unlike the string getters, returns the field as is, so it can be null.
     */
    public LatLng getLatLng() {
        return latLng;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public String getTimedec() {
        return timedec == null ? "" : timedec;
    }

    public long getUnixTime() {
        return unixTime;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimedec(String timedec) {
        this.timedec = timedec;
    }

    public void setUnixTime(long unixTime) {
        this.unixTime = unixTime;
    }

    /**
     * Prints only latLng and time, read from the fields rather than the getters, so a null time
     * shows as null; timedec and unixTime are left out.
     */
    @Override
    public String toString() {
        return "LatlngBean{" +
                "latLng=" + latLng +
                ", time='" + time + '\'' +
                '}';
    }
}
