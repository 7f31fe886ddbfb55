/*
 * Lists nearby tags while the scan page is visible and hands the chosen one to the host
 * ScanActivity. startScan registers this fragment for location state and for scan results on the
 * activity's Bluetooth controller. Each result is filtered against bound devices, merged into
 * devices and resorted by signal strength. onDestroyView removes both registrations and any
 * pending throttle marker, and picking a row copies the device into activity fields before
 * switching page.
 */
package app.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.bumptech.glide.Glide;
import com.norvelio.citytag.activity.BaseActivity;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.ScanDevice;

import listener.DeviceScanListener;

import device.adapter.ScanResultAdapter;

import manager.DeviceManager;

public class ScanFragment extends  LazyLoadFragment implements DeviceScanListener,
        BaseActivity.OnGpsPermisson{

    public TextView commandText, findText;
    public LinearLayout openLayout,bottomLayout;
    public List<ScanDevice>  devices = new ArrayList<ScanDevice>();
    public ScanResultAdapter adapter;
    public RecyclerView deviceList;
    public ScanActivity activity;
    /**
     * Created on the looper of the thread that builds the fragment; message 1 is only a one-second
     * marker, since this handler has no code that processes it.
     */
    public Handler  handler =new Handler(Looper.myLooper());
    public ImageView scanGif;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_wait;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unchecked, so this fragment must be attached to a ScanActivity.
        activity = (ScanActivity) context;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both registrations are undone here so scan and location callbacks stop reaching views
        // that no longer exist.
        activity.unRegisterGpsListener(this);
        activity.bleControl.removeScanListener(this);
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity =null;
    }

    @Override
    public void onSuccess(boolean isEnabled) {

        // When location is reported as off, the panel with the settings button is shown; otherwise
        // it is hidden.
        if (!isEnabled){
            openLayout.setVisibility(View.VISIBLE);


        }else {
            openLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void initViews() {

        openLayout = findView(R.id.ll_open);
        commandText = findView(R.id.tv_command);
        findText = findView(R.id.tv_find);
        scanGif = findView(R.id.iv_scan_gif);
        bottomLayout=findView(R.id.ll_bottom);
        findView(R.id.img_cancel).setOnClickListener(this::onClick);
        findView(R.id.tv_open).setOnClickListener(this::onClick);
        findView(R.id.ll_bottom).setOnClickListener(this::onClick);

        deviceList = findView(R.id.reclyview);
        adapter = new ScanResultAdapter(getContext(),devices);
        deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceList.setAdapter(adapter);

        adapter.setItemClickListener(device->{
            onItemClick(device);
        }) ;



    }

    @Override
    public void loadData() {

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // startScan runs on every show, not once per view.
        startScan();
    }

    @Override
    public void onInvisible() {

    }

    // strongest signal first
    public static int compareByRssi(ScanDevice a , ScanDevice b) {
        // Example: RSSI -40 and -70 give Integer.compare(-70, -40) < 0, so the -40 device sorts
        // first.
        return Integer.compare(b.getRssi(), a.getRssi());
    }


    @Override
    public void IscanDevice(ScanDevice scanDevice, int rssi) {

        // skip devices that are already bound
        for (DeviceListBean bean : DeviceManager.getInstance().getDevices()){

            // A device counts as bound when it matches by address or by serial, both compared
            // without case; a null serial from the scan never matches by serial.
            if (bean.getDevAddress().equalsIgnoreCase(scanDevice.getAddress())|| bean.getDevSn().equalsIgnoreCase(scanDevice.getSn())){

                return;
            }
        }

        // throttle list updates to one per second
        if (handler.hasMessages(1))return;
        // A result that arrives while the marker is pending is dropped, not queued, so within each
        // second only the first accepted result updates the list.
        handler.sendEmptyMessageDelayed(1,1000);

        boolean sameDevice=false;

        // Rows are matched by address; a match takes the new RSSI, name and serial instead of
        // being added again.
        for(int i=0;i<devices.size();i++){
            if(devices.get(i).getAddress().equalsIgnoreCase(scanDevice.getAddress())){

                devices.get(i).setRssi(scanDevice.getRssi());
                devices.get(i).setName(scanDevice.getName());
                devices.get(i).setSn(scanDevice.getSn());
                sameDevice=true;


            }
        }

        if (!sameDevice){
            devices.add(scanDevice);

        }

        Collections.sort(devices,((a, b) -> compareByRssi(a,b)));

        adapter.notifyDataSetChanged();

    }

    public void startScan(){
        Glide.with(this).asGif().load(R.mipmap.scan).into(scanGif);
        activity.setOnGpsPermisson(this);
        activity.checkble();
        activity.bleControl.addScanListener(this);


    }

    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_cancel:
                activity.finish();
                break;
            case R.id.tv_open:
                //打开GPS
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // tv_open opens the system location settings with the activity's location request
                // code; ll_bottom calls show(4) on the activity.
                startActivityForResult(intent, BaseActivity.REQUEST_CODE_LOCATION_SETTINGS);
                break;


            case R.id.ll_bottom:
                activity.show(4);

                break;


        }


    }

    private void onItemClick(ScanDevice result) {


        // Clicks are ignored once the host is gone or destroyed.
        if (getActivity()==null ||  getActivity().isDestroyed()){

            return;
        }
        Log.d("LazyLoadFragment", "setOnClickItem position="+result.getName());

        activity.mDeviceAddrss = result.getAddress() ;
        // A missing serial is stored as an empty string, so later reads of mDeviceSn do not get
        // null.
        activity.mDeviceSn = result.getSn() == null ? "" : result.getSn();


        activity.mDeviceName = result.getName() ;
        // isNewTag decides whether the activity is asked for show(1) or show(2).
        if (activity.isNewTag()) {
            activity.show(1);
        }else {
            activity.show(2);
        }



    }



}
