package listener;

import model.BleResult;

/** The reply to the 0x32 request. */
public interface SnListener {
    void onResult(BleResult result);
}
