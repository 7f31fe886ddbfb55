package utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {

    /**
     * Asks for one runtime permission. The answer goes to the activity's
     * onRequestPermissionsResult under requestId; what a refusal leads to (finishActivity) is the
     * activity's to act on there.
     */
    public static void requestPermission(Activity activity, int requestId, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
    }
}
