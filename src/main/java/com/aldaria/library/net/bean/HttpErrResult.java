/*
 * Serializable holder for an HTTP error made of a number, an error message and a return message.
 * Each has a plain getter and setter, and toString renders all three on one line.
 */
package com.aldaria.library.net.bean;

public class HttpErrResult extends BaseBean{

    private int	errNum;
    private String errMsg;
    private String retMsg;

    public String getErrMsg() {
        return errMsg;
    }

    public int getErrNum() {
        return errNum;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    @Override
    public String toString() {
        // Unset strings print as null inside the quotes, for example errMsg='null'.
        return "HttpErrResult{" +
                "errNum=" + errNum +
                ", errMsg='" + errMsg + '\'' +
                ", retMsg='" + retMsg + '\'' +
                '}';
    }
}
