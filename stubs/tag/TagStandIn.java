// Stand-in for a Bluetooth LE tag (CityTag, CityFinder, CityPager, myTag), on Robolectric's Bluetooth shadows.
package tag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

import config.GattUuids;

import static org.robolectric.Shadows.shadowOf;

/**
 * A tag in range of the phone: it advertises to the phone's active LE scans, accepts
 * GATT connections, serves the WRITE, NOTIFY and INDICATE characteristics of GattUuids and
 * answers on NOTIFY what the phone writes: 0x50 its serial in ASCII, 0x32 the firmware version,
 * 0x40 (bind) 82 00 bindStatus, 0x42 (ring) and 0x43 (unbind) three bytes. Replies, write
 * completions and connection changes come on the main looper; one write is in flight at a time.
 */
public class TagStandIn {
    /** The advertising interval, 1582 units of 0.625 ms, as a tag's own clock keeps it. */
    private static final int ADVERT_INTERVAL_MS = 988;
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Twelve ASCII characters, carried in the advert and sent for 0x50. */
    public final String serial;
    public int rssi;
    /** The three version bytes of the 0x32 reply. */
    public byte[] firmware = {1, 0, 0};
    /** The last byte of the bind reply: 0 binds, anything else refuses. */
    public int bindStatus = 0;
    /** How many times the tag was told to ring. */
    public int rings = 0;
    /** When true the tag takes the phone's writes but answers none. */
    public boolean silent = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Seeded with the address, so that a run repeats. */
    private final Random random;
    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            // the tag keeps its own clock, whatever time the phone spends on the advert; each
            // advertising event comes with the spec's random advDelay of 0 to 10 ms
            long next = SystemClock.uptimeMillis() + ADVERT_INTERVAL_MS + random.nextInt(11);
            advertise();
            handler.postAtTime(this, next);
        }
    };
    private boolean inRange;

    private TagStandIn(String name, String address, String serial, int rssi) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        this.serial = serial;
        this.rssi = rssi;
        this.random = new Random(address.hashCode());
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /**
     * Puts a tag in range: its advertising runs on its own clock, so the first advert comes at a random
     * point of the interval, and the next ones an interval and a random delay apart. It takes connections.
     */
    public static TagStandIn inRange(String name, String address, String serial, int rssi) {
        TagStandIn tag = new TagStandIn(name, address, serial, rssi);
        tag.inRange = true;
        tag.handler.postDelayed(tag.advertiser, tag.random.nextInt(ADVERT_INTERVAL_MS));
        return tag;
    }

    /** Takes the tag out of range: adverts stop, connections drop and new ones fail. */
    public void outOfRange() {
        inRange = false;
        handler.removeCallbacks(advertiser);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (shadowOf(gatt).isConnected()) {
                shadowOf(gatt).notifyDisconnection(device.getAddress());
            }
        }
    }

    /** Turns the phone's Bluetooth on or off, with the broadcast the system sends for it. */
    public static void setBluetooth(Context context, boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** Hands one advert to every LE scan the phone is running. */
    public void advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (!inRange || scanner == null) {
            return;
        }
        // An offline-finding advert: 1e ff 4c 00 12 19, a status byte, key bytes, then the
        // serial in the twelve bytes before the last one.
        byte[] record = new byte[31];
        byte[] head = {0x1e, (byte) 0xff, 0x4c, 0x00, 0x12, 0x19};
        System.arraycopy(head, 0, record, 0, head.length);
        byte[] sn = serial.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(sn, 0, record, 18, Math.min(sn.length, 12));
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), rssi,
                SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(GattUuids.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = characteristic(GattUuids.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic indicate = characteristic(GattUuids.INDICATE_UUID, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        service.addCharacteristic(indicate);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).allowCharacteristicNotification(indicate);
        shadowOf(gatt).setRssi(rssi);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link(app, notify));
        handler.post(() -> {
            if (inRange) {
                shadowOf(gatt).notifyConnection(device.getAddress());
            } else {
                app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /** The tag's answer to a command, or null when it has none. */
    private byte[] answer(byte command) {
        switch (command) {
            case 0x50:
                return serial.getBytes(StandardCharsets.US_ASCII);
            case 0x32:
                return new byte[]{0x32, firmware[0], firmware[1], firmware[2]};
            case 0x40:
                return new byte[]{(byte) 0x82, 0x00, (byte) bindStatus};
            case 0x42:
                rings++;
                return new byte[]{0x42, 0x00, 0x00};
            case 0x43:
                return new byte[]{0x43, 0x00, 0x00};
            default:
                return null;
        }
    }

    /** The air between the app's GATT client and the tag: passes everything on, and answers writes. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Link(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // a write completes later, as over the air; until then the phone's next write is refused
            shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
            handler.post(() -> {
                shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
                app.onCharacteristicWrite(gatt, characteristic, status);
            });
            byte[] reply = !silent && value != null && value.length > 0 && GattUuids.WRITE_UUID.equals(characteristic.getUuid())
                    ? answer(value[0]) : null;
            if (reply != null) {
                handler.post(() -> {
                    notify.setValue(reply);
                    app.onCharacteristicChanged(gatt, notify);
                });
            }
        }
    }
}
