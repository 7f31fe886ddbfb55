/*
 * Runs when the user confirms the unpair dialog for a device in range. It shows a loading dialog,
 * then sends the Bluetooth unbind command if already connected, or connects to the device's
 * address first through BleUnpairCallback. Both paths end in a callback whose success runs the
 * server unbind for the stored position.
 */
package app.dialog;

import android.view.View;

import cc.mytag.cityp.R;

import com.norvelio.citytag.db.DeviceListBean;

import bluetooth.connect.BleGattManager;

public final class UnpairClickListener implements DialogUtils.RetryCancelListener {
    public final DeviceMenuDialog menuDialog;
    public final DeviceListBean device;
    public final int position;

    public UnpairClickListener(DeviceMenuDialog deviceMenuDialog, DeviceListBean deviceListBean, int i) {
        this.menuDialog = deviceMenuDialog;
        this.device = deviceListBean;
        this.position = i;
    }

    @Override
    public void reset(View view) {
        DialogUtils.showLoading(DeviceMenuDialog.getContext(this.menuDialog), DeviceMenuDialog.getContext(this.menuDialog).getString(R.string.unbinding));
        BleGattManager bleGattManager = BleGattManager.getInstance(DeviceMenuDialog.getContext(this.menuDialog));
        // The connected path uses UnpairConfirmCallback and the connect-first path uses
        // UnpairRetryCallback. Both act the same way on the result.
        if (bleGattManager.isConnected()) {
            bleGattManager.requestUnbindCommand(new UnpairConfirmCallback(this.menuDialog, this.device, this.position));
        } else {
            bleGattManager.connectDevice(this.device.getDevAddress(), new BleUnpairCallback(bleGattManager, this.menuDialog, this.device, this.position));
        }
    }

    /**
     * Cancelling does nothing, and no loading dialog was shown.
     */
    @Override
    public void cancel(View view) {
    }
}
