/*
 * Serializable result with five public string fields; the getters map null to an empty string,
 * while direct field reads still see null.
 */
package com.norvelio.citytag.bean;

import java.io.Serializable;

/**
 * 分享返回
 */
public class ShareBean implements Serializable{

    /**
     * These fields are public, so code that reads them directly bypasses the null-to-empty mapping
     * in the getters.
     */
    public String code;
    public String msg;
    public String time;
    public String scodeurl;
    public String scode;


    public String getCode() {
        return code == null ? "" : code;
    }

    public String getMsg() {
        return msg == null ? "" : msg;
    }

    public String getScodeurl() {
        return scodeurl == null ? "" : scodeurl;
    }

    public String getTime() {
        return time == null ? "" : time;
    }

    public String getScode() {
        return scode == null ? "" : scode;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setScodeurl(String scodeurl) {
        this.scodeurl = scodeurl;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setScode(String scode) {
        this.scode = scode;
    }

}
