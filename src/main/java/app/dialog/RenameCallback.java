/*
 * Applies a name confirmed in the rename dialog. It saves the device to the database, renames the
 * list entry at the stored position, redraws that one row and reports the new name to the dialog's
 * data listener.
 */
package app.dialog;

import com.norvelio.citytag.db.DeviceListBean;

import app.util2.DbHelper;

public final class RenameCallback implements DialogUtils.TextInputListener {
    public final DeviceListBean device;
    public final DeviceMenuDialog menuDialog;
    public final int position;

    public RenameCallback(DeviceListBean deviceListBean, DeviceMenuDialog deviceMenuDialog, int i) {
        this.device = deviceListBean;
        this.menuDialog = deviceMenuDialog;
        this.position = i;
    }

    @Override
    public void onConfirm(String newName) {
        this.device.setTagName(newName);
        DbHelper.save(this.device);
        // The position was captured when the rename dialog opened. The entry found there is
        // renamed too, and only that row is redrawn, not the whole list.
        DeviceMenuDialog.getDevices(this.menuDialog).get(this.position).setTagName(newName);
        DeviceMenuDialog.getAdapter(this.menuDialog).notifyItemChanged(this.position);
        DeviceMenuDialog.getDataChangeListener(this.menuDialog).onRename(newName);
    }

    @Override
    public void cancel() {
    }
}
