/*
 * Holds a single boolean flag, set at construction and changeable through setScan.
 */
package com.norvelio.citytag.bean;

public class EventGoScan {
    private boolean isScan;

    public EventGoScan(boolean isScan) {
        this.isScan = isScan;
    }

    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }
}
