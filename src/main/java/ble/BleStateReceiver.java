/*
 * Posts sticky, so a subscriber that registers after the change still receives the last on or off
 * state.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns Bluetooth's state changes into a sticky BleStateEvent; the turning states are skipped.
 */
public class BleStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as ERROR, which is neither ON nor OFF, so nothing is posted.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
            EventBus.getDefault().postSticky(new BleStateEvent(state == BluetoothAdapter.STATE_ON));
        }
    }
}
