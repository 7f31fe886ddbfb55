// Stand-in for the AMap location SDK's client: fixes from Android's LocationManager, turned into GCJ-02, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AMapLocationClient {
    public static boolean privacyShown;
    public static boolean privacyAgreed;

    private final Context context;
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final LocationListener updates = this::onFix;
    private boolean listening;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    /** Refuses to start before the privacy policy is shown and agreed to. */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyShown || !privacyAgreed) {
            throw new Exception("the privacy policy is not shown and agreed to");
        }
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /**
     * Once mode answers with the newest last known fix of the providers that are on, else with the
     * first fix any of them reports; otherwise every fix is handed on. No provider on, or no
     * permission, answers with an error code.
     */
    public void startLocation() {
        // Unlike the SDK, which also locates through its own network service, this stub uses only
        // Android's providers that are on, so with none on it answers with error code 13.
        manager.removeUpdates(updates);
        listening = false;
        try {
            List<String> providers = manager.getProviders(true);
            if (providers.isEmpty()) {
                fail(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
                return;
            }
            Location last = null;
            for (String provider : providers) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                    last = fix;
                }
            }
            if (last != null) {
                Location fix = last;
                handler.post(() -> deliver(fix));
                if (option.onceLocation) {
                    return;
                }
            }
            listening = true;
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            fail(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        }
    }

    private void onFix(Location fix) {
        if (!listening) {
            return;
        }
        if (option.onceLocation) {
            listening = false;
            manager.removeUpdates(updates);
        }
        deliver(fix);
    }

    private void deliver(Location fix) {
        LatLng gcj = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
        AMapLocation location = new AMapLocation(fix);
        location.setLatitude(gcj.latitude);
        location.setLongitude(gcj.longitude);
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    private void fail(int errorCode) {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(errorCode);
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}
