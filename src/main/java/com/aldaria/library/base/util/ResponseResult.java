/*
 * Gson model of a server reply with two levels of status. The outer code covers the request
 * itself. The nested result carries the business outcome as resultCode, resultMsg and resultData.
 * The is- methods compare these against the named constants, and the getters fall back to -1 or
 * null when result is absent.
 */
package com.aldaria.library.base.util;

import com.google.gson.annotations.SerializedName;

public class ResponseResult {


    /**
     * Token失效
     */
    public static final int CODE_FAILED_TOKEN = 30005;
    /**
     * 成功 0
     */

    public static final int CODE_SUCCESS = 0;

    /**
     * Compared with the inner result code by isExpressLoginOut, not with the outer code.
     */
    public static final int CODE_EXPRESS_LOGIN_OUT = 90009;
    public static final int CODE_FAILED_0 = 10000;
    public static final int CODE_FAILED_1 = 10001;
    public static final int CODE_FAILED_2 = 10002;
    public static final int CODE_FAILED_3 = 10003;
    public static final int CODE_FAILED_4 = 10004;
    public static final int CODE_FAILED_5 = 10005;
    public static final int CODE_FAILED_6 = 10006;
    public static final int CODE_FAILED_7 = 10007;
    public static final int CODE_FAILED_8 = 10008;
    public static final int CODE_FAILED_9 = 10009;


    @SerializedName("version")
    public String version;
    /**
     * If the reply JSON has no code key, Gson leaves this at 0, which isRequestSuccessful treats
     * as success.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("errMsg")
    public String errMsg;
    @SerializedName("result")
    public Result result;

    public static class Result {
        @SerializedName("resultCode")
        public int resultCode;
        @SerializedName("resultMsg")
        public String resultMsg;
        @SerializedName("resultData")
        public String resultData;
    }

    public boolean isRequestSuccessful() {
        return code == CODE_SUCCESS;
    }

    public boolean isSuccessful() {
        return getResultCode() == CODE_SUCCESS;
    }
    public boolean isExpressLoginOut() {
        return getResultCode() == CODE_EXPRESS_LOGIN_OUT;
    }

    /**
     * Unlike isSuccessful and isExpressLoginOut, this reads the outer code, not result.resultCode.
     */
    public boolean isFailedInvalid() {
        return code == CODE_FAILED_TOKEN;
    }

    public int getResultCode() {
        // Returns -1 when result is missing, which matches none of the constants, so isSuccessful
        // and isExpressLoginOut both return false.
        return result == null ? -1 : result.resultCode;
    }

    public String getResultData () {
        return result == null ? null : result.resultData;
    }

    public String getResultMsg() {
        return result == null ? null : result.resultMsg;
    }
}
