/*
 * Holds fourteen string fields and nothing else: every getter maps null to an empty string and
 * every setter stores its argument unchanged.
 */
package com.norvelio.citytag.bean;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the runtime derives one from the class
 * structure; adding, removing or renaming a field changes it and makes earlier serialized copies
 * unreadable.
 */
public class SeekDeviceBean implements Serializable {

    /**
     * All fields are plain strings, including success and code, so status checks compare text
     * rather than booleans or numbers.
     */
    private String unique;
    private String groupicon;
    private String groupid;
    private String btadd;
    private String sbunique;
    private String success;
    private String code;
    private String msg;
    private String tagicon;
    private String tagname;
    private String tagtype;
    private String time;
    private String groupname;
    private String sn;

    /**
     * Like every getter here, an unset field reads as "", so callers cannot tell an absent value
     * from an empty one.
     */
    public String getBtadd() {
        return btadd == null ? "" : btadd;
    }

    public String getCode() {
        return code == null ? "" : code;
    }

    public String getGroupicon() {
        return groupicon == null ? "" : groupicon;
    }

    public String getGroupid() {
        return groupid == null ? "" : groupid;
    }

    public String getGroupname() {
        return groupname == null ? "" : groupname;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public String getSbunique() {
        return sbunique == null ? "" : sbunique;
    }

    public String getSn() {
        return sn == null ? "" : sn;
    }

    public String getSuccess() {
        return success == null ? "" : success;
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

    public String getTime() {
        return time == null ? "" : time;
    }

    public String getUnique() {
        return unique == null ? "" : unique;
    }

    /**
     * Storing null is allowed; the getter then reports it as an empty string.
     */
    public void setBtadd(String btadd) {
        this.btadd = btadd;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSbunique(String sbunique) {
        this.sbunique = sbunique;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSuccess(String success) {
        this.success = success;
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

    public void setTime(String time) {
        this.time = time;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

}
