/*
 * Reports when the app as a whole moves between foreground and background by counting started
 * activities in one lifecycle callback object, which register attaches to the application. The
 * count rises in onActivityStarted and falls in onActivityStopped. Only the 0-to-1 and 1-to-0
 * steps reach the listener, so one watcher serves the whole process.
 */
package app.util2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.norvelio.citytag.base.BaseApplication;

public class AppForegroundWatcher {

    //应用前台后台监听器，判断程序是在前台还是在后台
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        public int foregroundCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // When one activity opens another, the new one starts before the old one stops, so the
            // count goes 1 → 2 → 1 and neither event fires.
            if (++foregroundCount == 1) {
                if (listener != null) {
                    listener.onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--foregroundCount == 0) {
                if (listener != null) {
                    listener.onBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }

    public ForegroundListener listener;

    public void register(BaseApplication instance , ForegroundListener listener){
        this.listener =listener;
        instance.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
