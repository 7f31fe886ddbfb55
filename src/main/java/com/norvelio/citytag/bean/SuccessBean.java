/*
 * Serializable status holder with five private string fields; each getter returns an empty string
 * for an unset field, so a response lacking success reads as "" rather than null.
 */
package com.norvelio.citytag.bean;

import java.io.Serializable;

/**
 * 成功bean
 */
public class SuccessBean implements Serializable {

    private String code;
    /**
     * success is a string, not a boolean, so callers must compare its text.
     */
    private String success;
    private String msg;
    private String time;
    private String unique;

    public String getCode() {
        return code == null ? "" : code;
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

    public String getUnique() {
        return unique == null ? "" : unique;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setUnique(String unique) {
        this.unique = unique;
    }

}
