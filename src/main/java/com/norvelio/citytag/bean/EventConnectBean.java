/*
 * Carries one address string; getAddress returns an empty string instead of null, so callers can
 * compare it directly.
 */
package com.norvelio.citytag.bean;

public class EventConnectBean {
    private String address;

    public EventConnectBean(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


}
