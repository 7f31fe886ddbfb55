/*
 * Runs once a Bluetooth connection attempt for an unpair reports back, and sends the unbind
 * command to the tag. It passes along the same menu dialog, device and list position in an
 * UnpairRetryCallback, which finishes the unpair on the server.
 */
package app.dialog;

import android.bluetooth.BluetoothDevice;

import com.norvelio.citytag.db.DeviceListBean;

import bluetooth.connect.BleGattManager;

import listener.BleCallback;

public final class BleUnpairCallback implements BleCallback {
    public final BleGattManager gattManager;
    public final DeviceMenuDialog menuDialog;
    public final DeviceListBean device;
    public final int position;

    public BleUnpairCallback(BleGattManager bleGattManager, DeviceMenuDialog deviceMenuDialog, DeviceListBean deviceListBean, int i) {
        this.gattManager = bleGattManager;
        this.menuDialog = deviceMenuDialog;
        this.device = deviceListBean;
        this.position = i;
    }

    @Override
    public void onConnectResult(BluetoothDevice device, Boolean connected) {
        // The command is sent whatever the connected flag says. The outcome arrives in
        // UnpairRetryCallback, not here.
        this.gattManager.requestUnbindCommand(new UnpairRetryCallback(this.menuDialog, this.device, this.position));
    }

    /**
     * Disconnect events play no part in the unpair flow, so they are ignored.
     */
    @Override
    public void onDisconnectResult(BluetoothDevice device, Boolean connected) {
    }
}
