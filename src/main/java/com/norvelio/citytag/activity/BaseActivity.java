/*
 * Base activity that sets up the Bluetooth manager, the presenter and the app language for its
 * subclasses, and sends Bluetooth and location readiness to registered listeners.
 * attachBaseContext wraps the context in the locale stored in shared preferences before onCreate
 * runs. onCreate then gets the BLE manager singleton and finishes the activity if Bluetooth is not
 * available. checkble either asks the user to enable Bluetooth through startActivityForResult, in
 * which case onActivityResult later reports the location state, or reports that state at once to
 * every OnGpsPermisson listener. The BaseApplication background flag keeps the enable prompt from
 * appearing again.
 */
package com.norvelio.citytag.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cc.mytag.cityp.R;

import com.aldaria.library.base.log.L;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.aldaria.library.base.util.ToastUtil;
import com.aldaria.library.net.presenter.Presenter;
import com.norvelio.citytag.base.BaseApplication;

import app.util2.LocationUtils;
import bluetooth.connect.BleGattManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    /**
     * Cleared and refilled on each initPermission call.
     */
    private List<String> mPermissionList = new ArrayList<>();
    public Context mContext;
    public Presenter presenter;
    public String address = "";
    /**
     * Request codes that onActivityResult compares against to tell the Bluetooth-enable result
     * from the location-settings result.
     */
    public static final int REQUEST_CODE_OPNE_BLE = 102;
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 101;

    public BleGattManager bleControl;


    public void setAddress(String address) {
        this.address = address;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        bleControl = BleGattManager.getInstance(this);
        bleControl.initAdapter();
        presenter = Presenter.getInstance(this).setIsEncode(true);
        // finish does not end this method; the log below still runs and the activity closes only
        // after onCreate returns.
        if (!bleControl.checkBluetoothAvailable()) {
            finish();
        }
        L.d("ble base oncreat");
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The argument is ignored, and the configuration of the base context's resources (with
        // the app language, see attachBaseContext) is applied instead. mContext is still null here.
        super.applyOverrideConfiguration(getBaseContext().getResources().getConfiguration());
    }

    /**
     * Receives true when location services are enabled and false otherwise or when the check
     * threw.
     */
    public interface OnGpsPermisson {
        void onSuccess(boolean b);
    }

    public List<OnGpsPermisson> onGpsPermissons = new ArrayList<OnGpsPermisson>();

    /**
     * contains (equals) stops the same listener from being registered twice, so it is called once
     * per report.
     */
    public void setOnGpsPermisson(OnGpsPermisson onGpsPermisson) {
        if (!onGpsPermissons.contains(onGpsPermisson)) {
            onGpsPermissons.add(onGpsPermisson);
        }
    }

    public void unRegisterGpsListener(OnGpsPermisson onGpsPermisson) {
        if (onGpsPermissons.contains(onGpsPermisson)) {
            onGpsPermissons.remove(onGpsPermisson);
        }
    }

    /**
     * Calls listeners in the order they were registered.
     */
    private void onListener(boolean b) {
        for (OnGpsPermisson onGpsPermisson : onGpsPermissons) {
            onGpsPermisson.onSuccess(b);
        }
    }

    /**
     * Checks availability and enablement of Bluetooth first, then reports location state to the
     * listeners.
     */
    public void checkble() {
        if (!bleControl.checkBluetoothAvailable()) {
            finish();
        }
        try {
            // Example: with Bluetooth off and background false, the enable prompt is shown and the
            // flag is set. With Bluetooth off and background already true, no prompt is shown and
            // the location state is reported instead.
            if (!bleControl.isBluetoothEnabled() && !BaseApplication.getInstance().background) {
                BaseApplication.getInstance().background = true;
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, REQUEST_CODE_OPNE_BLE);
            } else {
                if (!LocationUtils.isLocationEnabled(mContext)) {
                    onListener(false);

                } else {
                    onListener(true);
                }
            }
        } catch (Exception e) {
            // Any exception during the checks is reported to the listeners as false.
            onListener(false);
        }
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(attachBaseContext2(newBase));
    }

    /**
     * On API 24 (N) and newer the context gets the stored locale; older versions keep newBase
     * unchanged.
     */
    private Context attachBaseContext2(Context newBase) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(newBase);
        }
        return newBase;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResources(Context context) {
        Resources resources = context.getResources();
        Locale locale = getAPPLang();

        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));

        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }


    /**
     * "auto" or an empty value gives the device default. A code starting with "zh-H" gives zh_HK.
     * Any other code is used as the language only, so "de" gives Locale("de") with no country.
     */
    private Locale getAPPLang() {
        String languageCode = SharedPreferenceUtils.getValue(BaseApplication.getInstance().getApplicationContext(), SharedPreferenceUtils.LANG, "");
        Log.d("LangUtils", "languageCode======" + languageCode);
        Locale locale;
        if (TextUtils.equals("auto", languageCode) || TextUtils.isEmpty(languageCode)) {
            locale = Locale.getDefault();
            return locale;
        }
        if (languageCode.startsWith("zh-H")) {
            locale = new Locale("zh", "HK");
        } else {
            locale = new Locale(languageCode);

        }
        return locale;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the manager only if the field was cleared; onCreate normally sets it already.
        if (bleControl == null) {
            bleControl = BleGattManager.getInstance(this);
            bleControl.initAdapter();
        }
    }

    /**
     * API 31 (S) and newer request the three Bluetooth runtime permissions; older versions request
     * coarse and fine location instead, under request code 1001.
     */
    public void initPermission() {
        mPermissionList.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mPermissionList.add(Manifest.permission.BLUETOOTH_SCAN);
            mPermissionList.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            mPermissionList.add(Manifest.permission.BLUETOOTH_CONNECT);
        } else {
            mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // 申请权限
        if (mPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[0]), 1001);
        }
    }

    public void toast(String str) {
        ToastUtil.show(mContext, str);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The return from location settings is judged by the actual location state, whatever
        // resultCode is.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {// 设置页面回来
            if (LocationUtils.isLocationEnabled(this)) {
                onListener(true);
            } else {
                onListener(false);
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OPNE_BLE) {
                if (LocationUtils.isLocationEnabled(this)) {
                    onListener(true);
                } else {
                    onListener(false);
                }
            }
        } else {
            ToastUtil.show(this, R.string.not_open_ble);
            BaseApplication.getInstance().setBackground(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
