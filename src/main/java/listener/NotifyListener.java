package listener;

import android.bluetooth.BluetoothDevice;

/** An 86 88 indication of 20 bytes. */
public interface NotifyListener {
    void onNotify(BluetoothDevice device, byte[] data);
}
