/*
 * Receives the data read after the serial and starts the server bind: it marks row 2 done, decodes
 * the serial bytes as ASCII and calls bindDevice with eq "0" and the read data as the firmware
 * version.
 */
package app.bind;

import java.io.UnsupportedEncodingException;

import model.BleResult;

import listener.SnListener;

public class SnReadCallback implements SnListener {

    public final BleConnectCallback callback;
    public final byte[] snBytes;
    public SnReadCallback(BleConnectCallback bleConnectCallback, byte[] snBytes) {
        this.callback=bleConnectCallback;
        this.snBytes=snBytes;
    }



    @Override
    public void onResult(BleResult result) {
        BindFragment.updateStep(callback.fragment,2,3);

        try {
            BindFragment.bindWithSn(callback.fragment,"0",new String(snBytes,"ascii"),result.getData());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
