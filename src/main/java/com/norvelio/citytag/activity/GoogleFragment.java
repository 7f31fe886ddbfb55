/*
 * Shows a tracked device's recorded positions as markers on a Google map hosted by MapActivity,
 * and switches the activity to map type 0 when Google Play services are unavailable. getServiceGps
 * posts a request for the selected time range, decrypts and parses the reply, and fills
 * listLatlng. addLocation may then put the phone's own location fix at the front of that list, and
 * addMark turns each entry into a marker whose icon is a view rendered to a bitmap. Entry 0
 * becomes marker "1", with the device-type icon, an open info window and an address lookup.
 * listLatlng, markers, isHaveGps and the last fix are shared by server callbacks, location
 * callbacks and the activity's button listener, and clear() empties the map before each new reply
 * is drawn. Nothing is drawn until onMapReady sets mGoogleMap; onMapReady then calls addMark for
 * points gathered earlier.
 */
package com.norvelio.citytag.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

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
import com.norvelio.citytag.bean.GoogleLatlngBean;
import com.norvelio.citytag.bean.GpsDataBean;
import com.norvelio.citytag.bean.LatlngBean;
import com.norvelio.citytag.db.DeviceListBean;
import com.norvelio.citytag.weiget.MyMapGoogleView;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cc.mytag.cityp.R;

import app.dialog.DialogUtils;

import listener.AddressListener;
import listener.ClickBtnListener;

import app.util2.AppInfoUtils;
import app.util2.DensityUtil;
import app.util2.LocationHelper;
import utils.PermissionUtils;
import app.util2.TimeUtils;

public class GoogleFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, LocationHelper.LocationListener, GoogleMap.OnMyLocationButtonClickListener {
    /**
     * Request code sent with the fine-location permission request in enableMyLocation.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    public final String TAG = "GoogleFragment";
    /**
     * Points into the single reused info-window view; reassigned on each getInfoWindow call and
     * written by updateName.
     */
    public TextView currWindowName;
    /**
     * Stays null until the first info window is built, which is why onMarkerClick checks it.
     */
    public TextView tv_tag_add;
    public MyMapGoogleView mapGoogleView;
    /**
     * Set only when the host is a MapActivity and cleared in onDetach; the request callbacks test
     * it so replies arriving after detach do nothing but dismiss the loading dialog.
     */
    private MapActivity mActivity;
    private GoogleMap mGoogleMap;
    /**
     * Becomes true after the first non-null fix and stays true; it makes moveGoogleMapCenter
     * include mLastLocation in the camera bounds.
     */
    private boolean isLocation = false;
    private LatLng mLastLocation;
    /**
     * True when the last server reply held at least two points; addLocation uses it to choose
     * whether the phone's fix is only a fallback or an extra point.
     */
    private boolean isHaveGps = false;
    /**
     * Points to draw, in marker order: index 0 becomes marker "1" and later indexes get titles 2,
     * 3 and so on.
     */
    public List<GoogleLatlngBean> listLatlng = new ArrayList<>();
    /**
     * Markers currently on the map, so clear() can remove them; the first marker is inserted at
     * index 0 because its icon may finish loading after the others were added.
     */
    public List<Marker> markers = new ArrayList<>();
    /**
     * When true, addLocation only recenters the camera instead of inserting the phone's fix; the
     * server-success path sets it before adding points.
     */
    public boolean isAroundAddLocation = false;
    /**
     * Marker whose info window was built last; updateName rewrites that marker's text.
     */
    public Marker currWindowMarker;
    /**
     * True only when Play services reported status 0; addMark draws nothing while it is false.
     */
    public boolean isInitGoogle = false;
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment expects a MapActivity host: onViewCreated and the listeners call mActivity
        // without a null check.
        if (context instanceof MapActivity) {
            mActivity = (MapActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化Google地图
        View rootView = inflater.inflate(R.layout.fragment_google_map, container, false);
        mapGoogleView = rootView.findViewById(R.id.mapView);
        mapGoogleView.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initMap starts the asynchronous map load, getLocation registers for
        // fixes, and the listener registration lets the activity trigger refetches later.
        initMap(savedInstanceState);
        getLocation();
        mActivity.registerListener(onClickBtnListener);
        // Data is requested right away only when the activity has already loaded its data and
        // permissions; otherwise the activity's onDataLoaded callback starts the request.
        if (mActivity.getInitDataLoad() && mActivity.getInitPermission()) {
            getServiceGps(mActivity.mTimePosition);
        }
        initListenerAdd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both registrations are removed so no button or location callback reaches a fragment
        // whose view is gone.
        mActivity.unRegisterListener(onClickBtnListener);
        LocationHelper.getInstance().removeLocationListener(this);
    }

    /**
     * Callbacks invoked by MapActivity; most of them refetch with mTimePosition, the activity's
     * current time selection, which getServiceGps sends as "timetype".
     */
    public ClickBtnListener onClickBtnListener = new ClickBtnListener() {
        @Override
        public void onDataLoaded() {
            getServiceGps(mActivity.mTimePosition);
        }

        @Override
        public void onFocusChange(int focusPosition) {
            // A focus position of -1 clears the points and markers; the camera then moves only if
            // a location fix exists, because listLatlng is now empty.
            if (focusPosition == -1) {
                clear();
                //手动移动中心点
                moveGoogleMapCenter();
            } else {
                getServiceGps(mActivity.mTimePosition);
            }
        }

        @Override
        public void onChangeAround(boolean isAround, int devGroupID) {
            // When isAround is false nothing happens and the current markers stay.
            if (isAround) {//重新请求一次服务端数据
                getServiceGps(mActivity.mTimePosition);
            }
        }

        @Override
        public void onMapChange(int moder_msg) {

        }

        @Override
        public void onReName(String name) {
            // Rewrites the open info window's text with the new name after the marker number.
            updateName(name);
        }

        public void onTagClickChange(View view, int moder_msg) {
        }

        @Override
        public void onReQuest(int position) {
            getServiceGps(mActivity.mTimePosition);
        }

        @Override
        public void onClickRefresh(int position) {
            // Goes through onRefreshClick so the activity's refresh indicator starts before the
            // request.
            onRefreshClick(mActivity.mTimePosition);
        }

        @Override
        public void onClickHistory(int position) {
            getServiceGps(mActivity.mTimePosition);
        }
    };

    private void initListenerAdd() {
    }

    private void initMap(Bundle savedInstanceState) {
        mapGoogleView.onCreate(savedInstanceState);
        mapGoogleView.onResume();
        try {
            // A failure here is only printed; the availability check below decides whether the map
            // is used.
            MapsInitializer.initialize(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //0：服务正常
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        L.d("谷歌服务:" + status);
        // On any status other than 0 the activity shows map type 0, the choice is saved under
        // CURR_MAP, and getMapAsync is never called, so mGoogleMap stays null and every drawing
        // method returns early.
        if (status != 0) {
            isInitGoogle = false;
            mActivity.show(0);
            mActivity.mMapType = 0;
            SharedPreferenceUtils.putKey(mActivity, SharedPreferenceUtils.CURR_MAP, 0);
            ToastUtil.show(mActivity, "Google service plugin is missing, automatically switching to AMap for you");
        } else {
            isInitGoogle = true;
            // onMapReady arrives later on the main thread; until then addMark and
            // moveGoogleMapCenter return without drawing.
            mapGoogleView.getMapAsync(this);
        }
    }

    // 启用我的位置功能，并检查权限
    private void enableMyLocation() {
        // 检查应用是否具有必要的权限
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (mGoogleMap != null) {
                // Shows the location dot and button; the button's click is consumed in
                // onMyLocationButtonClick, so it does not move the camera.
                mGoogleMap.setMyLocationEnabled(true);
                mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
            }
        } else {
            // 请求权限
            PermissionUtils.requestPermission(mActivity, LOCATION_PERMISSION_REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, true);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in a field because addMark, addFirstData and moveGoogleMapCenter all draw through
        // it and test it for null.
        mGoogleMap = googleMap;
        // 设置谷歌地图的事件监听器等
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMarkerClickListener(this);
        mGoogleMap.setOnInfoWindowClickListener(this);
        //设置自定义信息窗口
        mGoogleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        mGoogleMap.setOnMyLocationButtonClickListener(this);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
        mGoogleMap.getUiSettings().setCompassEnabled(true);
        enableMyLocation();
        // Draws what a server reply or location fix collected before the map was ready.
        addMark();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning true consumes the click, so the map does not apply its default move to the
        // user's location.
        return true;
    }


    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        // Marker "1" is the first point; clicking any other marker hides the address line in the
        // shared info-window view.
        if (!TextUtils.equals(marker.getTitle(), "1")) {
            if (tv_tag_add != null) {
                tv_tag_add.setVisibility(View.GONE);
            }
        }
        // Returning false keeps the map's default behaviour of opening the marker's info window
        // and centering on it.
        return false;
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {

    }

    @Override
    public void onMapClick(@NonNull LatLng latLng) {

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        LocationHelper.getInstance().addLocationListener(this);
        LocationHelper.getInstance().startLocation(mActivity);
    }


    @Override
    public void onGoogleLocation(int resultCode, Location location) {
        // Only result code 0 is handled; any other code is ignored and no point is added.
        if (resultCode == 0) {
            onSuccess(location);
        }
    }

    public void onSuccess(Location bdLocation) {
        L.d("GoogleFragmentonSuccess 谷歌定位 location=" + bdLocation);
        if (bdLocation == null) {
            L.d("GoogleFragmentonSuccess location is null");
            return;
        }
        isLocation = true;
        LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        // Storing the fix before addLocation matters, since addLocation and moveGoogleMapCenter
        // read mLastLocation.
        mLastLocation = latLng;
        addLocation();
    }

    // 最新定位点的地址描述，供信息窗口显示
    public MutableLiveData<String> mAddName = new MutableLiveData<>("");

    /**
     * Nothing happens until some info window has been built; the text becomes the marker title, a
     * dot and the given name, e.g. "1. Home".
     */
    public void updateName(String name) {
        if (currWindowMarker == null) {
            return;
        }
        currWindowName.setText(currWindowMarker.getTitle() + ". " + name);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private View getMyView(int i) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        LinearLayout linearLayout = view.findViewById(R.id.ll_marker_bg);
        ImageView ivTag = view.findViewById(R.id.iv_tag);
        ivTag.setVisibility(View.GONE);
        switch (i) {
            case 0:
                // Code 0 shows the tag icon on the larger 76 dp location background.
                ivTag.setVisibility(View.VISIBLE);
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location));
                linearLayout.setLayoutParams(new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(DensityUtil.dpToPx(mActivity, 76.0F), DensityUtil.dpToPx(mActivity, 76.0F)));
                setTagTypeImg(mActivity.getCurrDevice().getType(), ivTag);
                break;
            case 1:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location29));
                break;
            case 2:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location28));
                break;
            case 3:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location27));
                break;
            case 4:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location26));
                break;
            case 5:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location25));
                break;
            case 6:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location24));
                break;
            case 7:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location23));
                break;
            case 8:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location22));
                break;
            case 9:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location21));
                break;
            case 10:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location20));
                break;
            case 11:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location19));
                break;
            case 12:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location18));
                break;
            case 13:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location17));
                break;
            case 14:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location16));
                break;
            case 15:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location15));
                break;
            case 16:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location14));
                break;
            case 17:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location13));
                break;
            case 18:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location12));
                break;
            case 19:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location11));
                break;
            case 20:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location10));
                break;
            case 21:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location9));
                break;
            case 22:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location8));
                break;
            case 23:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location7));
                break;
            case 24:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location6));
                break;
            case 25:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location5));
                break;
            case 26:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location4));
                break;
            case 27:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location3));
                break;
            case 28:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location2));
                break;
            case 29:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location1));
                break;
            default:
                linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location0));
                break;
        }
        return view;
    }

    // 按设备类型设置标签图标，自定义类型从网络加载
    private void setTagTypeImg(int type, ImageView ivTag) {
        Log.d(TAG, "type=" + type + ",tagicon=" + mActivity.getCurrDevice().getTagIcon());
        // Types -3, -2 and -1 use built-in images; every other type loads the device's tag icon
        // URL with Glide, which fills the image asynchronously.
        switch (type) {
            case -3:
                ivTag.setImageResource(R.mipmap.c3);
                break;
            case -2:
                ivTag.setImageResource(R.mipmap.c2);
                break;
            case -1:
                ivTag.setImageResource(R.mipmap.c1);
                break;
            default:
                Glide.with(mActivity)
                        .load(mActivity.getCurrDevice().getTagIcon())
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Log.e(TAG, "onLoadFailed e=" + e.toString());
                                // Returning false lets Glide handle the failure as usual,
                                // including any error image on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                ivTag.setImageDrawable(resource);
                                Log.d(TAG, "onResourceReady");
                                return false;
                            }
                        }).into(ivTag);
                break;
        }
    }

    //根据序号计算透明度
    private float getAlpha(int n, int i) {
        float x;
        if (n < 10) {
            x = 10f;
        } else if (n < 100) {
            x = 100f;
        } else if (n < 1000) {
            x = 1000f;
        } else {
            x = 10000f;
        }
        float alpha = 1f - (((i - 1) * (x / (n - 1))) / x);
        Log.d(TAG, "getAlpha alpha=" + alpha + ",index = " + i);
        return alpha;
    }

    /**
     * Both views are inflated once and reused, so currWindowName, tvTime and tv_tag_add always
     * point into the same mWindow view.
     */
    public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mWindow;
        private final View mContents;
        private TextView tvTime;

        CustomInfoWindowAdapter() {
            // 实例化这两个自定义视图
            mWindow = getLayoutInflater().inflate(R.layout.custom_info, null);
            mContents = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        }

        @Override
        public View getInfoWindow(@NonNull Marker marker) {
            // Recorded so updateName can later rewrite this marker's text.
            currWindowMarker = marker;
            // 在 mWindow 中找到相应的 UI 元素，并进行必要的设置
            currWindowName = mWindow.findViewById(R.id.tv_tag_name);
            tvTime = mWindow.findViewById(R.id.tv_tag_tiem);
            tv_tag_add = mWindow.findViewById(R.id.tv_tag_add);
            if (currWindowName != null) {
                // The text is the marker number and the current device's tag name, e.g. "3. Keys".
                currWindowName.setText(marker.getTitle() + ". " + mActivity.getCurrDevice().getTagName());
            }
            // The snippet is the formatted time description that addMark or addFirstData set on
            // the marker.
            tvTime.setText(marker.getSnippet());

            if (TextUtils.equals("1", marker.getTitle())) {
                setMakerAdd(mAddName.getValue());
            }
            return mWindow;
        }

        /**
         * The map uses this only when getInfoWindow returns null, which getInfoWindow never does.
         */
        @Override
        public View getInfoContents(@NonNull Marker marker) {
            View infoWindowView = getLayoutInflater().inflate(R.layout.custom_info, null);
            // 在 infoWindowView 中找到相应的 UI 元素，并进行必要的设置
            TextView tvName = infoWindowView.findViewById(R.id.tv_tag_name);
            TextView tvTime = infoWindowView.findViewById(R.id.tv_tag_tiem);
            // 设置标记标题的内容
            tvName.setText(marker.getTitle() + ". " + mActivity.getCurrDevice().getTagName());
            tvTime.setText(marker.getSnippet());

            // 返回填充后的布局作为信息窗口的内容
            return infoWindowView;
        }
    }

    private void setMakerAdd(String msg) {
        // postValue delivers the value on the main thread, so a getValue call right after may
        // still see the old address.
        mAddName.postValue(msg);
    }

    //更新当前设备的位置信息
    public AddressListener onStoreAddressListener = (addname, latlngBean, flag) -> {
        // Only a newer fix overwrites the stored device position: a point whose unix time is equal
        // to or older than the saved one is ignored. Unlike onAddressListener, this one never
        // touches the info-window address.
        if (latlngBean != null) {
            DeviceListBean deviceBean = mActivity.getCurrDevice();
            if (deviceBean == null) {
                return;
            }
            if (deviceBean.getLocationUnixTime() < latlngBean.getUnixTime()) {
                deviceBean.setLat(latlngBean.getLatLng().latitude);
                deviceBean.setGdPos(false);
                deviceBean.setLon(latlngBean.getLatLng().longitude);
                deviceBean.setLocationName(addname);
                deviceBean.setLocationTime(latlngBean.getTime());
                deviceBean.setLocationTimeDes(latlngBean.getTimedec());
                deviceBean.setLocationUnixTime(latlngBean.getUnixTime());
                mActivity.updataDev(deviceBean);
            }
        }
    };

    //更新当前设备的位置信息，并设置弹窗地址
    public AddressListener onAddressListener = (addname, latlngBean, flag) -> {
        if (latlngBean != null) {
            DeviceListBean deviceBean = mActivity.getCurrDevice();
            if (deviceBean == null) {
                return;
            }
            // Same timestamp rule as onStoreAddressListener; the address below is posted even when
            // the stored device is not updated.
            if (deviceBean.getLocationUnixTime() < latlngBean.getUnixTime()) {
                deviceBean.setLat(latlngBean.getLatLng().latitude);
                deviceBean.setGdPos(false);
                deviceBean.setLon(latlngBean.getLatLng().longitude);
                deviceBean.setLocationName(addname);
                deviceBean.setLocationTime(latlngBean.getTime());
                deviceBean.setLocationTimeDes(latlngBean.getTimedec());
                deviceBean.setLocationUnixTime(latlngBean.getUnixTime());
                mActivity.updataDev(deviceBean);
            }

            setMakerAdd(addname);
        }
    };

    /**
     * Removes leading entries so that only the last n remain; with 10 entries and n = 3, indexes 0
     * to 6 are removed, and a list of n or fewer is left unchanged.
     */
    public void trimListToLastNElements(List<GoogleLatlngBean> list, int n) {
        int size = list.size();
        if (size > n) {
            list.subList(0, size - n).clear();
        }
    }

    private void insertLocationData(LatLng latLng, String time, String date, long unixTime) {
        // Inserting at index 0 makes the phone's fix marker "1", ahead of every server point.
        listLatlng.add(0, new GoogleLatlngBean(latLng, time, date, unixTime));
    }

    private void addMarkData(LatLng latLng, String time, String date, long unixTime) {
        if (latLng == null) {
            return;
        }
        // A point with either coordinate exactly 0 is dropped, as is a null position; accepted
        // points are appended in the order given.
        if (latLng.latitude == 0.0d || latLng.longitude == 0.0d) {
            return;
        }
        listLatlng.add(new GoogleLatlngBean(latLng, time, date, unixTime));
    }

    /**
     * Requires a ready map, a current device and at least one point; otherwise it returns without
     * drawing.
     */
    private void addMark() {
        if (!isInitGoogle || mGoogleMap == null) {
            return;
        }
        if (mActivity.getCurrDevice() == null) {
            return;
        }
        if (listLatlng.isEmpty()) {
            return;
        }
        L.d("GoogleFragment,addMark size=" + listLatlng.size());
        int index = 1;
        // Integer division spreads the background codes over about 30: with 3 points the step is
        // 10, and with 31 or more the quotient is 0 and max raises it to 1.
        int step = Math.max(1, 30 / listLatlng.size());
        int length = listLatlng.size() - 1;
        for (int i = 0; i < listLatlng.size(); i++) {
            if (i == 0) {
                // Entry 0 goes through getLastView, which adds marker "1" itself, possibly later
                // once its icon has loaded.
                getLastView(index);
                index++;
            } else {
                MarkerOptions options = new MarkerOptions();
                GoogleLatlngBean point = listLatlng.get(i);
                options.position(point.getLatLng());
                options.title(index + "").snippet(point.getTimedec());
                options.draggable(false);
                // zIndex starts at size minus 1 and falls by one per marker, so earlier entries
                // draw above later ones; marker "1" gets zIndex size in addFirstData and stays on
                // top.
                options.zIndex(length);
                // Each icon is a snapshot of an inflated view, so the layout must be fully
                // measurable at this point.
                options.icon(fromView(mActivity, getMyView(step * i)));
                Marker marker = mGoogleMap.addMarker(options);
                markers.add(marker);
                length--;
                index++;
            }
        }
    }

    private void addLocation() {
        // Without a fix yet, location is started again and nothing is drawn; the next fix
        // re-enters through onSuccess.
        if (mLastLocation != null) {
            if (!isHaveGps) {
                // No server track and the device is not nearby: the device's stored last position
                // is drawn instead.
                if (!mActivity.isCurrDeviceAround()) {//判断服务端没数据，是否在附近
                    setNoNearAndNoNetPos();
                    return;
                } else {//在附近，而且服务端没数据
                    L.d("GoogleFragment,在附近");
                    // The phone's fix is added as a point only when mTimePosition is below 3.
                    if (mActivity.mTimePosition < 3) {
                        insertLocationData(mLastLocation, TimeUtils.formatTime(System.currentTimeMillis()), getString(R.string.up_location), System.currentTimeMillis());
                    }
                }
            } else {//服务端有数据，判断旁边是否有定位数据，
                L.d("GoogleFragment,服务端有位置信息，若在旁边添加定位信息，不在就不添加");
                // With a server track, the fix is skipped and the camera only recenters when the
                // device is not nearby or isAroundAddLocation is set.
                if (!mActivity.isCurrDeviceAround() || isAroundAddLocation) {//判断服务端有数据，是否在附近
                    moveGoogleMapCenter();
                    return;
                } else {
                    if (mActivity.mTimePosition < 3) {
                        insertLocationData(mLastLocation, TimeUtils.formatTime(System.currentTimeMillis()), getString(R.string.up_location), System.currentTimeMillis());
                    }
                }
            }
            // Draws the whole list, including the fix inserted at index 0 when one was added.
            addMark();
        } else {
            startLocation();
        }
    }

    /**
     * Adds marker "1" once its icon drawable is known; it returns without drawing if clear()
     * emptied the list while the icon was loading.
     */
    private void addFirstData(ImageView ivTag, Drawable drawable, View view, int index) {
        if (listLatlng.isEmpty()) {
            return;
        }
        ivTag.setImageDrawable(drawable);
        MarkerOptions options = new MarkerOptions();
        GoogleLatlngBean point = listLatlng.get(0);
        options.position(point.getLatLng());
        options.draggable(false).title("" + 1).snippet(point.getTimedec());
        // zIndex equal to the list size puts this marker above every marker addMark created.
        options.zIndex(listLatlng.size());
        Log.d(TAG, "onResourceReady");
        options.icon(fromView(mActivity, view));
        Marker startMarker = mGoogleMap.addMarker(options);
        markers.add(0, startMarker);
        // Opening the window runs CustomInfoWindowAdapter.getInfoWindow, which sets
        // currWindowMarker.
        startMarker.showInfoWindow();

        // LocationHelper takes the AMap LatLng type, so the Google coordinates are copied into
        // one; the result arrives in onAddressListener, which posts the address for the window.
        com.amap.api.maps.model.LatLng latlng = new com.amap.api.maps.model.LatLng(point.getLatLng().latitude, point.getLatLng().longitude);
        LocationHelper.getInstance().getAddress(mActivity,
                new LatlngBean(latlng, point.getTime(), point.getTimedec(), point.getUnixTime()), false, onAddressListener);

        moveGoogleMapCenter();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private View getLastView(int index) {
        View view = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        LinearLayout linearLayout = view.findViewById(R.id.ll_marker_bg);
        ImageView ivTag = view.findViewById(R.id.iv_tag);
        linearLayout.setBackground(mActivity.getResources().getDrawable(R.mipmap.location));
        linearLayout.setLayoutParams(new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(DensityUtil.dpToPx(mActivity, 54.4f), DensityUtil.dpToPx(mActivity, 64.8f)));
        if (mActivity.getCurrDevice().getType() < 0) {
            switch (mActivity.getCurrDevice().getType()) {
                case -3:
                    addFirstData(ivTag, mActivity.getDrawable(R.mipmap.c3), view, index);
                    break;
                case -2:
                    addFirstData(ivTag, mActivity.getDrawable(R.mipmap.c2), view, index);
                    break;
                case -1:
                    addFirstData(ivTag, mActivity.getDrawable(R.mipmap.c1), view, index);
                    break;
            }
        } else {
            Glide.with(mActivity)
                    .load(mActivity.getCurrDevice().getTagIcon())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // When the tag icon cannot be loaded, the first marker is still drawn,
                            // with the bicycle image.
                            addFirstData(ivTag, mActivity.getDrawable(R.mipmap.bicycle), view, index);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            addFirstData(ivTag, resource, view, index);
                            return false;
                        }
                    }).into(ivTag);
        }
        return view;
    }

    private void banTextViewHorizontallyScrolling(View v) {
        // Walks the tree depth first so that every TextView, however nested, wraps its text
        // instead of measuring as one long line.
        if (v instanceof ViewGroup) {
            View child;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                child = ((ViewGroup) v).getChildAt(i);
                banTextViewHorizontallyScrolling(child);
            }
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setHorizontallyScrolling(false);        //去掉水平移动
        }
    }

    public Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = null;
        try {
            banTextViewHorizontallyScrolling(view);
            view.destroyDrawingCache();
            // UNSPECIFIED specs let the view take the size it wants, so the marker bitmap matches
            // the inflated layout.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Bitmap cacheBitmap = view.getDrawingCache();
            if (cacheBitmap != null) {
                // The cache bitmap belongs to the view, so a copy is returned; without a cache, or
                // on any throwable, the result is null.
                bitmap = cacheBitmap.copy(Bitmap.Config.ARGB_8888, false);
            } else {
                bitmap = null;
            }
            return bitmap;
        } catch (Throwable e) {
            L.d("googlegetBitmapFromView: ");
            return null;
        }
    }


    public BitmapDescriptor fromView(Context context, View view) {
        // The wrapper gets the drawing cache enabled, which getBitmapFromView reads through
        // getDrawingCache.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(view);
        frameLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = getBitmapFromView(frameLayout);
        BitmapDescriptor descriptor = BitmapDescriptorFactory
                .fromBitmap(bitmap);
        bitmap.recycle();
        return descriptor;
    }

    /**
     * Removes every marker from the map and empties both lists; isHaveGps, isLocation and
     * mLastLocation are left as they are.
     */
    private void clear() {
        listLatlng.clear();
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        markers.clear();
    }

    /**
     * 定位服务，启动
     */
    private void startLocation() {
        LocationHelper.getInstance().startLocation(mActivity);
    }

    public void getServiceGps(int position) {
        // The loading dialog is shown first; every return and callback below dismisses it.
        DialogUtils.showLoading(mActivity, "");
        if (mActivity == null) {
            DialogUtils.dismissLoading();
            return;
        }
        if (mActivity.getCurrDevice() == null) {
            DialogUtils.dismissLoading();
            ToastUtil.show(mActivity, getString(R.string.please_choose));
            mActivity.stopRefresh();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // A random UUID without hyphens, 32 hex characters, so each request carries a distinct
        // guid.
        map.put("guid", String.valueOf(UUID.randomUUID()).replace("-", ""));
        String methodType = "/D/Gd";
        // A device with share flag 2 uses the "/S/Sd" path and sends sbunique; any other value
        // uses "/D/Gd" with unique and fwcver.
        if (mActivity.getCurrDevice().getIsShare() == 2) {
            map.put("sbunique", mActivity.getCurrDevice().getSbunique());
            map.put("sn", mActivity.getCurrDevice().getDevSn());
            methodType = "/S/Sd";
        } else {
            map.put("unique", mActivity.getCurrDevice().getUnque());
            map.put("fwcver", "1.0.0");
            map.put("sn", mActivity.getCurrDevice().getDevSn());
        }
        // position selects the time range; callers pass mActivity.mTimePosition.
        map.put("timetype", position + "");
        map.put("sver", "1.0");
        map.put("cver", AppInfoUtils.getVersionName(mActivity));
        map.put("type", "1");
        map.put("time", TimeUtils.currentDateTime());
        mActivity.presenter.postFrom(methodType, map, GpsDataBean.class, new IView<GpsDataBean>() {
            @Override
            public void onError(String msg) {
                // The screen was closed while the request ran: onDetach cleared mActivity.
                if (mActivity == null) {
                    DialogUtils.dismissLoading();
                    return;
                }
                mActivity.stopRefresh();
                // On error the markers are cleared and, for a nearby device, the phone's fix may
                // still be drawn through emptyData.
                emptyData();
                DialogUtils.dismissLoading();
                ToastUtil.show(mActivity, "Server exception");
            }

            @Override
            public void onFail(String errorMsg) {
                if (mActivity == null) {
                    DialogUtils.dismissLoading();
                    return;
                }
                mActivity.stopRefresh();
                ToastUtil.show(mActivity, errorMsg);
                DialogUtils.dismissLoading();
                emptyData();
                // An error message containing "1015" sends the activity a device record with
                // binding "1" and the current device's address and serial.
                if (errorMsg.contains("1015")) {
                    DeviceListBean unbindDevice = new DeviceListBean();
                    unbindDevice.setBinding("1");
                    unbindDevice.setDevAddress(mActivity.getCurrDevice().getDevAddress());
                    unbindDevice.setDevSn(mActivity.getCurrDevice().getDevSn());
                    mActivity.updataDev(unbindDevice);
                }
            }

            @Override
            public void onSuccess(GpsDataBean success) {
                if (mActivity == null) {
                    DialogUtils.dismissLoading();
                    return;
                }
                mActivity.stopRefresh();
                DialogUtils.dismissLoading();
                L.d("getServiceGps result =" + success);
                try {
                    // The reply's data is decrypted with the key the reply carries and parsed as
                    // JSON; if either step throws, the catch below only logs, and the old markers
                    // stay because clear() has not run yet.
                    String byKey = DES3.des3DecodeECB(success.getKey(), success.getData());
                    Gson gson = new Gson();
                    GPSBeans gpsBeans = gson.fromJson(byKey, GPSBeans.class);
                    List<GPSBean> data = gpsBeans.getData();
                    clear();
                    if (data != null && !data.isEmpty()) {
                        // The first point goes to an address lookup whose result updates the
                        // stored device position through onStoreAddressListener; a reply with a
                        // single point is not added to listLatlng.
                        GPSBean gpsBean = data.get(0);
                        LatlngBean latlngBean = new LatlngBean(new com.amap.api.maps.model.LatLng(gpsBean.getLatitude(), gpsBean.getLongitude()),
                                TimeUtils.formatTime(gpsBeans.getData().get(0).getTimestamp()), TimeUtils.formatTime(gpsBeans.getData().get(0).getTimestamp()),
                                gpsBeans.getData().get(0).getTimestamp());
                        LocationHelper.getInstance().getAddress(mActivity, latlngBean, false, onStoreAddressListener);
                    }
                    // Two or more points count as a server track and are drawn.
                    if (data != null && data.size() >= 2) {
                        L.d("GoogleFragment,服务端有数据");
                        isHaveGps = true;
                        mActivity.runOnUiThread(() -> {
                            // The flag is first set from the nearby check; the nearby branch below
                            // resets it to false so addLocation inserts the phone's fix instead of
                            // only recentering.
                            isAroundAddLocation = mActivity.isCurrDeviceAround();
                            for (int i = 0; i < data.size(); i++) {
                                addMarkData(new LatLng(data.get(i).getLatitude(), data.get(i).getLongitude()),
                                        TimeUtils.formatTime(gpsBeans.getData().get(i).getTimestamp()),
                                        TimeUtils.formatTime(gpsBeans.getData().get(i).getTimestamp()),
                                        gpsBeans.getData().get(i).getTimestamp());
                            }
                            if (mActivity.isCurrDeviceAround()) {//添加数据
                                isAroundAddLocation = false;
                                addLocation();
                            } else {
                                addMark();
                            }
                        });
                    } else {
                        if (mActivity.isCurrDeviceAround()) {
                            // For a nearby device with mTimePosition above 2 only a toast is
                            // shown, so the just-cleared map stays empty.
                            if (mActivity.mTimePosition > 2) {
                                ToastUtil.show(mActivity, R.string.no_data_tips);
                            } else {
                                isHaveGps = false;
                                addLocation();
                            }
                        } else {
                            isHaveGps = false;
                            addLocation();
                        }
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Starts the activity's refresh indicator first; every getServiceGps callback that finds
     * mActivity set calls stopRefresh.
     */
    private void onRefreshClick(int position) {
        L.d("GoogleFragment  onRefreshClick");
        mActivity.beginRefresh();
        getServiceGps(position);
    }

    private void emptyData() {
        clear();
        // Reset so addLocation treats the device as having no server track.
        isHaveGps = false;
        // For a device that is not nearby, the map stays empty.
        if (mActivity.isCurrDeviceAround()) {
            addLocation();
        }
    }

    /**
     * 服务端没数据且不在附近时，用设备保存的最后位置撒点
     */
    private void setNoNearAndNoNetPos() {
        // Without a saved location name the stored position is not drawn; the camera recenters and
        // a no-data toast is shown.
        if (mActivity.getCurrDevice() == null || TextUtils.isEmpty(mActivity.getCurrDevice().getLocationName())) {
            moveGoogleMapCenter();
            ToastUtil.show(mActivity, R.string.no_data_tips);
            return;
        }
        // classifyTime buckets the saved timestamp; if the bucket differs from the selected range
        // the point is not shown, except for selections 1 and 2, which always show it.
        int timeNew = TimeUtils.classifyTime(mActivity.getCurrDevice().getLocationUnixTime());
        if (timeNew != mActivity.mTimePosition && mActivity.mTimePosition != 1 && mActivity.mTimePosition != 2) {
            moveGoogleMapCenter();
            ToastUtil.show(mActivity, R.string.no_data_tips);
            return;
        }
        LatLng latLng = null;
        if (mActivity.getCurrDevice().isGdPos()) {//判断是否是高德定位
            latLng = new LatLng(mActivity.getCurrDevice().getLat(), mActivity.getCurrDevice().getLon());
        } else {
            latLng = new LatLng(mActivity.getCurrDevice().getLat(), mActivity.getCurrDevice().getLon());
        }
        // Appended after clear(), so the stored position becomes marker "1" and gets the
        // first-marker treatment.
        addMarkData(latLng, mActivity.getCurrDevice().getLocationTime(), mActivity.getCurrDevice().getLocationTimeDes(), mActivity.getCurrDevice().getLocationUnixTime());
        addMark();
    }


    //拿到mark里的数据，进行移动相机
    private void moveGoogleMapCenter() {
        if (mGoogleMap == null) {
            L.e("mGoogleMap is null");
            return;
        }
        // With no points and no fix there is nothing to frame, and the camera stays where it is.
        if (listLatlng.isEmpty() && !isLocation) {
            return;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int i = 0; i < listLatlng.size(); i++) {
            boundsBuilder.include(listLatlng.get(i).getLatLng());//比如说一个轨迹有多个数据点，获取这些数据点集合，list<LatLng>,加入到这个boundsBuilder构造中
        }
        L.d("移动包含定位位置吗？" + isLocation);
        if (isLocation) {
            boundsBuilder.include(mLastLocation);
        }
        // Fits every point, plus the fix when one exists, with 100 dp of padding on each side.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), DensityUtil.dpToPx(mActivity, 100.0F)));
    }


}
