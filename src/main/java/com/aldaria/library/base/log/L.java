/*
 * Sends debug and error lines to android.util.Log, and the forms without a tag use the fixed tag.
 */
package com.aldaria.library.base.log;

import android.util.Log;

/** The app's log, over android.util.Log under one tag. */
public class L {
    private static final String TAG = "CityTag";

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
