/*
 * Keeps one Bluetooth LE link per shared instance. A repeating scan passes devices with four exact
 * advertised names to scan listeners. connectDevice opens GATT, and service discovery turns on
 * notify and indicate delivery and picks the write characteristic. Request methods store a
 * one-shot callback and queue a one-byte command, which is sent one chunk per write
 * acknowledgement. GATT callbacks run on binder threads and post Messages to the Handler, which
 * routes each notified reply to the first pending callback and then by its first byte. initAdapter
 * must run before scanning or connecting, because bluetoothAdapter stays null until then and both
 * paths return early.
 */
package bluetooth.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;

import model.BleResult;
import model.DeviceInfo;
import model.DeviceStateEvent;
import model.ScanDevice;

import config.GattUuids;

import ble.GattStateReceiver;

import listener.BindListener;
import listener.BundleCallback;
import listener.CommandCallback;
import listener.DeviceCallback;
import listener.DeviceInfoCallback;
import listener.DeviceInfoListener;
import listener.FallbackCallback;
import listener.NotifyListener;
import listener.ReadCallback;
import listener.RssiListener;
import listener.DeviceScanListener;
import listener.SessionCallback;
import listener.SnCallback;
import listener.SnListener;
import listener.SuccessCallback;
import listener.UniqueCallback;
import listener.Unique1Callback;
import listener.Unique2Callback;
import listener.UnbindCallback;
import listener.BleCallback;

import util.SnUtil;

/**
 * Connection, queue and callback state live in public fields shared by the binder-thread GATT
 * callbacks and the Handler's thread; queueLock is the only lock, and it guards only writeQueue.
 */
@SuppressLint("MissingPermission")
public class BleGattManager {

    /**
     * Created lazily by getInstance; the constructor is public as well, so callers that use it
     * directly get separate instances with their own Handler and state.
     */
    public static BleGattManager instance;

    /**
     * Built once by startScanLoop as method references; each task posts the other, giving a cycle
     * of 25000 ms scanning and 5000 ms pause.
     */
    public Runnable startScanTask;
    public Runnable stopScanTask;

    /**
     * Sets scanActive before starting, so the matching stopScanCycle knows to schedule another
     * start.
     */
    private void startScanCycle() {
        Log.d(TAG, "initGoScan Scan");
        scanActive = true;
        startLeScanDevice();
        handler.postDelayed(stopScanTask, 25000L);
    }

    /**
     * The next start is posted only while scanActive is true, so clearing that flag lets the
     * current stop end the loop. stopLeScanDevice also removes any pending stopScanTask.
     */
    private void stopScanCycle() {
        Log.d(TAG, "initGoScan stop");
        stopLeScanDevice();
        if (scanActive) {
            handler.postDelayed(startScanTask, 5000L);
        }
    }

    /**
     * Not synchronized, and only the first caller's context is kept: getInstance(a) followed by
     * getInstance(b) still returns the manager built with a.
     */
    public static BleGattManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleGattManager(context);
        }
        return instance;
    }

    /**
     * The context is used for toasts, connectGatt, local broadcasts and the system service;
     * leScanCallback casts it to Activity.
     */
    public BleGattManager(Context context) {
        this.context = context;
    }

    private static final String TAG = "ContentValues";
    @SuppressLint("StaticFieldLeak")
    public Context context;
    /**
     * Every listener here gets each matched scan result; addScanListener keeps duplicates out.
     */
    public List<DeviceScanListener> scanListeners = new ArrayList<>();
    /**
     * Read at construction and used only by checkBluetoothAvailable and isBluetoothEnabled;
     * scanning and connecting use bluetoothAdapter, which initAdapter sets.
     */
    public BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
    public List<BluetoothGatt> gattList = new ArrayList<>();
    /**
     * Keyed by device.getAddress(); message 12 closes and removes the entry for the device that
     * dropped.
     */
    public Map<String, BluetoothGatt> gattByAddress = new HashMap<>();
    /**
     * Becomes true only after service discovery, not on STATE_CONNECTED. It becomes false only
     * once reconnect retries are used up, so enqueueWrite refuses commands between those points.
     */
    public boolean connected = false;
    /**
     * Last WRITE_UUID characteristic found during discovery; enqueueWrite queues nothing until it
     * is set.
     */
    public BluetoothGattCharacteristic primaryCharacteristic = null;
    // 1: writing through the primary characteristic, 2: through the secondary one
    public int writeState = -1;

    /**
     * Bundle keys for messages 13 (skipKey) and 10 (dataKey, gattKey); the name strings below must
     * match an advertised device name exactly in handleScanResult.
     */
    public String skipKey = "res_skip_key";
    public String dataKey = "res_key";
    public String gattKey = "res_gatt";
    public String blank = "";
    public String cityTagName = "CityTag";
    public String cityFinderName = "CityFinder";
    public String cityPagerName = "CityPager";
    public String myTagName = "myTag";
    public boolean initialized = false;

    /**
     * Set by startScanCycle; stopScanCycle reads it to decide whether to post the next start.
     */
    public boolean scanActive = false;



    /**
     * 扫描回调
     */
    public ScanCallback scanCallback = new ScanCallback() {


        // Batched and single results both go through handleScanResult, so listeners cannot tell
        // the two paths apart.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);

            for (ScanResult result : results) {
                BluetoothDevice device = result.getDevice();
                int rssi = result.getRssi();
                byte[] scanRecord = result.getScanRecord().getBytes();

                handleScanResult(device, rssi, scanRecord);
            }
        }

        // Only logs the reason. The scan loop keeps posting start and stop tasks regardless, so a
        // failed start is retried on the next cycle.
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            String errorMessage;
            switch (errorCode){
                case SCAN_FAILED_ALREADY_STARTED:
                    errorMessage = "Scan failed: Already started";
                    break;
                case SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    errorMessage = "Scan failed: Application registration failed";
                    break;
                case SCAN_FAILED_INTERNAL_ERROR:
                    errorMessage = "Scan failed: Internal error";
                    break;
                case SCAN_FAILED_FEATURE_UNSUPPORTED:
                    errorMessage = "Scan failed: Feature unsupported";
                    break;
                default:
                    errorMessage = "Scan failed with unknown error code: " + errorCode;
                    break;
            }
            Log.e("ScanCallback", errorMessage);

        }
        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            BluetoothDevice device = result.getDevice();
            int rssi = result.getRssi();
            byte[] scanRecord = result.getScanRecord().getBytes();
            handleScanResult(device, rssi, scanRecord);
        }
    };

    /**
     * 低功耗蓝牙4.0版本扫描结果
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Casts context to Activity on every result, so this callback needs the manager to have
        // been built from an Activity.
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    };

    /**
     * Shows a long toast and returns false when the device has no Bluetooth adapter at all. It
     * does not check whether the radio is on.
     */
    public boolean checkBluetoothAvailable() {
        if (null == defaultAdapter) {
            Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Set only by initAdapter. connectDevice, both scan methods and both descriptor helpers return
     * early while it is null.
     */
    public BluetoothAdapter bluetoothAdapter;
    public boolean busy = false;

    /**
     * Filled with gatt-to-write-characteristic pairs on discovery; message 12 prunes the pairs
     * whose gatt belongs to the device that dropped.
     */
    public Map<BluetoothGatt, BluetoothGattCharacteristic> characteristicByGatt = new HashMap<>();

    /**
     * The single active connection, replaced by connectDevice and by each reconnect; writes, RSSI
     * reads and disconnect all go through it.
     */
    public BluetoothGatt gatt;
    public BluetoothGatt secondaryGatt = null;
    public BluetoothGattCharacteristic secondaryCharacteristic;
    /**
     * Once set, it takes every reply with first byte 133 and is never cleared here, so it shadows
     * sessionCallback and successCallback.
     */
    public FallbackCallback fallbackCallback = null;
    /**
     * Replaced by each connectDevice call, even one that then fails early; messages 11 and 12
     * report to whichever listener is current.
     */
    public BleCallback connectListener;
    public BluetoothManager bluetoothManager;
    /**
     * Each inner list is one enqueueWrite batch. Its chunks go out head first, one per successful
     * write acknowledgement.
     */
    public List<List<byte[]>> writeQueue = new ArrayList<>();
    /**
     * Only the write lock is taken by enqueueWrite, writePrimaryQueue and the disconnect clear,
     * which keeps those steps from overlapping across threads.
     */
    public ReadWriteLock queueLock = new ReentrantReadWriteLock();
    public boolean enabled = true;
    public NotifyListener notifyListener;
    /**
     * Reconnects are tried only while this is below 3. connectDevice sets it to 0, which allows
     * three reconnects before the first link comes up. STATE_CONNECTED sets it back to 3, so a
     * drop after a working link is reported at once rather than retried.
     */
    public int retryCount = 3;
    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Runs on a binder thread; it changes connection fields directly but reports to listeners
        // only through Handler messages.
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newStatus) {

            Log.d("---StateChange", status + "，=newState" + newStatus);

            //如果连接成功  则发现服务
            if (newStatus == BluetoothProfile.STATE_CONNECTED) {
                Log.d("---STATE_CONNECTED", "");
                // Marking the link as established stops later drops from being treated as a failed
                // first attempt.
                retryCount = 3;
                // connected stays false until onServicesDiscovered finishes, so commands cannot be
                // queued before the write characteristic is known.
                gatt.discoverServices();

            }

            //如果断开连接
            if (newStatus == BluetoothProfile.STATE_DISCONNECTED) {
                Log.d("---STATE_DISCONNECTED", "");
                // Retry path: the old gatt is closed so its callbacks stop. A new connectGatt to
                // the same device, without autoConnect, replaces both the gatt field and the map
                // entry.
                if (retryCount < 3) {

                    if (BleGattManager.this.gatt != null) {
                        BleGattManager.this.gatt.close();
                        BleGattManager.this.gatt = null;
                    }

                    // The overload that takes a transport exists from API 23; it forces LE on
                    // dual-mode devices.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        BleGattManager.this.gatt = gatt.getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                    } else {
                        BleGattManager.this.gatt = gatt.getDevice().connectGatt(context, false, gattCallback);
                    }
                    gattByAddress.put(gatt.getDevice().getAddress(), BleGattManager.this.gatt);

                    retryCount++;
                } else {
                    // Message 12 is posted only when connectListener is set, so the gatt close and
                    // map cleanup in case 12 also depend on a listener being present.
                    connected = false;
                    sendLocalBroadcast(GattStateReceiver.ACTION_GATT_DISCONNECTED);
                    if (connectListener != null) {
                        Message msg = new Message();
                        msg.what = 12;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device", gatt.getDevice());
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }

                    // Pending batches are dropped under the write lock, so a reconnect starts with
                    // an empty queue.
                    queueLock.writeLock().lock();
                    writeQueue.clear();
                    queueLock.writeLock().unlock();
                }
            }
        }

        // Walks every characteristic of every discovered service without checking status. Notify
        // is turned on at once and indicate 700 ms later. The last WRITE_UUID match becomes
        // primaryCharacteristic.
        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

            Log.d("---onServicesDiscovered", status + "");

            for (int i = 0; i < gatt.getServices().size(); i++) {
                for (int j = 0; j < gatt.getServices().get(i).getCharacteristics().size(); j++) {
                    if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(GattUuids.NOTIFY_UUID)) {

                        final BluetoothGattCharacteristic notifyCharacteristic = gatt.getServices().get(i).getCharacteristics().get(j);

                        applyNotifyDescriptorsNow(gatt, notifyCharacteristic, true);
                    }

                    if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(GattUuids.INDICATE_UUID)) {
                        final BluetoothGattCharacteristic indicateCharacteristic = gatt.getServices().get(i).getCharacteristics().get(j);
                        // Android GATT runs one operation at a time and refuses a descriptor write
                        // started while another is pending. The 700 ms delay gives the notify
                        // descriptor write time to finish first.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                applyNotifyDescriptors(gatt, indicateCharacteristic, true);
                            }
                        }, 700L);

                    }


                    if (gatt.getServices().get(i).getCharacteristics().get(j).getUuid().equals(GattUuids.WRITE_UUID)) {
                        primaryCharacteristic = gatt.getServices().get(i).getCharacteristics().get(j);
                        characteristicByGatt.put(gatt, primaryCharacteristic);
                    }
                }

            }

            // Set even when no write characteristic was found; in that case enqueueWrite still
            // returns false.
            connected = true;
            if (connectListener != null) {
                // Message 11 waits 1500 ms, so a listener that sends a command on connect does not
                // collide with descriptor writes still in flight.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 11;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("device", gatt.getDevice());
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    }
                }, 1500L);
            } else {
                Log.d("---StateChange", status + "");
            }


            // Sent through LocalBroadcastManager, so only receivers registered in this process see
            // it.
            sendLocalBroadcast("com.cititap.citytag.ACTION_GATT_CONNECTED");

        }


        // Successful reads are only logged; no callback in this class receives read values.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("---onReadData", SnUtil.toHex(characteristic.getValue()));
            }
        }

        // Each successful write to WRITE_UUID sends the next queued chunk. After a failed status
        // nothing more drains until the next enqueueWrite calls writePrimaryQueue.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (characteristic.getUuid().equals(GattUuids.WRITE_UUID)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d("onCharacteristicWrite", "mState=" + writeState);

                    switch (writeState) {
                        case 1:
                            writePrimaryQueue();
                            break;

                        case 2:
                            writeSecondaryQueue();

                            break;
                    }
                }
            }
        }

        // NOTIFY values become message 10. INDICATE values go out as message 13 only when their
        // hex form starts with 8688, notifyListener is set and the value is exactly 20 bytes.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            if (GattUuids.NOTIFY_UUID.equals(characteristic.getUuid())) {
                // Empty notifications stop here, which is what lets message 10 read values[0]
                // without a length check.
                if (characteristic.getValue().length <= 0) {
                    return;
                }

                Log.v("[Phone]<<==[device]:", SnUtil.toHex(characteristic.getValue()));

                Message msg = new Message();
                msg.what = 10;
                Bundle bundle = new Bundle();
                bundle.putByteArray(dataKey, characteristic.getValue());
                bundle.putParcelable(gattKey, gatt.getDevice());
                msg.setData(bundle);
                handler.sendMessage(msg);

            }

            if (GattUuids.INDICATE_UUID.equals(characteristic.getUuid())) {

                // Compares the hex string, so it tests the first two bytes against 0x86 and 0x88.
                if (SnUtil.toHex(characteristic.getValue()).startsWith("8688")) {

                    if (notifyListener != null) {

                        if (characteristic.getValue().length != 20) {
                            return;
                        }

                        Message msg = new Message();
                        msg.what = 13;
                        Bundle bundle = new Bundle();
                        bundle.putByteArray(skipKey, characteristic.getValue());
                        bundle.putParcelable("device", gatt.getDevice());
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    }
                }

            }
        }




        // Every registered listener gets each reading, including ones whose status reports a
        // failure.
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            Log.d("onReadRemoteRssi--", "rssi=" + rssi);
            if (rssiListeners != null) {
                for (RssiListener rssiListener : rssiListeners) {
                    rssiListener.onRssi(gatt, rssi, status);
                }
            }
        }
    };


    public boolean isBluetoothEnabled() {

        return defaultAdapter.isEnabled();
    }

    /**
     * Must be called before connectDevice or startLeScanDevice; the BluetoothManager is fetched
     * once and reused.
     */
    public void initAdapter() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that created
     * the manager. All GATT results reach listeners on that thread through it.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    noOp();
                    break;

                // Passes the 20-byte indicate value and its device to notifyListener, which
                // onCharacteristicChanged checked before posting.
                case 13:
                    BluetoothDevice notifyingDevice = msg.getData().getParcelable("device");

                    notifyListener.onNotify(notifyingDevice, msg.getData().getByteArray(skipKey));
                    break;

                case 10:
                    byte[] values = msg.getData().getByteArray(dataKey);
                    BluetoothDevice device = msg.getData().getParcelable(gattKey);
                    // Unsigned first byte of the reply, for example 0x88 becomes 136, which
                    // selects the device-info case below.
                    int command = values[0] & 0xFF;

                    // The one-shot callbacks are tried in this order, and the first non-null one
                    // takes the response, is cleared and ends handling. bundleCallback,
                    // unbindCallback and dataCallback do not return, so a response they see still
                    // reaches the switch on the first byte.
                    if (snCallback != null) {
                        Log.d("onDeviceSnLisenter", "回调数据");
                        // Any reply at all completes the SN request, whatever its bytes are.
                        snCallback.onResult(values);
                        snCallback = null; //callback执行后需要清空引用
                        return;
                    } else {
                        Log.d("onDeviceSnLisenter", "is null");
                    }

                    if (uniqueCallback != null) {
                        Log.d("onDeviceUniqueLisenter", "回调数据");
                        uniqueCallback.onResult(values);
                        uniqueCallback = null;
                        return;
                    }else {
                        Log.d("onDeviceUniqueLisenter", "is null");

                    }

                    // Three outcomes. An exact 82 00 00 reply asks for device status after 2000 ms
                    // and keeps the callback for the next reply. Any other three-byte reply
                    // starting 82 00 is a failure status. Anything else is success and resets the
                    // counters.
                    if (commandCallback != null) {

                        String hex = SnUtil.toHex(values);
                        if (values.length == 3 && hex.equals("820000")) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestDeviceStatus();
                                }
                            }, 2000L);
                            return;
                        } else if (values.length == 3 && hex.startsWith("8200")) {
                            // values[2] is a signed byte, so 0x05 gives 5 but 0x90 gives -112;
                            // either is lower than the starting minValue of 200 and is passed to
                            // onFailure.
                            int currentResult = values[2];
                            // With commandRetryCount at 0 or above, the first 8200xx reply reports
                            // failure at once with the smallest status seen. The re-query below
                            // runs only while commandRetryCount is negative.
                            if (commandRetryCount < 0) {
                                commandRetryCount++;
                            } else {
                                commandRetryCount = 0;
                                if (minValue > currentResult) {
                                    minValue = currentResult;
                                }
                                commandCallback.onFailure(minValue);
                                // Restoring 200 lets the next command start its minimum from a
                                // value above any byte status.
                                minValue = 200;
                                commandCallback = null;
                                return;
                            }
                            if (minValue > currentResult) {
                                minValue = currentResult;
                            }

                            // The delayed query reads the commandCallback field when it runs, not
                            // when it was posted.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryCommandResult(commandCallback);
                                }
                            }, 1000L);
                            return;
                        } else {
                            commandRetryCount = 0;
                            minValue = 200;
                            commandCallback.onSuccess();
                            commandCallback = null;
                            return;
                        }
                    }

                    // Removing message 64 cancels the pending bind timeout or retry, so a reply
                    // ends the retry sequence whether it reports success or failure.
                    if (bindListener != null) {// bind

                        String valuesHex = SnUtil.toHex(values);
                        removeMessages(64);
                        bindRetries = 0;

                        // Any reply whose hex starts with 820000 counts as success, whatever its
                        // length.
                        if (valuesHex.startsWith("820000")) {
                            bindListener.onSuccess();

                        } else {
                            bindListener.onFailure();
                        }

                        bindListener = null;

                        return;

                    } else {
                        Log.d("onDeviceBundinLisenter", "is null");
                    }

                    // Uses the same 820000 prefix test as binding; the callback is cleared after
                    // either outcome.
                    if (deviceCallback != null) {

                        if (SnUtil.toHex(values).startsWith("820000")) {
                            deviceCallback.onSuccess();
                        } else {
                            deviceCallback.onFailure();
                        }

                        deviceCallback = null;
                        return;
                    }else {
                        Log.d("onDeviceVoidLisenter", "is null");
                    }
                    Log.d("onDeviceUnique1Lisenter", "is null");
                    if (unique1Callback != null) {

                        // For unique1, unique2, bundle and unbind, success means the reply is
                        // exactly three bytes long; the content is not checked.
                        if (values.length == 3) {
                            unique1Callback.onSuccess();
                        } else {
                            unique1Callback.onFailure();
                        }
                        unique1Callback = null;
                        return;
                    }
                    if (unique2Callback != null) {

                        if (values.length == 3) {
                            unique2Callback.onSuccess();
                        } else {
                            unique2Callback.onFailure();
                        }
                        unique2Callback = null;
                        return;
                    }else {
                        Log.d("onDeviceUnique2Lisenter", "is null");
                    }
                    // Having no return here means that, when bundleCallback and unbindCallback are
                    // both set, a single three-byte reply completes both of them.
                    if (bundleCallback != null) {

                        if (values.length == 3) {
                            bundleCallback.onSuccess();
                        } else {
                            bundleCallback.onFailure();
                        }
                        bundleCallback = null;
                    }
                    if (unbindCallback != null) {

                        if (values.length == 3) {
                            unbindCallback.onSuccess();
                        } else {
                            unbindCallback.onFailure();
                        }
                        unbindCallback = null;
                    }

                    // Never cleared here, so it sees every later reply that no earlier callback
                    // took. Bytes 1 to 3 become the result; replies shorter than four bytes
                    // deliver nothing but still cancel message 392.
                    if (dataCallback != null) {
                        handler.removeMessages(392);
                        if (values.length >= 4) {
                            byte[] currSn = new byte[3];
                            System.arraycopy(values, 1, currSn, 0, 3);
                            BleResult result = new BleResult();
                            result.setData(SnUtil.toDecimalString(currSn));
                            dataCallback.onResult(result);
                        }
                    }


                    // dispatch by the command byte of the response
                    switch (command) {

                        case 136:
                            Log.d("----BLE_DEVICE_INFOR:", SnUtil.toHex(values));

                            // The layout below reads up to index 9, so at least ten bytes are
                            // needed.
                            if (values.length < 10) {
                                break;
                            }

                            DeviceInfo deviceInfo;

                            // Bytes 1 to 4 hold the code and bytes 5 to 9 the serial number.
                            byte[] sn = new byte[5];
                            byte[] code = new byte[4];

                            System.arraycopy(values, 5, sn, 0, 5);
                            System.arraycopy(values, 1, code, 0, 4);

                            deviceInfo = new DeviceInfo();

                            String snString = SnUtil.toHex(sn);
                            String formattedSn = SnFormatter.format(snString);
                            // The code is the decimal text of the int SnUtil.readInt builds from
                            // bytes 1 to 4.
                            String codeString = String.valueOf(SnUtil.readInt(code, 0));

                            deviceInfo.setSn(formattedSn);

                            // pad a 9-digit code with a leading zero
                            if (codeString.length() == 9) {
                                // For example, a code of 123456789 becomes "0123456789".
                                codeString = "0" + codeString;
                            }

                            deviceInfo.setCode(codeString);
                            deviceInfo.setAddress(device.getAddress());

                            // A 14-byte reply sets variant 0 and a 15-byte one sets variant 1; any
                            // other length leaves the variant unset.
                            if (values.length == 14) {
                                deviceInfo.setVariant(0);
                            } else if (values.length == 15) {
                                deviceInfo.setVariant(1);
                            }

                            // A pending session takes the info first and clears pendingResponse.
                            // Otherwise deviceInfoListener wins over deviceInfoCallback, and
                            // neither of those is cleared.
                            if (pendingResponse && sessionCallback != null) {
                                pendingResponse = false;
                                sessionCallback.onDeviceInfo(device, deviceInfo);
                                return;
                            } else {
                                if (deviceInfoListener != null) {
                                    deviceInfoListener.onDeviceInfo(device, deviceInfo);
                                } else if (deviceInfoCallback != null) {
                                    deviceInfoCallback.onDeviceInfo(deviceInfo);
                                }
                            }

                            break;

                        case 134:
                            if (values.length == 3) {
                                if (values[1] == 0 && values[2] == 0) {

                                    if (deviceCallback != null) {
                                        deviceCallback.onSuccess();
                                        return;
                                    }
                                }
                            }

                            if (deviceCallback != null) {
                                deviceCallback.onFailure();
                            }
                            break;

                        // Priority is fallbackCallback, then a pending session, then
                        // successCallback. Only pendingResponse is cleared along this path.
                        case 133:
                            if (fallbackCallback != null) {
                                fallbackCallback.onResult();
                                return;
                            } else {
                                if (pendingResponse) {
                                    pendingResponse = false;
                                    if (sessionCallback != null) {
                                        sessionCallback.onSuccess();
                                    }
                                    return;
                                } else {
                                    if (successCallback != null) {
                                        successCallback.onSuccess();
                                    }
                                }
                            }
                            break;
                    }

                    break;

                // Reports a fixed "000000" result to dataCallback; any reply that reaches
                // dataCallback first removes this message.
                case 392:

                    if (dataCallback != null) {
                        BleResult result = new BleResult();
                        result.setData("000000");
                        dataCallback.onResult(result);
                    }

                    break;

                case 64:

                    // Resends the bind command up to three times, each with a 2000 ms timeout in
                    // place of the 3000 ms one requestBindCommand queues, then reports
                    // failure once and drops the callback. Any response removes all pending 64
                    // messages and resets bindRetries.
                    if (bindRetries < 3) {
                        // Timeline with no reply: requestBindCommand queues 64 at 3000 ms, and
                        // retries follow at 3000, 5000 and 7000 ms. Failure is reported at 9000
                        // ms. Each retry's own 3000 ms timeout is replaced by the 2000 ms one.
                        requestBindCommand(bindListener);
                        bindRetries++;
                        removeMessages(64);
                        sendEmptyMessageDelayed(64, 2000L);
                    } else {
                        bindRetries = 0;
                        bindListener.onFailure();
                        bindListener = null;
                    }

                    break;

                //read rssi
                case 4656:
                    // requestRssi clears message 4656 and queues it again at 1000 ms, then this
                    // line queues one more at 2000 ms. While connected the earlier one always
                    // clears the later, so reads repeat every 1000 ms. While disconnected only the
                    // 2000 ms repost remains, and polling continues until removeRssiListener.
                    requestRssi();
                    sendEmptyMessageDelayed(4656, 2000L);
                    break;

                // Listeners hear about the connection before the EventBus event goes out; both
                // happen about 1500 ms after discovery.
                case 11:
                    BluetoothDevice connectedDevice = msg.getData().getParcelable("device");

                    if (connectListener != null) {
                        connectListener.onConnectResult(connectedDevice, true);
                    }
                    EventBus.getDefault().post(new DeviceStateEvent(true));

                    break;

                case 12:
                    BluetoothDevice disconnectedDevice = msg.getData().getParcelable("device");
                    EventBus.getDefault().post(new DeviceStateEvent(false));

                    if (connectListener != null) {
                        connectListener.onDisconnectResult(disconnectedDevice, true);
                    }
                    // connectDevice and its reconnects store the gatt under device.getAddress(),
                    // the form this lookup uses.
                    if (gattByAddress != null && gattByAddress.get(disconnectedDevice.getAddress()) != null) {
                        gattByAddress.get(disconnectedDevice.getAddress()).close();
                        gattByAddress.remove(disconnectedDevice.getAddress());

                        // Any write-characteristic pairs for the dropped device go too, using an
                        // iterator so entries can be removed during the walk.
                        Set<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> entrySet = characteristicByGatt.entrySet();
                        for (Iterator<Map.Entry<BluetoothGatt, BluetoothGattCharacteristic>> itera = entrySet.iterator(); itera.hasNext(); ) {
                            if (itera.next().getKey().getDevice().equals(disconnectedDevice)) {
                                itera.remove();
                            }
                        }

                    }

                    break;

                // Restarts the legacy LE scan and reposts itself every 10000 ms. Removing pending
                // 10000 messages first keeps at most one of them queued.
                case 10000:
                    handler.removeMessages(10000);
                    bluetoothAdapter.stopLeScan(leScanCallback);
                    bluetoothAdapter.startLeScan(leScanCallback);
                    handler.sendEmptyMessageDelayed(10000, 10000L);
                    break;
            }

            super.handleMessage(msg);
        }
    };
    public DeviceCallback deviceCallback;
    public int maxAttempts = 15;
    /**
     * Consumed by the device-info and 133 replies, which send the reply to sessionCallback instead
     * of the ordinary listeners.
     */
    public boolean pendingResponse = false;
    public boolean quiet = false;

    /**
     * 200 is above the largest signed byte value (127), so the first status seen always replaces
     * it.
     */
    public int minValue = 200;
    /**
     * Counts resends made by message 64; any bind reply or the final failure resets it to 0.
     */
    public int bindRetries = 0;

    /**
     * One-shot response fields. Each request method overwrites its field, so a second request made
     * before the reply replaces the first callback without notifying it.
     */
    public SnCallback snCallback;
    public Unique1Callback unique1Callback;
    public Unique2Callback unique2Callback;
    public UniqueCallback uniqueCallback;
    public BundleCallback bundleCallback;
    public UnbindCallback unbindCallback;
    public BindListener bindListener;
    public ReadCallback pendingDCallback = null;
    public SuccessCallback successCallback = null;
    public DeviceInfoCallback deviceInfoCallback = null;
    public SessionCallback sessionCallback = null;
    public int commandRetryCount = 0;
    public SnListener dataCallback;
    public CommandCallback commandCallback;
    public List<RssiListener> rssiListeners = new ArrayList<>();
    public DeviceInfoListener deviceInfoListener = null;
    /**
     * Polling is started or restarted even when the listener was already registered.
     */
    public void addRssiListener(RssiListener rssiListener) {
        if (!rssiListeners.contains(rssiListener)) {
            this.rssiListeners.add(rssiListener);
        }
        requestRssi();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Returns the empty string unless the link is up and a gatt exists.
     */
    public String getConnectedAddress() {
        if (isConnected()) {
            if (gatt != null) {
                return gatt.getDevice().getAddress();
            }
        }
        return "";
    }

    /**
     * Queues the single command byte 65. Whichever callback is pending when the reply arrives
     * receives it, as routed by message 10.
     */
    public void requestDeviceStatus() {

        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{65});
        enqueueWrite(commands);
    }

    public void addScanListener(DeviceScanListener listener) {
        if (!scanListeners.contains(listener)) {
            scanListeners.add(listener);
        }
    }

    /**
     * The callback is stored before the write so the reply finds it. enqueueWrite's false result
     * is ignored, so when not connected the callback stays pending and nothing is sent.
     */
    public void queryCommandResult(CommandCallback commandCallback) {
        this.commandCallback = commandCallback;

        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{33});
        enqueueWrite(commands);
    }

    /**
     * Unbind succeeds on any three-byte reply; the same store-then-queue pattern and ignored queue
     * result apply.
     */
    public void requestUnbindCommand(UnbindCallback unbindCallback) {
        this.unbindCallback = unbindCallback;
        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{67});
        enqueueWrite(commands);
    }

    /**
     * Unlike the other requests, this callback stays set after its reply and keeps receiving later
     * ones.
     */
    public void requestWithDataCallback(SnListener dataCallback) {
        this.dataCallback = dataCallback;



        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{50});
        enqueueWrite(commands);


    }
    /**
     * Any reply taken first by this callback stops all later routing for that reply.
     */
    public void requestWithSnCallback(SnCallback snCallback) {
        this.snCallback = snCallback;
        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{80});
        enqueueWrite(commands);
    }

    /**
     * Bundle succeeds on any three-byte reply and, like unbind, lets the reply continue to the
     * first-byte switch.
     */
    public void requestWithSetupCallback(BundleCallback bundleCallback) {
        this.bundleCallback = bundleCallback;

        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{66});
        enqueueWrite(commands);
    }

    public final void noOp() {

    }
    /**
     * Sends only the head chunk; later chunks are sent by onCharacteristicWrite. For a queue
     * holding [A, B] and [C], A goes first, then B, then C, and each is removed only after its
     * write is accepted.
     */
    public final void writePrimaryQueue() {

        // The write lock keeps the checks, the write and the removal whole against an enqueue,
        // a clear or a drain on another thread.
        queueLock.writeLock().lock();
        try {
            if (writeQueue.size() > 0) {

                if (writeQueue.size() <= 0) {
                    return;
                }

                if (writeQueue.get(0).size() <= 0) {
                    return;
                }
                Log.v("[Phone1]==>>[device]", SnUtil.toHex(writeQueue.get(0).get(0)));

                // The value is set on the shared characteristic, so it must be written before any
                // other chunk overwrites it.
                primaryCharacteristic.setValue(writeQueue.get(0).get(0));

                // A write refused while another is in flight leaves its chunk at the head; the
                // in-flight write's onCharacteristicWrite sends it.
                if (!gatt.writeCharacteristic(primaryCharacteristic)) {
                    return;
                }

                // 将未发送的数据移除缓存List,这里只移除头节点,依次发送
                if (writeQueue.get(0).size() > 1) {
                    // remove(Object) matches byte arrays by identity, so it removes exactly the
                    // head chunk.
                    writeQueue.get(0).remove(writeQueue.get(0).get(0));
                } else {
                    writeQueue.remove(writeQueue.get(0));
                }
            }
        } finally {
            queueLock.writeLock().unlock();
        }
    }
    /**
     * Drains through secondaryGatt and secondaryCharacteristic. Unlike the primary path, the head
     * chunk is removed before the write is issued, and the write's return value is not consulted.
     */
    public final void writeSecondaryQueue() {
        if (writeQueue.size() > 0) {

            if (writeQueue.size() <= 0) {
                return;
            }

            if (writeQueue.get(0).size() <= 0) {
                return;
            }
            queueLock.readLock().lock();
            Log.v("[Phone]==>>[device]", SnUtil.toHex(writeQueue.get(0).get(0)));

            secondaryCharacteristic.setValue(writeQueue.get(0).get(0));

            // 将未发送的数据移除缓存List,这里只移除头节点,依次发送
            if (writeQueue.get(0).size() > 1) {
                writeQueue.get(0).remove(writeQueue.get(0).get(0));
            } else {
                writeQueue.remove(writeQueue.get(0));
            }

            queueLock.readLock().unlock();
            secondaryGatt.writeCharacteristic(secondaryCharacteristic);
        }
    }


    /**
     * Returns false when the link is down or no write characteristic or gatt exists. A true result
     * means the batch was queued, not that it was sent.
     */
    public final boolean enqueueWrite(List<byte[]> commands) {
        if (!isConnected()) {
            return false;
        }

        if ((primaryCharacteristic != null) && (gatt != null)) {

            // Setting state 1 routes every following write acknowledgement to writePrimaryQueue.
            writeState = 1;
            queueLock.writeLock().lock();
            writeQueue.add(commands);
            queueLock.writeLock().unlock();
            // When a write is already in flight, this attempt is refused and the new batch waits
            // behind it in the queue.
            writePrimaryQueue();
            return true;
        }

        return false;
    }


    /**
     * Closes any previous gatt without disconnecting it, then opens a new link to the given
     * address. Connection results reach callback only through messages 11 and 12.
     */
    public void connectDevice(String macAddress, final BleCallback callback) {
        connectListener = callback;
        // Returns without calling the callback, even though it was already stored as
        // connectListener.
        if (bluetoothAdapter == null) {
            Log.d("connectDevice", "bluetoothAdapter is null");
            return;
        }
        // An empty or null address is reported at once as a failed connect with no device.
        if (TextUtils.isEmpty(macAddress)) {
            callback.onConnectResult(null, false);
            return;
        }

        BluetoothDevice device;
        try {
            // getRemoteDevice accepts only upper-case hex addresses and throws
            // IllegalArgumentException on any malformed one; the catch turns that into a failed
            // result.
            device = bluetoothAdapter.getRemoteDevice(macAddress.toUpperCase());
        } catch (IllegalArgumentException e) {
            connectListener.onConnectResult(null, false);
            return;
        }

        // A closed gatt reports no more callbacks, so the replaced link produces no disconnect
        // message.
        if (null != gatt) {
            gatt.close();
            gatt = null;
        }

        Log.d("connectDevice", "connectGatt");

        // Zero allows up to three automatic reconnects if the device drops before the link is set
        // up.
        retryCount = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
        // Stored under the address in the same form message 12 looks up on disconnect.
        gattByAddress.put(device.getAddress(), gatt);      // 将GATT 存储到连接Map 当中,并key-value(地址-连接)
    }
    /**
     * Once a link is established retryCount is 3, so the resulting disconnect is reported. Before
     * that it would start a reconnect instead.
     */
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }
    /**
     * Removes every pending RSSI poll, even when other listeners remain registered.
     */
    public void removeRssiListener(RssiListener rssiListener) {
        if (rssiListeners.contains(rssiListener)) {
            handler.removeMessages(4656);
            rssiListeners.remove(rssiListener);
        }
    }

    /**
     * Does nothing when the listener is absent.
     */
    public void removeScanListener(DeviceScanListener listener) {
        if (scanListeners.contains(listener)) {
            scanListeners.remove(listener);
        }
    }

    /**
     * Repeat poll for connected device's rssi.
     */
    public final void requestRssi() {
        // Does nothing unless the link is up. Otherwise it reads once and reschedules message 4656
        // for 1000 ms, which calls back here.
        if (isConnected()) {
            if (gatt != null) {
                gatt.readRemoteRssi();
                handler.removeMessages(4656);
                handler.sendEmptyMessageDelayed(4656, 1000L);
            }
        }
    }


    /**
     * Receivers get an Intent that carries only the action.
     */
    public final void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Removing both tasks before posting a start keeps repeated calls from running overlapping
     * scan cycles.
     */
    public void startScanLoop() {
        if (startScanTask == null) {
            startScanTask = this::startScanCycle;
        }
        if (stopScanTask == null) {
            stopScanTask = this::stopScanCycle;
        }

        handler.removeCallbacks(startScanTask);
        handler.removeCallbacks(stopScanTask);
        handler.post(startScanTask);
    }

    /**
     * Starts an unfiltered LE scan in low-latency mode. Name matching happens later in
     * handleScanResult, so every nearby advertiser is delivered and then filtered.
     */
    public void startLeScanDevice() {

        Log.d(TAG, "scanDevice bluetoothAdapter=" + bluetoothAdapter);
        if (bluetoothAdapter == null) {
            return;
        }

        // The empty filter list lets every advertisement through.
        List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        // The match mode and callback type exist from API 23 (M), setLegacy from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
            builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setLegacy(false);
        }

        ScanSettings settings = builder.build();

        // getBluetoothLeScanner returns null while Bluetooth is off, in which case the scan is
        // skipped with only a log.
        if (bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().startScan(scanFilters, settings, scanCallback);
        } else {
            Log.e(TAG, "getBluetoothLeScanner is null");
        }

    }

    /**
     * Only devices whose name exactly equals one of the four configured names reach scan
     * listeners. Type becomes 1 when the scan record's hex contains the fixed marker below and 0
     * otherwise. For myTagName an SN is cut from the record.
     */
    public final void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null
                && device.getName() != null
                && device.getAddress() != null) {

            if (TextUtils.equals(device.getName(), cityTagName) || TextUtils.equals(device.getName(), cityFinderName) || TextUtils.equals(device.getName(), cityPagerName) || TextUtils.equals(device.getName(), myTagName)) {

                ScanDevice cityTag = new ScanDevice();
                String hexData = SnUtil.toHex(scanRecord);
                if (TextUtils.isEmpty(hexData)) {
                    Log.e("addDevice:", "hexData = null");
                    return;
                }

                // Matches the marker anywhere in the record's hex text, not only at a byte
                // boundary.
                if (hexData.contains("1eff4c001219")) {
                    cityTag.setType(1);
                    if (TextUtils.equals(device.getName(), myTagName) && hexData.length() >= 26) {
                        // Takes 24 hex characters (12 bytes) that end one byte before the record's
                        // end. For a 62-character hex this is substring(36, 60).
                        String sn = hexData.substring(hexData.length()-26, hexData.length()-2);
                        cityTag.setSn(new String(SnUtil.fromHex(sn)));
                        Log.d("hex omTag2：", "sn=" + sn );
                        Log.d("hex omTag2：", "sn="+ new String(SnUtil.fromHex(sn)));
                    }

                } else {
                    cityTag.setType(0);
                    // Requires more than 58 hex characters, so that characters 34 to 57 exist.
                    if (hexData.length() > 58) {

                        if (TextUtils.equals(device.getName(), myTagName)) {

                            String sn = hexData.substring(34, 58);
                            // The 12 bytes are decoded to text with the platform default charset,
                            // which is UTF-8 on Android.
                            cityTag.setSn(new String(SnUtil.fromHex(sn)));
                            Log.d("hex omTag2：", "sn=" + sn );
                            Log.d("hex omTag2：", "sn="+ new String(SnUtil.fromHex(sn)));
                        }
                    }
                }
                cityTag.setName(device.getName());
                cityTag.setAddress(device.getAddress());
                // The key joins address and name, so one address that advertises two names yields
                // two keys.
                cityTag.setKey(device.getAddress() + device.getName());
                cityTag.setRssi(rssi);

                // rssi is passed both inside the ScanDevice and as a separate argument.
                for (DeviceScanListener listener : scanListeners) {
                    listener.IscanDevice(cityTag, rssi);
                }
            }
        }
    }

    /**
     * Removing stopScanTask means a stop made during the 25000 ms scan window ends the cycle,
     * because stopScanCycle is what schedules the next start. A start already pending during the
     * pause still runs.
     */
    public void stopLeScanDevice() {

        if ((bluetoothAdapter != null) && (bluetoothAdapter.getBluetoothLeScanner() != null)) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
            handler.removeCallbacks(stopScanTask);

        }
    }

    /**
     * 设置监听
     */
    public final void applyNotifyDescriptors(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic, final boolean enable) {

        // Without initAdapter this returns at once, so indications stay off. It runs 700 ms after
        // discovery for INDICATE_UUID characteristics.
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        // enable affects only this local registration; the descriptor values written below are
        // always the enable values.
        boolean notificationSet = gatt.setCharacteristicNotification(gattCharacteristic, enable);

        if (!notificationSet) {
            Log.d(TAG, "Seting proper notification status for characteristic failed!");
        }

        // Writes every descriptor of the characteristic, not only the configuration descriptor. A
        // descriptor on a characteristic with neither property is written with its current value.
        List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();

        for (BluetoothGattDescriptor descriptor : descriptors) {

            if (descriptor != null) {

                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }


                // Android accepts one pending descriptor write at a time; refused writes return
                // false, and that result is not checked.
                gatt.writeDescriptor(descriptor);//写入数据
            }
        }
    }

    /**
     * Same steps as applyNotifyDescriptors, run at once during discovery for NOTIFY_UUID
     * characteristics; it also returns early while bluetoothAdapter is null.
     */
    public final void applyNotifyDescriptorsNow(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic, final boolean enable) {
        if (bluetoothAdapter == null || gatt == null) {
            return;
        }

        boolean notificationSet = gatt.setCharacteristicNotification(gattCharacteristic, enable);

        if (!notificationSet) {
            Log.d(TAG, "Seting proper notification status for characteristic failed!");
        }

        List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();

        for (BluetoothGattDescriptor descriptor : descriptors) {

            if (descriptor != null) {


                if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }


                gatt.writeDescriptor(descriptor);//写入数据
            }
        }
    }

    /**
     * Stores the listener, queues command byte 64 and arms a 3000 ms timeout through message 64.
     * Message 64 calls this method again for each resend, reusing the stored listener.
     */
    public void requestBindCommand(BindListener bindListener) {

        this.bindListener = bindListener;
        List<byte[]> commands = new ArrayList<>();
        commands.add(new byte[]{64});
        enqueueWrite(commands);

        handler.sendEmptyMessageDelayed(64, 3000L);
    }

}
