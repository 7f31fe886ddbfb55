/*
 * An IOException that also keeps its numeric error code and error message as separate fields.
 */
package com.aldaria.library.base.util;

import java.io.IOException;

public class ResponseException extends IOException {
    private final int mErrorCode;
    private final String mErrorMsg;

    public ResponseException(int errorCode, String errorMsg) {
        // Example: code 5 and msg "bad" give the message "Response error, code:5 msg:bad".
        super("Response error, code:" +errorCode+" msg:"+errorMsg);
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
    }

    public final int getErrorCode() {
        return mErrorCode;
    }

    public final String getErrorMsg() {
        return mErrorMsg;
    }
}
