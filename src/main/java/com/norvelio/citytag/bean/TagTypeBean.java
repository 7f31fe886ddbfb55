/*
 * Response holding status strings and a list of DataBean rows. Each row pairs a tag's type, icon
 * and name with its group's name, id and icon, plus an isFirst flag. getData returns a new empty
 * list when data is null; that list is not stored, so adding to it leaves the bean unchanged.
 * Fields are public, so direct reads still see null where the getters return empty values.
 */
package com.norvelio.citytag.bean;

import java.util.ArrayList;
import java.util.List;

public class TagTypeBean {

    public String success;
    public String msg;
    public String time;
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data == null ? new ArrayList<>() : data;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public String getSuccess() {
        return success == null ? "" : success;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setTime(String time) {
        this.time = time;
    }



    /**
     * Non-static inner class: creating one from outside needs an enclosing TagTypeBean instance,
     * as in bean.new DataBean().
     */
    public class DataBean {

        /**
         * Starts false and changes only through setFirst or direct assignment; nothing in this
         * class derives it from the other fields.
         */
        public boolean isFirst=false;

        public String tagtype;
        public String tagicon;
        public String tagname;
        public String groupname;
        public String groupid;
        public String groupicon;

        public String getGroupicon() {
            return groupicon == null ? "" : groupicon;
        }

        public String getGroupid() {
            return groupid == null ? "" : groupid;
        }

        public String getGroupname() {
            return groupname == null ? "" : groupname;
        }

        public String getTagicon() {
            return tagicon == null ? "" : tagicon;
        }

        public String getTagname() {
            return tagname == null ? "" : tagname;
        }

        public String getTagtype() {
            return tagtype == null ? "" : tagtype;
        }

        public boolean isFirst() {
            return isFirst;
        }

        public void setFirst(boolean first) {
            isFirst = first;
        }

        public void setGroupicon(String groupicon) {
            this.groupicon = groupicon;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setGroupname(String groupname) {
            this.groupname = groupname;
        }

        public void setTagicon(String tagicon) {
            this.tagicon = tagicon;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public void setTagtype(String tagtype) {
            this.tagtype = tagtype;
        }

        /**
         * Prints every field, including isFirst, reading fields directly so unset strings show as
         * null.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "isFirst=" + isFirst +
                    ", tagtype='" + tagtype + '\'' +
                    ", tagname='" + tagname + '\'' +
                    ", tagicon='" + tagicon + '\'' +
                    ", groupname='" + groupname + '\'' +
                    ", groupid='" + groupid + '\'' +
                    ", groupicon='" + groupicon + '\'' +
                    '}';
        }
    }
}
