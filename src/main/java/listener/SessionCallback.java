package listener;

import android.bluetooth.BluetoothDevice;
import model.DeviceInfo;

/** A pending session: its 0x88 info, or a 0x85 reply. */
public interface SessionCallback {
    void onDeviceInfo(BluetoothDevice device, DeviceInfo info);

    void onSuccess();
}
