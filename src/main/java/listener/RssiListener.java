package listener;

import android.bluetooth.BluetoothGatt;

/** Each signal strength read over a connection. */
public interface RssiListener {
    void onRssi(BluetoothGatt gatt, int rssi, int status);
}
