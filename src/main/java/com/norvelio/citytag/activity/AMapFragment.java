/*
 * Shows a tracker device's recent positions, and the phone's own fix, as numbered markers on an
 * AMap map, with route playback and hand-off to navigation apps. getServiceGps posts a request
 * through the host MapActivity, decrypts and parses the reply, and feeds points through
 * addMarkData into listLatlng. addLocationMark may put the phone's fix at the front, and addMark
 * turns the list into markers kept in markers. listLatlng, markers, isHaveGps, isAroundAddLocation
 * and locationLatlng are shared by these steps and reset by clear. onAttach must run before
 * onViewCreated, and onCreateView must build aMap before initGdLocation uses it.
 */
package com.norvelio.citytag.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.DES3;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.view.IView;
import com.norvelio.citytag.bean.GPSBean;
import com.norvelio.citytag.bean.GPSBeans;
import com.norvelio.citytag.bean.GpsDataBean;
import com.norvelio.citytag.bean.LatlngBean;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.weiget.MyMapView;
import com.google.gson.Gson;

import cc.mytag.cityp.R;

import app.dialog.DialogUtils;
import app.dialog.DialogWindowHelper;
import app.util2.AppInfoUtils;
import app.util2.CoordUtils;
import app.util2.DensityUtil;
import app.util2.LangUtils;
import app.util2.LocationHelper;
import app.util2.TimeUtils;

import manager.DeviceManager;
import listener.AddressListener;
import listener.ClickBtnListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as its own location source, marker-click handler and info-window adapter. The MapActivity
 * it attaches to supplies the current device, the time filter mTimePosition, the network presenter
 * and the refresh UI, and it drives reloads through onClickBtnListener.
 */
public class AMapFragment extends Fragment implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, LocationSource, LocationHelper.LocationListener {
    public final String TAG = "AMapFragment";
    /**
     * Points currently drawn, in marker order. Index 0 becomes the large first marker titled "1",
     * and later items become smaller numbered markers. addMarkData and insertLocationData fill it,
     * and clear empties it.
     */
    public List<LatlngBean> listLatlng = new ArrayList<>();
    /**
     * When true, addLocationMark only recenters the map instead of adding the phone's fix;
     * getServiceGps resets it to false on each request.
     */
    public boolean isAroundAddLocation = false;
    private MapActivity mActivity;
    /**
     * Copy of listLatlng's coordinates used as the path for route playback; currentIndex marks the
     * start of the segment being animated.
     */
    public List<LatLng> points = new ArrayList<>();
    public MyMapView mapView;
    /**
     * Name view and marker of the last info window built by getInfoWindow, set together there so
     * updateName can rewrite the label later.
     */
    public TextView currWindowName;
    public Marker currWindowMarker;
    /**
     * Callbacks the activity fires on user actions, registered in onViewCreated and removed in
     * onDestroyView. The reloading callbacks pass the activity's current mTimePosition, not their
     * timeType argument.
     */
    public ClickBtnListener onClickBtnListener = new ClickBtnListener() {
        @Override
        public void onMapChange(int position) {

        }

        public void onTagClickChange(View view, int type) {

        }

        @Override
        public void onFocusChange(int type) {
            Log.d(TAG, "onClickBtnListener onFocusChange position=" + type);
            // On -1, markers and points are dropped and the camera refits, which after clear
            // covers only the phone's fix when isLocation is set; any other value reloads the
            // data.
            if (type == -1) {
                clear();
                moveMapCenter();
            } else {
                getServiceGps(mActivity.mTimePosition);
            }

        }

        @Override
        public void onReQuest(int timeType) {
            Log.d(TAG, "onClickBtnListener onReQuest");
            getServiceGps(mActivity.mTimePosition);
        }

        @Override
        public void onChangeAround(boolean isAround, int timeType) {
            Log.d(TAG, "onClickBtnListener onChangeAround" );
            if (isAround) {
                getServiceGps(mActivity.mTimePosition);
            }
        }

        @Override
        public void onRoute(boolean isAround) {
            // Playback needs several listLatlng entries to move between; with fewer than three, a
            // toast is shown and nothing moves.
            if (listLatlng.size() < 3) {
                ToastUtil.show(mActivity, "位置数量低于2个，没有轨迹");
                return;
            }
            points.clear();
            for (int i = 0; i < listLatlng.size(); i++) {
                points.add(listLatlng.get(i).getLatLng());
            }
            // polyline holds only the last segment drawn by a previous playback, so only that
            // segment is removed here.
            if (polyline != null) {
                polyline.remove();
            }
            // Zooms in close before moving; each animation frame then recenters on the moving
            // marker.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
            currentIndex = 0;
            // markers.get(0) is the first marker, because addFirstData inserts it at index 0.
            // Playback therefore starts by sliding it from its own spot toward points[1], and the
            // Handler repeats this for later segments.
            moveMarker(points, markers.get(0));
        }

        @Override
        public void onClickHistory(int timeType) {
            Log.d(TAG, "onClickBtnListener onClickHistory");
            getServiceGps(mActivity.mTimePosition);
        }

        @Override
        public void onClickRefresh(int timeType) {
            Log.d(TAG, "onClickBtnListener onClickRefresh");
            onRefreshClick(mActivity.mTimePosition);
        }

        @Override
        public void onDataLoaded() {
            Log.d(TAG, "onClickBtnListener onDataLoaded isinitLoad=" + DeviceManager.getInstance().isInitLoad());
            // DeviceManager's init flag lets only the first data-loaded callback trigger a fetch;
            // later ones are ignored until something resets the flag.
            if (!DeviceManager.getInstance().isInitLoad()) {
                DeviceManager.getInstance().setInitLoad(true);
                getServiceGps(mActivity.mTimePosition);
            }
        }

        @Override
        public void onReName(String name) {
            updateName(name);
        }
    };
    private AMap aMap;
    private Polyline polyline;
    /**
     * Map-supplied sink for the blue-dot position, set in activate; onLocationChanged forwards
     * fixes only while it is non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Set once a successful fix arrives; zoomToSpan then includes locationLatlng in the camera
     * bounds.
     */
    private boolean isLocation = false;
    private LatLng locationLatlng;
    /**
     * True when the last server reply had two or more points; it decides which branch
     * addLocationMark takes.
     */
    private boolean isHaveGps = false;
    /**
     * Markers on the map, with the first marker at index 0. clear removes each one from the map
     * before emptying the list.
     */
    public List<Marker> markers = new ArrayList<>();
    public Dialog mChooseMapDialog;
    public TextView tv_tag_add;
    /**
     * Last resolved address, kept so getInfoWindow can refill the address line when the window of
     * marker "1" is rebuilt.
     */
    public String mAddName;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGdLocation();
        initPackageManager();
        Log.d(TAG, "onViewCreated onDataLoaded" + mActivity.getInitDataLoad() + ".getInitPermission=" + mActivity.getInitPermission());
        mActivity.registerListener(onClickBtnListener);
        if (mActivity.getInitDataLoad()  && mActivity.getInitPermission()) {
            Log.d(TAG, "onClickBtnListener onViewCreated" );
            getServiceGps(mActivity.mTimePosition);
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_amap, container, false);
        mapView = view.findViewById(R.id.mapView);
        // The privacy consent calls come before mapView.onCreate, so the map SDK has consent
        // recorded before the map and location client start.
        AMapLocationClient.updatePrivacyShow(getActivity(), true, true);
        AMapLocationClient.updatePrivacyAgree(getActivity(), true);
        // The MapView must receive the fragment's lifecycle events (create, resume, pause, save
        // state, destroy), and the overrides below each forward one of them.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        setUpMap();
        Log.d(TAG,"onCreateView");
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mapView.onDestroy();
        mActivity.unRegisterListener(onClickBtnListener);
        LocationHelper.getInstance().removeLocationListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // mActivity is set only for a MapActivity host. onDetach clears it, and the network
        // callbacks check for that before touching the UI.
        if (context instanceof MapActivity) {
            mActivity = (MapActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void initGDlocationStyle() {
        // Translucent blue ring around the my-location icon, with an almost transparent fill for
        // the accuracy circle.
        int color = Color.argb(180, 3, 145, 255);
        int fillColor = Color.argb(10, 0, 0, 180);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point))
        ;
        myLocationStyle.strokeColor(color);
        myLocationStyle.radiusFillColor(fillColor);
        myLocationStyle.strokeWidth(3);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * The location source is set before the my-location layer is enabled, so that enabling the
     * layer can hand the map's listener to activate.
     */
    private void initGdLocation() {
        initGDlocationStyle();
        aMap.setLocationSource(this);//设置定位源
        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置定位按键
        // An empty or "auto" language setting falls back to the language reported by LangUtils.
        String country = SharedPreferenceUtils.getValue(mActivity, SharedPreferenceUtils.LANG, "");
        if (TextUtils.isEmpty(country) || country.equalsIgnoreCase("auto")) {
            country = LangUtils.getLanguage(mActivity);
        }

        Log.d(TAG,"country="+country);
        // Values starting with ZH, zh or CN get Chinese map labels and everything else gets
        // English; for example "zh_TW" gives zh_cn and "en_US" gives en.
        if(country.startsWith("ZH")||country.startsWith("zh")||country.startsWith("CN")) {
            aMap.setMapLanguage("zh_cn");
        }else{
            aMap.setMapLanguage("en");
        }
        aMap.setMyLocationEnabled(true);//设置定位层是否显示
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Registers this fragment for map load, marker clicks, info-window clicks and custom info
        // windows; getInfoWindow then supplies the whole window view.
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }


    @SuppressLint("MissingInflatedId")
    @Override
    public View getInfoWindow(Marker marker) {
        // The map calls this each time a marker's window is shown, so the view and its child
        // references are rebuilt each time. The fields keep the latest window so updateName and
        // setMakerAdd can edit it afterwards.
        currWindowMarker = marker;
        View view = getLayoutInflater().inflate(R.layout.custom_info, null);
        TextView tv_tag_name = view.findViewById(R.id.tv_tag_name);
        currWindowName = tv_tag_name;
        tv_tag_add = view.findViewById(R.id.tv_tag_add);
        TextView tv_tag_tiem = view.findViewById(R.id.tv_tag_tiem);
        LinearLayout ll_go = view.findViewById(R.id.ll_go);
        ll_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks a navigation target. With both apps installed, a chooser is shown; with
                // only AMap, its route planner opens; with only Baidu, it gets BD-09 converted
                // coordinates; with neither, the web navigation page opens.
                if (haveBaiduMap() && haveGaodeMap()) {
                    showShareDialog(marker.getPosition());
                } else {
                    if (haveGaodeMap() && !haveBaiduMap()) {
                        openGaodeMapToGuide(marker.getPosition().latitude, marker.getPosition().longitude);
                    } else if (!haveGaodeMap() && haveBaiduMap()) {
                        double[] doubles = CoordUtils.encodeBd09(marker.getPosition().latitude, marker.getPosition().longitude);
                        goBaiduMap(doubles[0], doubles[1]);
                    } else {
                        openBrowserToGuide(marker.getPosition().latitude, marker.getPosition().longitude);
                    }
                }
            }
        });
        // Titles are marker numbers, so the label reads like "3. name" using the current device's
        // tag name.
        if (tv_tag_name != null && mActivity.getCurrDevice() != null)
            tv_tag_name.setText(marker.getTitle() + ". " + mActivity.getCurrDevice().getTagName());
        tv_tag_tiem.setText(marker.getSnippet());
        // Only marker "1" gets the cached address; other markers leave the address line as
        // inflated, and onMarkerClick hides it for them.
        if (TextUtils.equals("1", marker.getTitle())) {
            setMakerAdd(mAddName);
        }
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onMapLoaded() {
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Any marker other than "1" hides the address line of the current window. Returning false
        // keeps the map's default click handling.
        if (!TextUtils.equals(marker.getTitle(), "1")) {
            if (tv_tag_add != null) {
                tv_tag_add.setVisibility(View.GONE);
            }
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        Log.d(TAG,"activate");
        mListener = onLocationChangedListener;
        LocationHelper.getInstance().startLocation(mActivity);
        LocationHelper.getInstance().addLocationListener(this);
    }

    private void startLocation() {
        LocationHelper.getInstance().startLocation(mActivity);
    }

    @Override
    public void deactivate() {
        Log.e(TAG,"deactivate");
        LocationHelper.getInstance().removeLocationListener(this);

    }

    @Override
    public void onLatLng(AMapLocation aMapLocation) {
        Log.d(TAG,"onLatLng");
         onLocationChanged(aMapLocation);
    }

    /**
     * 定位成功后回调函数
     */
    public void onLocationChanged(AMapLocation amapLocation) {
        // Each fix is passed to the map for the blue dot, errors included. A success records
        // locationLatlng, sets isLocation and runs addLocationMark so the phone's position can
        // join the markers. A failure only shows a toast carrying the error code.
        L.d( "AMapFragment,onLocationChanged");
        if (mListener != null && amapLocation != null) {
            L.d("amapLocation:" + amapLocation.getErrorCode());
            mListener.onLocationChanged(amapLocation);// 显示系统小蓝点

            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                isLocation = true;
                locationLatlng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                addLocationMark();
            } else {
                String errText = "2131755153,code=" + amapLocation.getErrorCode();
                L.d("amapLocation:" + amapLocation.getErrorCode());
                ToastUtil.show(mActivity, errText);
            }
        }
    }

    /**
     * Decides whether the phone's fix joins listLatlng, then draws. With server points, the fix
     * only recenters the map when the device is not nearby or isAroundAddLocation is set. Without
     * server points, a device that is not nearby falls back to its stored position through
     * setNoNearAndNoNetPos. With no fix yet, location is restarted, and onLocationChanged calls
     * back here when a fix arrives.
     */
    private void addLocationMark() {
        if (locationLatlng != null) {
            if (isHaveGps) {
                L.d( "AMapFragment,服务端有位置信息，若在旁边添加定位信息，不在就不添加 isAroundAddLocation=" + isAroundAddLocation);
                if (!mActivity.isCurrDeviceAround() || isAroundAddLocation) {
                    moveMapCenter();
                    return;
                }
                // Only time positions below 3 get the fix inserted at the front; at higher
                // positions, only the server points are drawn.
                if (mActivity.mTimePosition < 3) {
                    insertLocationData(locationLatlng, TimeUtils.formatTime(System.currentTimeMillis()), getString(R.string.nearby), System.currentTimeMillis());
                }
            } else {
                if (!mActivity.isCurrDeviceAround()) {
                    if (mActivity.getCurrDevice() != null)
                        L.d("AMapFragment, 数据库有位置 getLocationName=" + mActivity.getCurrDevice().getLocationName()
                                + "," + mActivity.getCurrDevice().isGdPos());
                    setNoNearAndNoNetPos();
                    return;
                } else {
                    L.d("AMapFragment,在附近");
                    if (mActivity.mTimePosition < 3)
                        insertLocationData(locationLatlng, TimeUtils.formatTime(System.currentTimeMillis()), getString(R.string.nearby), System.currentTimeMillis());
                }
            }
            addMark();
        } else {
            startLocation();
        }
    }

    /**
     * Used after failed or errored requests: it drops everything and, if the device is nearby,
     * still shows the phone's fix. Setting isHaveGps to false sends addLocationMark down its
     * no-server-data branch.
     */
    private void emptyData() {
        clear();
        isHaveGps = false;
        if (mActivity.isCurrDeviceAround()) {
            addLocationMark();
        }
    }

    private void cacheLocation() {
    }

    /**
     * Both checks read the static package list filled by initPackageManager, so they return false
     * until that has run.
     */
    public boolean haveGaodeMap() {
        return mPackageNames.contains(GAODE_PACKAGE_NAME);
    }

    public boolean haveBaiduMap() {
        return mPackageNames.contains(BAIDU_PACKAGE_NAME);
    }

    private void moveMapCenter() {
        if (aMap == null) {
            L.e("aMap is null");
            return;
        }
        zoomToSpan();
    }

    /**
     * Animates one segment, from the marker's current position to points[currentIndex + 1], and
     * does nothing once currentIndex reaches the last point. For 4 points, the segments are 0→1,
     * 1→2 and 2→3.
     */
    private void moveMarker(List<LatLng> list, Marker marker) {
        if (currentIndex < list.size() - 1) {
            animateMarker(marker, list.get(currentIndex + 1));
        }
    }

    /**
     * Starts the activity's refresh indicator before loading; the request callbacks stop it.
     */
    private void onRefreshClick(int timeType) {
        L.d("AMapFragmentonClickBtnListener onRefreshClick");
        mActivity.beginRefresh();
        getServiceGps(timeType);
    }

    /**
     * Draws the whole list as a single black polyline of width 8.
     */
    private void drawLine(List<LatLng> list) {
        aMap.addPolyline(new PolylineOptions().addAll(list).width(8).color(Color.argb(255, 1, 1, 1)));
    }


    /**
     * Loads the device's recent points for the given time type. The loading dialog is shown first
     * and dismissed on each early return and in each callback.
     */
    public void getServiceGps(int timetype) {
        L.d("AMapFragmentonClickBtnListener timetype=" + timetype);
        isAroundAddLocation = false;
        DialogUtils.showLoading(mActivity, "");
        if(mActivity==null){
            L.e("AMapFragmentonClickBtnListener getServiceGps mActivity is null");
            DialogUtils.dismissLoading();
            return;
        }
        if (mActivity.getCurrDevice() == null) {
            DialogUtils.dismissLoading();
            ToastUtil.show(mActivity, getString(R.string.please_choose));

            L.e("AMapFragmentonClickBtnListener getServiceGps getCurrDevice is null");
            mActivity.stopRefresh();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // guid is a fresh UUID with its dashes removed, giving 32 hex characters, so each request
        // carries its own transaction id.
        params.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));  //事物ID，请求时需生成唯一GUID
        String prefix = "";

        // A device whose getIsShare() is 2 goes to the share endpoint keyed by sbunique. Others go
        // to the device endpoint keyed by unique, with a firmware version. sn is sent in both
        // cases.
        if (mActivity.getCurrDevice().getIsShare() == 2) {
            prefix = "/S/S" + "d";
            params.put("sbunique", mActivity.getCurrDevice().getSbunique());
            params.put("sn", mActivity.getCurrDevice().getDevSn());
        } else {
            prefix = "/D/G" + "d";
            params.put("unique", mActivity.getCurrDevice().getUnque());
            params.put("fwcver", "1.0.0"); //固件版本，1.0.0
            params.put("sn", mActivity.getCurrDevice().getDevSn());
        }
        // timetype comes from the argument; the callers in this class pass
        // mActivity.mTimePosition.
        params.put("timetype", timetype + "");

        params.put("sver", "1.0");   //软件版本号
        params.put("cver", AppInfoUtils.getVersionName(mActivity));  //手机APP版本号
        params.put("type", 1 + "");
        params.put("last", 1 + "");
        params.put("time", TimeUtils.currentDateTime()); //时间

        // The callbacks may run after the fragment is detached, so each one checks mActivity first
        // and, if it is null, only dismisses the dialog.
        mActivity.presenter.postFrom(prefix, params, GpsDataBean.class, new IView<GpsDataBean>() {
            @Override
            public void onSuccess(GpsDataBean result) {
                // The screen was closed while the request ran: onDetach cleared mActivity.
                if (mActivity == null) {
                    DialogUtils.dismissLoading();
                    return;
                }
                mActivity.stopRefresh();
                DialogUtils.dismissLoading();
                L.d("getServiceGps result =" + result);
                try {
                    // The reply carries a key and a DES3-ECB encrypted payload, and decrypting it
                    // gives JSON for GPSBeans. Any exception from decrypting, parsing or drawing
                    // lands in the catch, which still tries to show the phone's fix.
                    String json = DES3.des3DecodeECB(result.getKey(), result.getData());
                    L.d("AMapFragment,data=" + json);
                    GPSBeans gpsBean = new Gson().fromJson(json, GPSBeans.class);
                    List<GPSBean> data = gpsBean.getData();
                    // Old markers and points are dropped before the new ones are added.
                    clear();
                    if (data != null && !data.isEmpty()) {
                        // Element 0 is not drawn. It is converted with
                        // CoordUtils.convertCoordinate (mode 1), reverse geocoded and, through
                        // onStoreAddressListener, saved to the device record if it is newer.
                        LatlngBean latLngBean = new LatlngBean(CoordUtils.convertCoordinate(mActivity, new LatLng(data.get(0).getLatitude(),
                                data.get(0).getLongitude()), 1), TimeUtils.formatTime(gpsBean.getData().get(0).getTimestamp()),
                                TimeUtils.formatTime(gpsBean.getData().get(0).getTimestamp()), gpsBean.getData().get(0).getTimestamp());
                        LocationHelper.getInstance().getAddress(mActivity, latLngBean, true, onStoreAddressListener);
                    }
                    // Two or more entries count as server data. Elements 1 onward become candidate
                    // points, each filtered by addMarkData's 50 m and zero-coordinate rules.
                    if (data != null && data.size() >= 2) {
                        isHaveGps = true;
                        if (mActivity.getCurrDevice() == null) {
                            return;
                        }
                        isAroundAddLocation = mActivity.isCurrDeviceAround();
                        for (int i = 1; i < data.size(); i++) {
                            // index is shifted by one when the phone's fix will be inserted first;
                            // addMarkData uses it only in its log line.
                            int index = i;
                            if (mActivity.isCurrDeviceAround() && mActivity.mTimePosition < 3) {
                                index++;
                            }
                            Log.d(TAG, "time= getTimestamp=" + gpsBean.getData().get(i).getTimestamp() + ",date=" + TimeUtils.formatTime(gpsBean.getData().get(i).getTimestamp()));
                            addMarkData(CoordUtils.convertCoordinate(mActivity, new LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()), 1), mActivity.getCurrDevice().getTagName(), TimeUtils.formatTime(gpsBean.getData().get(i).getTimestamp()), TimeUtils.formatTime(gpsBean.getData().get(i).getTimestamp()), gpsBean.getData().get(i).getTimestamp(), index);
                        }
                        // For a device that is not nearby, the points are drawn immediately and
                        // the phone's fix is left out. For a nearby device, the flag is cleared
                        // before addLocationMark runs, so the fix is inserted in front.
                        if (!mActivity.isCurrDeviceAround()) {
                            addMark();
                            return;
                        } else {
                            isAroundAddLocation = false;
                        }
                    } else {
                        // With fewer than two entries, a nearby device at time position 3 or above
                        // shows the history view with a no-data toast and stops. Every other case
                        // marks no server data and lets addLocationMark decide.
                        if (mActivity.isCurrDeviceAround()) {
                            if (mActivity.mTimePosition > 2) {
                                mActivity.showHistoryView();
                                ToastUtil.show(mActivity, R.string.no_data_tips);
                                return;
                            } else {
                                isHaveGps = false;
                            }
                        } else {
                            isHaveGps = false;
                        }
                    }
                    addLocationMark();
                } catch (Exception e) {
                    addLocationMark();
                    L.e(e.getMessage());
                }
            }

            @Override
            public void onFail(String result) {
                if (mActivity == null) {
                    DialogUtils.dismissLoading();
                    return;
                }
                mActivity.stopRefresh();
                DialogUtils.dismissLoading();
                Log.d("onBindViewHolder updateSn", " onFail result=" + result);
                // A failure message containing "1015" sets the current device's binding to "1" and
                // saves it before the usual empty-state handling.
                if (result.contains("1015")) {
                    DeviceListBean devDataBean = mActivity.getCurrDevice();
                    devDataBean.setBinding("1");
                    mActivity.updataDev(devDataBean);
                }
                emptyData();
                ToastUtil.show(mActivity, result);
            }

            @Override
            public void onError(String result) {
                if (mActivity == null) {
                    DialogUtils.dismissLoading();
                    return;
                }
                mActivity.stopRefresh();
                DialogUtils.dismissLoading();
                emptyData();
                ToastUtil.show(mActivity, "Server exception");
            }
        });
    }

    /**
     * Builds markers from listLatlng on the UI thread. Entry 0 goes through getLastView, which
     * adds its marker through addFirstData, possibly later once an icon has loaded. Entries 1
     * onward get numbered markers shaded by getMyView(size * i).
     */
    private synchronized void addMark() {
        if (mActivity.getCurrDevice() == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            if (listLatlng.isEmpty()) {
                return;
            }
            //一共30份
            int size = 30 / listLatlng.size();
            // size spreads 30 shades over the list. For 7 entries, size is 30 / 7 = 4, so entries
            // 1 to 6 get 4, 8, … 24. With more than 30 entries, integer division gives 0 and size
            // becomes 1, so entries 30 onward share the default shade.
            if (size == 0) {
                size = 1;
            } else {
                size = 30 / listLatlng.size();
            }
            int number = 1;
            int index = listLatlng.size() - 1;
            L.d("AMapFragment,addMark i1=" + size + ",listLatlng.size =" + listLatlng.size());
            for (int i = 0; i < listLatlng.size(); i++) {
                if (i == 0) {
                    getLastView(number);
                    number++;
                } else {


                    MarkerOptions item = new MarkerOptions();
                    LatlngBean latlngBean = listLatlng.get(i);
                    item.position(latlngBean.getLatLng());

                    // Titles run 2, 3, … in list order, because number starts at 1 and entry 0 has
                    // already taken it.
                    item.title(number + "").snippet(latlngBean.getTimedec());
                    item.draggable(false);
                    // zIndex starts at size - 1 and drops by one per marker, so earlier points
                    // draw on top. addFirstData gives entry 0 a zIndex of size, one above all of
                    // these.
                    item.zIndex(index);
                    index--;
                    item.icon(BitmapDescriptorFactory.fromView(getMyView(size * i)));
                    Marker marker = aMap.addMarker(item);
                    markers.add(marker);
                    number++;
                }
            }
        });
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private View getMyView(int type) {
        View inflate = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        LinearLayout ll_marker_bg = inflate.findViewById(R.id.ll_marker_bg);
        ImageView img_tag = inflate.findViewById(R.id.iv_tag);
        img_tag.setVisibility(View.GONE);

        switch (type) {
            case 0:
                img_tag.setVisibility(View.VISIBLE);
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location, null));
                ll_marker_bg.setLayoutParams(new ConstraintLayout.LayoutParams(DensityUtil.dpToPx(mActivity, 76), DensityUtil.dpToPx(mActivity, 76)));


                if (mActivity.getCurrDevice() != null)
                    setTagTypeImg(mActivity.getCurrDevice().getType(), img_tag);
                return inflate;
            case 1:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location29, null));
                break;
            case 2:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location28, null));

                break;
            case 3:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location27, null));

                break;
            case 4:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location26, null));

                break;
            case 5:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location25, null));

                break;
            case 6:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location24, null));

                break;
            case 7:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location23, null));

                break;
            case 8:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location22, null));

                break;
            case 9:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location21, null));

                break;
            case 10:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location20, null));

                break;
            case 11:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location19, null));

                break;
            case 12:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location18, null));

                break;
            case 13:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location17, null));

                break;
            case 14:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location16, null));

                break;
            case 15:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location15, null));

                break;
            case 16:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location14, null));

                break;
            case 17:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location13, null));

                break;
            case 18:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location12, null));

                break;
            case 19:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location11, null));

                break;
            case 20:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location10, null));

                break;
            case 21:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location9, null));

                break;
            case 22:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location8, null));

                break;
            case 23:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location7, null));

                break;
            case 24:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location6, null));

                break;
            case 25:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location5, null));

                break;
            case 26:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location4, null));

                break;
            case 27:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location3, null));

                break;
            case 28:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location2, null));

                break;
            case 29:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location1, null));

                break;
            default:
                ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location0, null));

                break;
        }

        return inflate;

    }


    @SuppressLint("UseCompatLoadingForDrawables")
    private View getLastView(int index) {
        View inflate = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        LinearLayout ll_marker_bg = inflate.findViewById(R.id.ll_marker_bg);
        ImageView img_tag = inflate.findViewById(R.id.iv_tag);
        ll_marker_bg.setBackground(mActivity.getResources().getDrawable(R.mipmap.location));
        ll_marker_bg.setLayoutParams(new ConstraintLayout.LayoutParams(DensityUtil.dpToPx(mActivity, 54.4f), DensityUtil.dpToPx(mActivity, 64.8f)));
        if (mActivity.getCurrDevice() != null && mActivity.getCurrDevice().getType() < 0) {
            switch (mActivity.getCurrDevice().getType()) {
                case -1:
                    addFirstData(img_tag, mActivity.getDrawable(R.mipmap.c1), inflate, index);
                    break;
                case -2:
                    addFirstData(img_tag, mActivity.getDrawable(R.mipmap.c2), inflate, index);
                    break;
                case -3:
                    addFirstData(img_tag, mActivity.getDrawable(R.mipmap.c3), inflate, index);
                    break;
            }
        } else {
            Glide.with(mActivity)
                    .load(mActivity.getCurrDevice().getTagIcon())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "onLoadFailed e=" + e);
                            addFirstData(img_tag, mActivity.getDrawable(R.mipmap.bicycle), inflate, index);

                            // Returning false leaves Glide's own handling of img_tag in place
                            // after the marker is added.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            addFirstData(img_tag, resource, inflate, index);
                            return false;
                        }
                    })

                    .into(img_tag);
        }
        return inflate;
    }

    /**
     * Adds the marker for listLatlng[0] using the icon view as rendered now. If clear emptied the
     * list while an icon was loading, nothing is added. The marker goes to index 0 of markers
     * however the loads finish, its window opens, its address is looked up for the window and the
     * device record, and the camera refits.
     */
    private void addFirstData(ImageView img_tag, Drawable drawable, View inflate, int index) {
        if (listLatlng.isEmpty())
            return;
        img_tag.setImageDrawable(drawable);
        MarkerOptions item = new MarkerOptions();
        LatlngBean latlngBean = listLatlng.get(0);
        item.position(latlngBean.getLatLng());
        item.title(1 + "").snippet(latlngBean.getTimedec());
        item.draggable(false);
        item.zIndex(listLatlng.size());
        Log.d(TAG, "onResourceReady");
        // fromView renders inflate as it is at this moment, which is why the drawable is set on
        // img_tag before this call.
        item.icon(BitmapDescriptorFactory.fromView(inflate));
        Marker marker = aMap.addMarker(item);
        markers.add(0, marker);
        marker.showInfoWindow();
        LocationHelper.getInstance().getAddress(mActivity, listLatlng.get(0), true, onAddressListener);
        moveMapCenter();
    }

    /**
     * Removes elements from the front through a subList view of the same list, keeping the last n.
     * With 10 elements and n = 3, indices 0 to 6 are removed and the last three remain. Lists of n
     * or fewer elements are left untouched.
     */
    public void trimListToLastNElements(List<LatlngBean> list, int n) {
        // 获取列表的长度
        int size = list.size();

        // 如果列表长度大于n，则移除前面的元素，只保留最后n个
        if (size > n) {
            List<LatlngBean> subList = list.subList(0, size - n);
            subList.clear();
        }
    }

    /**
     * The power-of-ten scaling cancels out, since step / u is 1 / (size - 1), so alpha = 1 -
     * (index - 1) / (size - 1). For size 5, step = 2.5 and u = 10: index 1 gives 1, index 3 gives
     * 0.5 and index 5 gives 0.
     */
    private float getAlpha(int size, int index) {
        float u = 1.0f;
        float step = 1.0f;
        if (size < 10) {
            step = 10.0f / (size - 1.0f);
            u = 10.0f;
        } else if (size < 100) {
            step = 100.0f / (size - 1.0f);
            u = 100.0f;

        } else if (size < 1000) {
            step = 1000.0f / (size - 1.0f);
            u = 1000.0f;
        } else {
            step = 10000.0f / (size - 1.0f);
            u = 10000.0f;
        }

        float alpha = 1.0f - step * (index - 1) / u;

        Log.d(TAG, "getAlpha alpha=" + alpha + ",index = " + index);
        return alpha;
    }

    /**
     * Types -1 to -3 set bundled images directly. Other types load the device's tag icon with
     * Glide into imageView, and a failed load is only logged.
     */
    private void setTagTypeImg(int tagType, ImageView imageView) {
        if (mActivity.getCurrDevice() == null) {
            return;
        }
        Log.d(TAG, "type=" + tagType + ",tagicon=" + mActivity.getCurrDevice().getTagIcon());
        int imgSource;
        //若为c1、c2、c3 类型时，加载本地图片资源
        switch (tagType) {
            case -1:
                imgSource = R.mipmap.c1;
                imageView.setImageResource(imgSource);
                return;
            case -2:
                imgSource = R.mipmap.c2;
                imageView.setImageResource(imgSource);
                return;
            case -3:
                imgSource = R.mipmap.c3;
                imageView.setImageResource(imgSource);
                return;
        }

        // 加载图标
        Glide.with(mActivity)
                .load(mActivity.getCurrDevice().getTagIcon())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "onLoadFailed e=" + e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setImageDrawable(resource);
                        Log.d(TAG, "onResourceReady");
                        return false;
                    }
                })
                .into(imageView);
    }


    /**
     * Saves a reverse-geocoded point to the current device record only when it is newer than the
     * stored location time, so an older reply cannot overwrite a newer position. isGdPos marks the
     * stored coordinates as already converted, which lets setNoNearAndNoNetPos use them as they
     * are. With no current device, a fresh DeviceListBean is saved.
     */
    public AddressListener onStoreAddressListener = (address, latlngBean, isAround) -> {
        Log.d("updataDev updateSn", "onStoreAddressListener");
        if (latlngBean != null) {
            DeviceListBean devDataBean = mActivity.getCurrDevice();
            if (devDataBean == null) {
                devDataBean = new DeviceListBean();
            }
            if (devDataBean.getLocationUnixTime() < latlngBean.getUnixTime()) {
                devDataBean.setLat(latlngBean.getLatLng().latitude);
                devDataBean.setGdPos(true);
                devDataBean.setLon(latlngBean.getLatLng().longitude);
                devDataBean.setLocationName(address);
                devDataBean.setLocationTime(latlngBean.getTime());
                devDataBean.setLocationTimeDes(latlngBean.getTimedec());
                devDataBean.setLocationUnixTime(latlngBean.getUnixTime());
                mActivity.updataDev(devDataBean);
            }
        }
    };

    /**
     * Performs the same newer-only save as onStoreAddressListener. Whenever latlngBean is present,
     * it also puts the address into the open info window through setMakerAdd, even when the record
     * is not updated.
     */
    public AddressListener onAddressListener = (address, latlngBean, isAround) -> {
        Log.d("updataDev updateSn", "onAddressListener");
        DeviceListBean devDataBean = mActivity.getCurrDevice();
        if (latlngBean != null) {
            if (devDataBean == null) {
                devDataBean = new DeviceListBean();
            }
            if (devDataBean.getLocationUnixTime() < latlngBean.getUnixTime()) {
                devDataBean.setLat(latlngBean.getLatLng().latitude);
                devDataBean.setGdPos(true);
                devDataBean.setLon(latlngBean.getLatLng().longitude);
                devDataBean.setLocationName(address);
                devDataBean.setLocationTime(latlngBean.getTime());
                devDataBean.setLocationTimeDes(latlngBean.getTimedec());
                devDataBean.setLocationUnixTime(latlngBean.getUnixTime());
                mActivity.updataDev(devDataBean);
            }
            setMakerAdd(address);
        }
    };

    /**
     * Fits the camera around each listed point, plus the phone's fix once isLocation is set, with
     * 115 dp of padding. With no points and no fix, the camera does not move.
     */
    public void zoomToSpan() {
        Log.d(TAG, "move map listLatlng=" + listLatlng.size());
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < listLatlng.size(); i++) {
            latLngList.add(listLatlng.get(i).getLatLng());
        }
        if (isLocation) {
            latLngList.add(locationLatlng);
        }
        if (latLngList.isEmpty()) {
            return;
        }
        LatLngBounds bounds = getLatLngBounds(latLngList);
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dpToPx(mActivity, 115)));
    }

    private LatLngBounds getLatLngBounds(List<LatLng> latLngList) {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < latLngList.size(); i++) {
            boundsBuilder.include(latLngList.get(i));
        }
        return boundsBuilder.build();
    }

    /**
     * Removes the markers from the map before forgetting them; clearing only the list would leave
     * them drawn. locationLatlng and isLocation are kept, so the phone's fix carries over to the
     * next draw.
     */
    private void clear() {
        Log.e(TAG, "clear data");
        listLatlng.clear();
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        markers.clear();
    }

    /**
     * Appends a point unless it lies within 50 m of the last stored point (AMapUtils distance in
     * metres) or has a null or zero latitude or longitude. A device reporting spots 20 m apart
     * therefore adds only the first of them.
     */
    private synchronized void addMarkData(LatLng latLng, String name, String time, String timeDev, long unixTime, int index) {
        L.d("AMapFragment,addMarkData i=" + index + ",size=" + listLatlng.size());
        if (!listLatlng.isEmpty()) {
            if (latLng != null) {
                float dis = AMapUtils.calculateLineDistance(listLatlng.get(listLatlng.size() - 1).getLatLng(), latLng);
                L.d("dis =" + dis);
                if (dis < 50) {
                    return;
                }
            }
        }
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            return;
        }
        listLatlng.add(new LatlngBean(latLng, time, timeDev, unixTime));
    }

    /**
     * Puts the point at index 0 without the distance filter, so it becomes the large first marker
     * and the start of playback.
     */
    private void insertLocationData(LatLng latLng, String time, String timeDev, long unixTime) {
        L.d( "AMapFragment,insertLocationData");
        listLatlng.add(0, new LatlngBean(latLng, time, timeDev, unixTime));
    }

    /**
     * Uses the same "number. name" format as getInfoWindow and changes only the most recently
     * built window.
     */
    public void updateName(String name) {
        if (currWindowMarker != null) {
            currWindowName.setText(currWindowMarker.getTitle() + ". " + name);
        }
    }

    /**
     * Posts to the UI thread before touching views. The address is cached in mAddName even when no
     * window exists yet, so a later getInfoWindow for marker "1" shows it. An empty address hides
     * the line.
     */
    private void setMakerAdd(String address) {
        mActivity.runOnUiThread(() -> {
            mAddName = address;
            if (tv_tag_add == null)
                return;
            if (TextUtils.isEmpty(address)) {
                tv_tag_add.setVisibility(View.GONE);
            } else {
                tv_tag_add.setText(address);
                tv_tag_add.requestFocus();
                tv_tag_add.setVisibility(View.VISIBLE);
            }
        });
    }

    private static final String BAIDU_PACKAGE_NAME = "com.baidu.BaiduMap";
    private static final String GAODE_PACKAGE_NAME = "com.autonavi.minimap";
    private static final String GOOGLE_PACKAGE_NAME = "com.google.android.apps.maps";
    /**
     * Static, so the installed-package list is shared by every instance of this fragment and
     * filled by initPackageManager.
     */
    private static List<String> mPackageNames = new ArrayList<String>();

    /**
     * Adds the name of every installed package to mPackageNames; haveGaodeMap and haveBaiduMap
     * only test membership in that list.
     */
    public void initPackageManager() {
        PackageManager manager = mActivity.getPackageManager();
        List<PackageInfo> infos = manager.getInstalledPackages(0);
        L.d("initPackageManager:" + infos.toString());
        for (int i = 0; i < infos.size(); i++) {
            mPackageNames.add(infos.get(i).packageName);
        }
    }

    /**
     * A single Dialog is created and reused, while its content view and click handlers are rebuilt
     * on each call so they capture the current target.
     */
    private void showShareDialog(LatLng latLng) {
        if (mChooseMapDialog == null) {
            mChooseMapDialog = new Dialog(mActivity, R.style.style_dialog);
        }
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.dialog_choose_map, null);
        TextView gaode = inflate.findViewById(R.id.tv_gaode);
        TextView baidu = inflate.findViewById(R.id.tv_baidu);
        gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                openGaodeMapToGuide(latLng.latitude, latLng.longitude);
                mChooseMapDialog.dismiss();
            }
        });
        baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                double[] bdDoubles = CoordUtils.encodeBd09(latLng.latitude, latLng.longitude);
                goBaiduMap(bdDoubles[0], bdDoubles[1]);
                mChooseMapDialog.dismiss();
            }
        });
        DialogWindowHelper.applyWindowStyle(mChooseMapDialog);
        mChooseMapDialog.setContentView(inflate);
        mChooseMapDialog.show();
    }

    /**
     * Expects BD-09 coordinates, which both callers produce with CoordUtils.encodeBd09, and asks
     * the app for a driving route to them.
     */
    private void goBaiduMap(double bdLat, double bdLon) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("baidumap://map/direction?destination=" + bdLat + "," + bdLon + "&mode=driving"));
        mActivity.startActivity(intent);
    }

    /**
     * 打开高德地图客户端，进行导航
     */
    private void openGaodeMapToGuide(double dlat, double dlon) {
        // Restricts the intent to the AMap app package and passes the destination latitude and
        // longitude to its route planner; locationLatlng is only logged.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(GAODE_PACKAGE_NAME);
        if (locationLatlng != null)
            L.d("高德定位：" + "经度：" + locationLatlng.latitude + " ," + "纬度：" + locationLatlng.longitude);
        Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + dlat + "&dlon=" + dlon + "&d" + "&dev=0&t=0");

        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The web fallback puts longitude before latitude in its to parameter.
     */
    private void openBrowserToGuide(double dlat, double dlon) {
        Uri uri = Uri.parse("http://uri.amap.com/navigation?to=" + dlon + "," + dlat + "," + "&mode=car&policy=1&src=mypage&coordinate=gaode&callnative=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Fallback for when the server returned too few points and the device is not nearby. The
     * position stored on the device record is drawn if its time class equals mTimePosition, or if
     * mTimePosition is 1 or 2. Otherwise, or when there is no stored place name, the history view
     * is shown with a no-data toast.
     */
    private void setNoNearAndNoNetPos() {
        if (mActivity.getCurrDevice() == null || TextUtils.isEmpty(mActivity.getCurrDevice().getLocationName())) {
            mActivity.showHistoryView();
        } else {
            int index = TimeUtils.classifyTime(mActivity.getCurrDevice().getLocationUnixTime());
            if (index == mActivity.mTimePosition||mActivity.mTimePosition == 1 || mActivity.mTimePosition == 2) {
                // Coordinates flagged isGdPos are used as stored; others go through
                // CoordUtils.convertCoordinate first.
                addMarkData(mActivity.getCurrDevice().isGdPos() ? new LatLng(mActivity.getCurrDevice().getLat(), mActivity.getCurrDevice().getLon()) : CoordUtils.convertCoordinate(mActivity, new LatLng(mActivity.getCurrDevice().getLat(), mActivity.getCurrDevice().getLon()), 1), mActivity.getCurrDevice().getTagName(), mActivity.getCurrDevice().getLocationTime(), mActivity.getCurrDevice().getLocationTime(), mActivity.getCurrDevice().getLocationUnixTime(), 0);
                addMark();
                return;
            } else {
                mActivity.showHistoryView();
            }
        }
        ToastUtil.show(mActivity, R.string.no_data_tips);
    }


    /**
     * Interpolates linearly over 1200 ms. At fraction 0.5, a marker moving from (30.0, 120.0)
     * toward (30.2, 120.4) sits at (30.1, 120.2). Each frame adds a blue segment from
     * points[currentIndex] to the new spot and recenters, so segments accumulate, while the
     * polyline field keeps only the newest.
     */
    private void animateMarker(Marker marker, LatLng toPosition) {
        LatLng startPosition = marker.getPosition();
        // 动画持续时间，单位毫秒
        final long duration = 1200;

        // 使用ValueAnimator来实现平滑动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = animation.getAnimatedFraction();
                // 计算新的位置
                double lng = v * toPosition.longitude + (1 - v) * startPosition.longitude;
                double lat = v * toPosition.latitude + (1 - v) * startPosition.latitude;
                LatLng newPosition = new LatLng(lat, lng);
                // 设置标记的位置
                marker.setPosition(newPosition);
                // 绘制轨迹线
                polyline = aMap.addPolyline(new PolylineOptions()
                        .add(points.get(currentIndex))
                        .add(newPosition)
                        .width(8)
                        .color(Color.BLUE));
                aMap.moveCamera(CameraUpdateFactory.newLatLng(newPosition));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // After a one-second pause, currentIndex advances and the Handler message starts the
            // next segment.
            @Override
            public void onAnimationEnd(Animator animation) {
                // 延迟一段时间后继续下一段移动
                handler.postDelayed(() -> {
                        currentIndex++;
                    handler.sendEmptyMessage(0);
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // 开始动画
        valueAnimator.start();
    }

    /**
     * Start index of the current segment in points; onRoute resets it to 0.
     */
    private int currentIndex = 0;
    /**
     * Bound to the looper of the thread that creates the fragment. Each message continues playback
     * while currentIndex is before the last point, so with 4 points it stops once currentIndex
     * reaches 3.
     */
    private final Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (currentIndex < points.size() - 1) {
                moveMarker(points, markers.get(0));
            }
        }
    };

}
