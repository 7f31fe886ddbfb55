/*
 * Location and reverse-geocoding service held as one process-wide instance. getMapType picks a
 * provider from a stored preference or the system language. Type 0 uses AMap for both the position
 * fix and the address lookup; any other type uses Google's fused provider and the platform
 * Geocoder. Position results fan out to every registered LocationListener, while addresses go to
 * the AddressListener passed with each request.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import listener.AddressListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.Lang;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.base.BaseApplication;
import com.norvelio.citytag.bean.LatlngBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocationHelper {

    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads
     * before they skip the lock.
     */
    public static volatile LocationHelper instance;


    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * One worker thread, so address lookups run one at a time in the order they were requested.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();


    public AMapLocationClient locationClient;
    public AMapLocationClientOption locationOption;
    public FusedLocationProviderClient googleClient;
    public GeocodeSearch geocodeSearch;

    /**
     * Shared by both providers. The callbacks iterate this list, so a listener must not add or
     * remove itself from inside a callback.
     */
    public List<LocationListener> locationListeners = new ArrayList<>();


    public List<AddressListener> addressCallbacks = new ArrayList<>();

    /**
     * Runs on the executor thread and blocks there until AMap answers; the listener is called on
     * that thread.
     */
    private void regeocodeAddress(LatlngBean latlngBean,AddressListener listener, boolean isAround) {
        try {
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlngBean.getLatLng().latitude, latlngBean.getLatLng().longitude), 200,
                    "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系

            RegeocodeAddress r_address = geocodeSearch.getFromLocation(query);// 设置同步逆地理编码请求
            String name  = r_address.getFormatAddress();

            if(listener!=null){
                listener.onAddress(name, latlngBean, isAround);
            }
            L.d("updateAddress name="+name+",lat="+latlngBean.getLatLng().latitude+",long="+latlngBean.getLatLng().longitude);
        } catch (AMapException e) {
            // On failure the listener gets an empty name and a null bean, so it must check the
            // bean for null before reading it.
            if(listener!=null){
                listener.onAddress("", null, isAround);
            }

        }
    }


    /**
     * Static, and run on the executor thread; Geocoder.getFromLocation blocks, so it must not be
     * called on the main thread.
     */
    public static void geocodeAddress(Context context, LatlngBean latlngBean, AddressListener listener, boolean isAround){
        Geocoder geocoder = new Geocoder(context);

        List<Address> addList;

        try {
            // At most one result is requested, so only index 0 below is ever used. A null or empty
            // list gets the empty result below.
            addList = geocoder.getFromLocation(latlngBean.getLatLng().latitude, latlngBean.getLatLng().longitude, 1 );//纬度，经度
        } catch (IOException e) {

            if(listener!=null){
                listener.onAddress("", null, isAround);
            }
            return;
        }
        if (addList == null || addList.isEmpty()) {
            if(listener!=null){
                listener.onAddress("", null, isAround);
            }
            return;
        }
        L.d(",getAddress addList size="+addList.size());

        if (addList.size()>0) {
            String locationAddress="";

            for (int i = 0; i < addList.size(); i++) {//这里0是最小的，因为获取最小的地址
                Address address = addList.get(i);

                if(i==0){
                    // Prefers the street name and falls back to the feature name when the street
                    // is empty.
                    locationAddress = TextUtils.isEmpty(address.getThoroughfare())?address.getFeatureName():address.getThoroughfare();

                    if(listener!=null){
                        listener.onAddress(locationAddress, latlngBean, isAround);
                    }
                }


            }
        }

    }

    /**
     * 逆地理编码
     */
    public void getAddress(Context context, LatlngBean latlngBean , boolean isAround, AddressListener listener) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // If the AMap search client cannot be built, the listener is told at once, on the calling
        // thread, with an empty result.
        if (geocodeSearch == null) {
            try {
                geocodeSearch = new GeocodeSearch(context);
            } catch (AMapException e) {
                if(listener!=null){
                    listener.onAddress("", null, isAround);
                }

                e.printStackTrace();
            }
        }

        // submit keeps any exception from the AMap lookup inside the returned Future, which is
        // discarded, while execute lets an exception from the Geocoder path reach the thread's
        // uncaught handler.
        if (this.getMapType() == 0) {
            executor.submit(() -> regeocodeAddress(latlngBean, listener, isAround));
        } else {
            executor.execute(() -> geocodeAddress(context, latlngBean, listener, isAround));
        }
    }



    /**
     * Reads the stored CURR_MAP choice; -1 means nothing is stored and the language decides.
     * Example: nothing stored and Lang.getSystemLanguage() returning 1 gives 0, AMap; any other
     * language value gives 1.
     */
    public int getMapType() {

        int type = SharedPreferenceUtils.getValue(BaseApplication.getInstance(), SharedPreferenceUtils.CURR_MAP,-1);
        if(type==-1){
            if(Lang.getSystemLanguage()==1){
                type=0;
            }else{
                type=1;
            }
        }
        return type;
    }

    /**
     * 定位
     */
    public void startLocation(Context context) {

        // Each call sets both AMap privacy flags before any client is created; the client and its
        // listener are built once and then reused.
        if (this.getMapType() == 0) {
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);

            if (locationClient == null) {
                try {
                    locationClient = new AMapLocationClient(context);
                    locationOption = new AMapLocationClientOption();

                    locationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation) {

                            Log.d("getLocationAddressName","onLocationListeners size="+locationListeners.size());
                            for (LocationListener listener : locationListeners) {
                                listener.onLatLng(amapLocation);
                            }
                        }
                    });

                    //高精度
                    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    // One fix per startLocation call: the client stops after the first result, so
                    // each new fix needs another call.
                    locationOption.setOnceLocation(true);
                    locationClient.setLocationOption(locationOption);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            L.d("startLocation");
            //启动定位
            locationClient.startLocation();
        } else {

            // Google path: getLastLocation returns the last cached fix rather than requesting a
            // new one, and its result can be null, so listeners may receive code 0 with a null
            // location.
            if (googleClient == null) {
                googleClient = LocationServices.getFusedLocationProviderClient(context);
            }

            Task<Location> locationResult = googleClient.getLastLocation();

            // context must be an Activity here or the cast throws; the listeners are tied to that
            // activity and are dropped when it stops.
            locationResult.addOnSuccessListener(((Activity) context), this::onGoogleSuccess)
                    .addOnFailureListener(((Activity) context), this::onGoogleFailure);
        }
    }

    /**
     * Sends code -1 and a null location to every registered listener.
     */
    public final void onGoogleFailure(Exception e) {
        L.d("google location onFailure Exception=" + e.toString());

        for (LocationListener listener : locationListeners) {
            listener.onGoogleLocation(-1, null);
        }
    }

    public final void onGoogleSuccess(Location location) {

        for (LocationListener listener : locationListeners) {
            listener.onGoogleLocation(0, location);
        }
    }

    public void addLocationListener(LocationListener locationListener) {
        // Adding the same listener twice has no effect. Registrations are held by the singleton
        // until removeLocationListener.
        if (!locationListeners.contains(locationListener)) {
            locationListeners.add(locationListener);
        }
    }

    public void removeLocationListener(LocationListener locationListener) {
        locationListeners.remove(locationListener);
    }

    /**
     * Both methods have empty defaults, so a listener overrides only the provider it needs.
     */
    public interface LocationListener {
        /**
         * 谷歌地图返回结果
         *
         * @param errCode  0 = 成功，否则是失败
         * @param location 定位结果
         */
        default void onGoogleLocation(int errCode, Location location) {

        }

        /**
         * 高德地图返回结果
         */
        default void onLatLng(AMapLocation aMapLocation) {

        }
    }
}
