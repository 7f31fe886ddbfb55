/*
 * Handles the result of the connection started by BindFragment.connectDevice and carries the flow
 * on. A good connection asks the tag for its serial; the serial answer marks row 1 done and asks
 * for data through SnReadCallback.
 */
package app.bind;

import android.bluetooth.BluetoothDevice;

import com.aldaria.library.base.log.L;

import app.dialog.DialogUtils;

import listener.BleCallback;

import util.SnUtil;

public class BleConnectCallback implements BleCallback {

    public final BindFragment fragment;

    public BleConnectCallback(BindFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onConnectResult(BluetoothDevice bluetoothDevice, Boolean success) {
        // Row 0 is marked done before success is checked. A failed connection then overwrites it with
        // state 4.
        BindFragment.updateStep(fragment,0,3);

        // With no host, or a host that is finishing, nothing more is requested and row 1 is marked
        // failed below.
        if (fragment.activity == null) {
            L.e(BindFragment.getTag(fragment) + "Activity is null");
        } else if (!fragment.activity.isFinishing()) {
            L.d(BindFragment.getTag(fragment) + "设备开始激活");

            if (success) {

               BindFragment.getBleController(fragment).requestWithSnCallback((byte[] bs) -> {
                   sendSnRequest(bs);
               });
            } else {
                L.e(BindFragment.getTag(fragment) + "绑定失败：" + fragment.activity.mDeviceAddrss);
                BindFragment.updateStep(fragment,0,4);
            }
            return;
        } else {
            L.e(BindFragment.getTag(fragment) + "Activity  isFinishing");
        }

        BindFragment.updateStep(fragment,1,4);

    }


    private void sendSnRequest(byte[] snBytes) {

        L.d(BindFragment.getTag(fragment) + "sn=" + SnUtil.toHex(snBytes));
        BindFragment.updateStep(fragment,1,3);

        BindFragment.getBleController(fragment).requestWithDataCallback(new SnReadCallback(this, snBytes));
    }

    @Override
    public void onDisconnectResult(BluetoothDevice bluetoothDevice, Boolean success) {
        // Only dismisses the shared loading indicator, and only while the fragment still has its
        // host.
        if (fragment.activity==null )return;
        DialogUtils.dismissLoading();

    }
}
