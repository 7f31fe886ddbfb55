package listener;

import model.ScanDevice;

/** Receives each tag a scan sees. */
public interface DeviceScanListener {
    void IscanDevice(ScanDevice device, int rssi);
}
