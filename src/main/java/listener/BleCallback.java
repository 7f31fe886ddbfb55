package listener;

import android.bluetooth.BluetoothDevice;

/** The result of connecting to a tag and of losing the connection; device may be null. */
public interface BleCallback {
    void onConnectResult(BluetoothDevice device, Boolean success);

    void onDisconnectResult(BluetoothDevice device, Boolean success);
}
