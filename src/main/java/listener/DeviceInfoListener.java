package listener;

import android.bluetooth.BluetoothDevice;
import model.DeviceInfo;

/** The info of a 0x88 reply, with the device that sent it. */
public interface DeviceInfoListener {
    void onDeviceInfo(BluetoothDevice device, DeviceInfo info);
}
