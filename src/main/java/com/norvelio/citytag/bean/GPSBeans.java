/*
 * Wraps a GPSBean list; when data is null, getData returns a new empty list that is not stored
 * back.
 */
package com.norvelio.citytag.bean;

import java.util.ArrayList;
import java.util.List;

public class GPSBeans {

    public List<GPSBean> data;

    public List<GPSBean> getData() {
        if (data == null)return new ArrayList<>();
        return data;
    }

    public void setData(List<GPSBean> data) {
        this.data = data;
    }


}
