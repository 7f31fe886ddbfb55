/*
 * Receives the Bluetooth unbind result on the connect-first path. Success continues to the server
 * unbind at the stored position. Failure only closes the loading dialog and leaves the device
 * listed.
 */
package app.dialog;

import com.norvelio.citytag.db.DeviceListBean;

import listener.UnbindCallback;

public final class UnpairRetryCallback implements UnbindCallback {
    public final DeviceMenuDialog menuDialog;
    public final DeviceListBean device;
    public final int position;

    public UnpairRetryCallback(DeviceMenuDialog deviceMenuDialog, DeviceListBean deviceListBean, int i) {
        this.menuDialog = deviceMenuDialog;
        this.device = deviceListBean;
        this.position = i;
    }

    @Override
    public void onSuccess() {
        DeviceMenuDialog.unbindAt(this.menuDialog, this.device, this.position);
    }

    @Override
    public void onFailure() {
        DialogUtils.dismissLoading();
    }
}
