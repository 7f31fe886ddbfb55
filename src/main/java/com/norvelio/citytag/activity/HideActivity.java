/*
 * Shows the devices marked hidden and lets the user unhide them. onCreate attaches an adapter over
 * mDevicesBeans, then DeviceManager.loadDevices delivers every device to a callback that keeps the
 * hidden ones and refreshes the list. Tapping a row opens a confirmation dialog. Confirming sets
 * the device's hide flag to 1, stores it through DbHelper and removes the row from mDevicesBeans.
 */
package com.norvelio.citytag.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.log.L;
import com.norvelio.citytag.db.DeviceListBean;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogUtils;
import app.util2.DbHelper;
import device.adapter.SimpleDeviceListAdapter;
import manager.DeviceManager;

public class HideActivity extends BaseActivity implements SimpleDeviceListAdapter.SimpleOnItemClickListener {
    public RecyclerView reclyview;
    public String TAG = "HideActivity";
    public SimpleDeviceListAdapter adapterDevList;
    /**
     * The list given to the adapter; rows are added and removed here, each time followed by
     * notifyDataSetChanged.
     */
    public List<DeviceListBean> mDevicesBeans = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_device);
        reclyview = (RecyclerView) findViewById(R.id.reclyview);
        findViewById(R.id.iv_back).setOnClickListener(this::onBackHide);
        // initList must run first, because the initData callback calls
        // adapterDevList.notifyDataSetChanged.
        initList();
        initData();

    }

    private void initData() {
        L.d(TAG, "initData");
        DeviceManager dm = DeviceManager.getInstance();
        dm.loadDevices(true, new DeviceManager.OnDevicesListener() {
            @Override
            public void onDevices(ArrayList<DeviceListBean> devices) {
                L.d(TAG,"initData onFinish size = "+devices.size());
                for (int i = 0; i < devices.size(); i++) {
                    DeviceListBean bean = devices.get(i);
                    // Only beans with isHide 2 are listed; sureCancelHide sets the flag to 1,
                    // which this filter leaves out on the next load.
                    if (bean.getIsHide() == 2)
                        mDevicesBeans.add(bean);
                }
                adapterDevList.notifyDataSetChanged();
            }
        });
    }

    private void initList() {


        adapterDevList = new SimpleDeviceListAdapter(this, mDevicesBeans);
        reclyview.setLayoutManager(new LinearLayoutManager(mContext));
        reclyview.setAdapter(adapterDevList);
        adapterDevList.setItemClickListener(this);
    }

    //返回
    public void onBackHide(View view) {
        finish();
    }

    /**
     * The row is read from mDevicesBeans by position; the items argument is not used.
     */
    @Override
    public void onItemClick(int position, List<? extends DeviceListBean> items, SimpleDeviceListAdapter adapter) {


        DialogUtils.showTipsSure(this, mDevicesBeans.get(position).getType(), mDevicesBeans.get(position).getTagIcon(), mDevicesBeans.get(position).getTagName(), new DialogUtils.RetryCancelListener() {
            @Override
            public void reset(View view) {
                sureCancelHide(position);
            }

            @Override
            public void cancel(View view) {

            }
        }, getString(R.string.cancel_hide_sure));
    }

    /**
     * 用户确认，取消隐藏
     */
    private void sureCancelHide(int position) {
        // position was fixed when the dialog opened, so the bound check skips the update if the
        // list has shrunk since then. For example, with 2 rows left, position 2 does nothing.
        if (position < mDevicesBeans.size()) {
            DeviceListBean bean = mDevicesBeans.get(position);
            bean.setIsHide(1);
            // The database is updated before the row is removed, while bean is still the unhidden
            // device.
            DbHelper.updateDeviceSn(bean);
            mDevicesBeans.remove(position);
            adapterDevList.notifyDataSetChanged();
        }
    }
}
