package ble;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvelio.citytag.db.DeviceListBean;

import bluetooth.connect.BleGattManager;
import manager.DeviceManager;

/**
 * Receives BleGattManager's ACTION_GATT_DISCONNECTED and tells DeviceManager's listeners that the
 * user's tag on that connection is lost; a tag that is not in the user's list is skipped.
 */
public class GattStateReceiver extends BroadcastReceiver {
    public static final String ACTION_GATT_DISCONNECTED = "com.cititap.citytag.ACTION_GATT_DISCONNECTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothGatt gatt = BleGattManager.getInstance(context).gatt;
        if (gatt == null) {
            return;
        }
        for (DeviceListBean bean : DeviceManager.getInstance().getDevices()) {
            if (gatt.getDevice().getAddress().equalsIgnoreCase(bean.getDevAddress())) {
                DeviceManager.getInstance().notifyLost(bean);
            }
        }
    }
}
