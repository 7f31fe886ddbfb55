package listener;

import model.DeviceInfo;

/** The info of a 0x88 reply. */
public interface DeviceInfoCallback {
    void onDeviceInfo(DeviceInfo info);
}
