/*
 * Requests Android runtime permissions through AndPermission and reports the outcome to a
 * PermissionCallback. One shared instance holds the context passed to the first getInstance call.
 * Every request uses that context until release clears the instance, after which the next
 * getInstance takes a new one.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionHelper {

    public Context context;

    public static PermissionHelper instance;

    public PermissionHelper(final Context context) {
        this.context = context;
    }

    public static PermissionHelper getInstance(Context  contexts){
        if (instance == null){
            synchronized (PermissionHelper.class){
                if (instance == null){
                    instance = new PermissionHelper(contexts);
                }
            }
        }
        return instance;
    }

    /**
     * Only the static reference is cleared; an instance already held elsewhere keeps its context.
     */
    public void release(){
        instance = null;
    }

    @SuppressLint("WrongConstant")
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        // With no context the request is dropped and no callback method runs.
        if (context == null) {
            return;
        }

        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> grantPermissions) {
                        Log.d("permission",grantPermissions.get(0));
                        // callback must be non-null, because it is called without a check.
                        callback.onSuccess(context, grantPermissions);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    // onFailed runs for every denial. onNotApply runs after it, only when hasAlwaysDeniedPermission
                    // returns true for the same denied list.
                    @Override
                    public void onAction(List<String> deniedPermissions) {
                        callback.onFailed(context, deniedPermissions);
                        if (AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions)) {
                            callback.onNotApply(context, deniedPermissions);
                        }
                    }
                })
                .start();
    }

    /**
     * onSuccess gets the granted list, onFailed the denied list, and onNotApply the same denied
     * list when some permissions were permanently refused.
     */
    public interface PermissionCallback {
        void onSuccess(Context context, List<String> permissions);

        void onFailed(Context context, List<String> permissions);

        void onNotApply(Context context, List<String> permissions);
    }
}
