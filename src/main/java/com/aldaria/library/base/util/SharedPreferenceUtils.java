/*
 * Static helpers over Android SharedPreferences. Level-up data sits in one named file and the
 * cookie in another; each setter first points the shared static editor at its file, then puts and
 * commits. Boolean flags use the app's default preferences file. The generic getValue/putKey pairs
 * store each key in a file named after that key. The public string constants hold key names.
 */
package com.aldaria.library.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferenceUtils {
    private static String APPConfig_DATA = "APPConfig_DATA";
    private static String APPConfig_Cookie = "APPConfig_Cookie";
    private static String LEVEUPDATA = "LEVEUPDATA";
    private static String COOKIE = "COOKIE";
    /**
     * Reassigned by CreateSharePre and cookiesSharePre on every write. Both setters that use it
     * are static synchronized on the class lock, so one thread at a time runs the reassign, put
     * and commit sequence.
     */
    private static SharedPreferences.Editor editor;


    public static final String LAST_IP = "LASTIP";
    // 当前地图
    public static String CURR_MAP = "CURR_MAP";
    // 当前语言
    public static String LANG = "CURRENT_LANGUAGE";

    public static String LANG_CODE = "CURRENT_LANG_CODE";
    public static String CURRENT_COUNTRY = "CURRENT_COUNTRY";
    public static String IS_FOLLOW_SYSTEM = "IS_FOLLOW_SYSTEM";
    public static String PUBLICKEY = "PUBLICKEY";
    public static String NEWURL = "NEWURL";
    public static String USERID = "USERID";
    /**
     * uuid
     */
    public static final String UUIDS = "UUIDS";


    private static void CreateSharePre(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APPConfig_DATA, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private static void cookiesSharePre(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APPConfig_Cookie, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static String getLeveupData(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APPConfig_DATA, Context.MODE_PRIVATE);
        // Returns null if nothing was ever stored under LEVEUPDATA.
        return preferences.getString(LEVEUPDATA, null);
    }

    public static synchronized void setLeveupData(Context context, String leveup) {
        CreateSharePre(context);
        editor.putString(LEVEUPDATA, leveup);
        // commit writes synchronously before returning, unlike the apply used in setBoolean.
        editor.commit();
    }

    public static String getCookie(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                APPConfig_Cookie, Context.MODE_PRIVATE);
        // Falls back to an empty string, not null, when no cookie is stored.
        return preferences.getString(COOKIE, "");
    }

    public static synchronized void setCookie(Context context, String cookie) {
        cookiesSharePre(context);
        editor.putString(COOKIE, cookie);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defVaule) {
        // Uses the default preferences file, separate from the APPConfig_DATA and APPConfig_Cookie
        // files.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(key, defVaule);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply queues the disk write and returns at once.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The key also names the preferences file, so each key lives in its own file. Reading a key
     * stored as a String through this int overload throws ClassCastException, per
     * SharedPreferences.
     */
    public static int getValue(Context ctx, String key, int defValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static String getValue(Context ctx, String key, String defValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * Example: putKey(ctx, USERID, "42") writes "42" under USERID in a file named USERID.
     * getValue(ctx, USERID, null) then returns "42".
     */
    public static void putKey(Context ctx, String key, int value) {
        SharedPreferences sp = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putKey(Context ctx, String key, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

}
