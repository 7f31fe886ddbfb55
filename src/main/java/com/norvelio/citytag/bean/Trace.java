/*
 * Holds two int values, state and acceptStation; the no-argument constructor leaves both at 0, and
 * the other sets them in that order.
 */
package com.norvelio.citytag.bean;

public class Trace {
    private int state;
    private int acceptStation;

    public Trace() {
    }

    public Trace(int state, int acceptStation) {
        this.state = state;
        this.acceptStation = acceptStation;
    }

    public int getAcceptStation() {
        return acceptStation;
    }

    public int getState() {
        return state;
    }

    public void setAcceptStation(int acceptStation) {
        this.acceptStation = acceptStation;
    }

    public void setState(int state) {
        this.state = state;
    }

}
