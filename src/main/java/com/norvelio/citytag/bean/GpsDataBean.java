/*
 * Only key and data have getters, so success, code, msg and time are held but never read here.
 */
package com.norvelio.citytag.bean;

/**
 * 位置请求的返回，data是用key加密的位置列表
 */
public class GpsDataBean {

    private String success;
    private String code;
    private String msg;
    private String time;
    private String key;
    private String data;

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
