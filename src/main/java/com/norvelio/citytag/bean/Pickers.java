/*
 * Serializable holder for a shown string, an id string and an int image id; getters return fields
 * unchanged, so null stays null.
 */
package com.norvelio.citytag.bean;

import java.io.Serializable;

public class Pickers implements Serializable {
    private static final long serialVersionUID = 1L;

    private String showConetnt;
    private String showId;
    private int imgId;

    public Pickers() {

    }

    /**
     * The order is content, image id, then id string: new Pickers("A", 5, "1") gives imgId 5 and
     * showId "1".
     */
    public Pickers(String showConetnt,int imgId, String showId) {
        this.showConetnt = showConetnt;
        this.showId = showId;
        this.imgId = imgId;
    }

    public int getImgId() {
        return imgId;
    }

    public String getShowConetnt() {
        return showConetnt;
    }

    public String getShowId() {
        return showId;
    }
}
