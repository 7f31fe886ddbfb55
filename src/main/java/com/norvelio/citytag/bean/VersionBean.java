/*
 * Serializable response whose data part is a static nested DataBean of nine strings such as
 * appver, fwver, path and fwpath. String getters on both levels map null to an empty string, but
 * getData and getSuccess return their fields unchanged.
 */
package com.norvelio.citytag.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    /**
     * A Boolean object rather than a primitive, so it can be null when unset; callers must
     * null-check it before using it in a condition, where unboxing null throws
     * NullPointerException.
     */
    private Boolean success;
    private String code;
    private DataBean data;
    private String msg;
    private String time;

    public String getCode() {
        return code == null ? "" : code;
    }

    /**
     * Can return null; callers must check before calling the nested getters.
     */
    public DataBean getData() {
        return data;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTime(String time) {
        this.time = time;
    }


    /**
     * Being static, it can be created without a VersionBean instance; it must stay Serializable,
     * since serializing a VersionBean also writes this object and would otherwise throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable {

        private String path;
        private String appnote;
        private String appnote_en;
        private String appnote_tc;
        private String fwver;
        private String fwpath;
        private String fwnote;
        private String appver;
        private String flag;

        /**
         * appnote, appnote_en and appnote_tc are three independent fields; no getter falls back
         * from one to another, so an unset one reads as "".
         */
        public String getAppnote() {
            return appnote == null ? "" : appnote;
        }

        public String getAppnote_en() {
            return appnote_en == null ? "" : appnote_en;
        }

        public String getAppnote_tc() {
            return appnote_tc == null ? "" : appnote_tc;
        }

        public String getAppver() {
            return appver == null ? "" : appver;
        }

        public String getFlag() {
            return flag == null ? "" : flag;
        }

        public String getFwnote() {
            return fwnote == null ? "" : fwnote;
        }

        public String getFwpath() {
            return fwpath == null ? "" : fwpath;
        }

        public String getFwver() {
            return fwver == null ? "" : fwver;
        }

        public String getPath() {
            return path == null ? "" : path;
        }

        public void setAppnote(String appnote) {
            this.appnote = appnote;
        }

        public void setAppnote_en(String appnote_en) {
            this.appnote_en = appnote_en;
        }

        public void setAppnote_tc(String appnote_tc) {
            this.appnote_tc = appnote_tc;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public void setFwnote(String fwnote) {
            this.fwnote = fwnote;
        }

        public void setFwpath(String fwpath) {
            this.fwpath = fwpath;
        }

        public void setFwver(String fwver) {
            this.fwver = fwver;
        }

        public void setPath(String path) {
            this.path = path;
        }

    }
}
