/*
 * Drives BleGattManager under Robolectric against TagStandIn tags. Each test resets the singleton,
 * grants the scan and connect permissions and enables the default adapter. It then scans, connects
 * or sends requests, and advances the main looper so that posted work and timeouts run. Callbacks
 * write into one shared results list, and connectedTag removes its own connect entry so that each
 * test checks only the replies it caused. Two tests register BleStateReceiver or GattStateReceiver
 * themselves, to check that adapter and link changes reach the sticky EventBus state and
 * DeviceManager's lose listeners.
 */
package bluetooth.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ble.BleStateEvent;
import ble.BleStateReceiver;
import ble.GattStateReceiver;
import com.norvelio.citytag.db.DeviceListBean;
import listener.BindListener;
import listener.BleCallback;
import listener.BundleCallback;
import listener.UnbindCallback;
import manager.DeviceManager;
import model.ScanDevice;
import tag.TagStandIn;

// The manager alone, under a plain Application: the tests that need BleStateReceiver and
// GattStateReceiver register them as BaseApplication does.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleGattManagerTest {
    /**
     * The address connectedTag puts its tag at; the dropped-connection test stores a
     * DeviceListBean with the same address so that the lost link can be matched to that bean.
     */
    private static final String ADDRESS = "C0:00:00:00:00:01";
    private Application app;
    private BleGattManager ble;
    /**
     * Callback outcomes as text, in the order they arrived. JUnit builds a new instance for each
     * test method, so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // EventBus.getDefault is shared by the whole process, so a BleStateEvent left sticky by
        // one test would otherwise be read by the next.
        EventBus.getDefault().removeAllStickyEvents();
        // Clearing the singleton makes getInstance build a manager for this test's application
        // rather than reuse one from an earlier test.
        BleGattManager.instance = null;
        ble = BleGattManager.getInstance(app);
        ble.initAdapter();
    }

    /**
     * Moves the main looper's clock forward by the given seconds and runs every task that falls
     * due; idle(0) runs only the tasks due now.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void scanDeliversTheKeptNamesAndAMyTagSerial() {
        List<ScanDevice> seen = new ArrayList<>();
        ble.addScanListener((device, rssi) -> seen.add(device));
        ble.startScanLoop();
        // Runs what startScanLoop posted before any tag comes into range.
        idle(0);
        TagStandIn.inRange("myTag", "C0:00:00:00:00:02", "MT0123456789", -60);
        TagStandIn.inRange("CityTag", "C0:00:00:00:00:03", "CT0123456789", -70);
        TagStandIn.inRange("Headphones", "C0:00:00:00:00:04", "HP0123456789", -50);
        idle(1);

        Map<String, ScanDevice> byName = new HashMap<>();
        seen.forEach(device -> byName.put(device.getName(), device));
        // The Headphones advertisement is dropped, so only the two kept names reach the listener.
        assertEquals(Set.of("myTag", "CityTag"), byName.keySet());
        ScanDevice myTag = byName.get("myTag");
        assertEquals("C0:00:00:00:00:02", myTag.getAddress());
        assertEquals("MT0123456789", myTag.getSn());
        assertEquals(-60, myTag.getRssi());
        // Only the myTag advertisement yields a serial: the CityTag one has a null serial even
        // though TagStandIn was given one.
        assertNull(byName.get("CityTag").getSn());
    }

    /**
     * Puts a CityTag at ADDRESS, connects with a callback that also records later disconnects, and
     * allows two seconds of looper time. It removes the connect entry so that results holds only
     * later replies.
     */
    private TagStandIn connectedTag() {
        TagStandIn tag = TagStandIn.inRange("CityTag", ADDRESS, "CT0123456789", -60);
        ble.connectDevice(ADDRESS, new BleCallback() {
            @Override
            public void onConnectResult(BluetoothDevice device, Boolean success) {
                results.add("connected " + success);
            }

            @Override
            public void onDisconnectResult(BluetoothDevice device, Boolean success) {
                results.add("disconnected");
            }
        });
        idle(2);
        assertEquals("connected true", results.remove(0));
        return tag;
    }

    private BindListener bindResult() {
        return new BindListener() {
            @Override
            public void onSuccess() {
                results.add("bound");
            }

            @Override
            public void onFailure() {
                results.add("bind failed");
            }
        };
    }

    private BundleCallback ringResult() {
        return new BundleCallback() {
            @Override
            public void onSuccess() {
                results.add("rung");
            }

            @Override
            public void onFailure() {
                results.add("ring failed");
            }
        };
    }

    @Test
    public void serialFirmwareBindRingAndUnbindReachTheirCallbacks() {
        TagStandIn tag = connectedTag();
        // The firmware bytes are expected back as two digits per byte: 1, 0, 2 becomes "01" "00"
        // "02", that is "010002".
        tag.firmware = new byte[]{1, 0, 2};
        ble.requestWithSnCallback(bytes -> results.add(new String(bytes)));
        idle(0);
        ble.requestWithDataCallback(result -> results.add(result.getData()));
        idle(0);
        ble.requestBindCommand(bindResult());
        // Bind gets four seconds of looper time, while the other requests here finish within
        // idle(0).
        idle(4);
        ble.requestWithSetupCallback(ringResult());
        idle(0);
        ble.requestUnbindCommand(new UnbindCallback() {
            @Override
            public void onSuccess() {
                results.add("unbound");
            }

            @Override
            public void onFailure() {
                results.add("unbind failed");
            }
        });
        idle(0);

        assertEquals(List.of("CT0123456789", "010002", "bound", "rung", "unbound"), results);
        // Exactly one ring command reached the tag.
        assertEquals(1, tag.rings);
    }

    @Test
    public void aRefusedBindReachesTheFailure() {
        // A bindStatus of 1 in the tag's reply is expected to end in onFailure and not onSuccess.
        connectedTag().bindStatus = 1;
        ble.requestBindCommand(bindResult());
        idle(4);
        assertEquals(List.of("bind failed"), results);
    }

    @Test
    public void anUnansweredBindFailsOnceAndLeavesTheNextReplyToItsCommand() {
        TagStandIn tag = connectedTag();
        tag.silent = true;
        ble.requestBindCommand(bindResult());
        // The silent tag never answers, so within 30 seconds the bind must time out and report
        // failure once.
        idle(30);
        tag.silent = false;
        ble.requestWithSetupCallback(ringResult());
        // Once the tag answers again, the ring reply has to be matched to the ring command and not
        // to the stale bind.
        idle(10);
        assertEquals(List.of("bind failed", "rung"), results);
    }

    @Test
    public void aRequestMadeWhileAWriteIsInFlightIsSentAfterIt() {
        connectedTag();
        // Both requests are issued with no idle between them, so the second starts while the first
        // write is still pending. Both answers are expected, in issue order.
        ble.requestWithSnCallback(bytes -> results.add(new String(bytes)));
        ble.requestWithDataCallback(result -> results.add(result.getData()));
        idle(0);
        assertEquals(List.of("CT0123456789", "010000"), results);
    }

    @Test
    public void bluetoothTurnedOffPostsAClosedState() {
        app.registerReceiver(new BleStateReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // With the receiver registered, turning the adapter off is expected to post a sticky
        // BleStateEvent whose isOpen is false.
        TagStandIn.setBluetooth(app, false);
        idle(0);
        assertFalse(EventBus.getDefault().getStickyEvent(BleStateEvent.class).isOpen());
        assertFalse(ble.isBluetoothEnabled());
    }

    @Test
    public void aDroppedConnectionTellsTheLoseListenersOfThatTag() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new GattStateReceiver(),
                new IntentFilter(GattStateReceiver.ACTION_GATT_DISCONNECTED));
        DeviceListBean mine = new DeviceListBean();
        mine.setDevAddress(ADDRESS);
        DeviceListBean other = new DeviceListBean();
        other.setDevAddress("C0:00:00:00:00:09");
        // The other tag is listed first, so the test shows that the lost tag is found by address
        // and not by position.
        DeviceManager.getInstance().setDevices(new ArrayList<>(Arrays.asList(other, mine)));
        List<DeviceListBean> lost = new ArrayList<>();
        DeviceManager.getInstance().addLoseListener(lost::add);

        // Dropping the link must reach both the connect callback and the lose listener, which gets
        // only the bean with the matching address.
        connectedTag().outOfRange();
        idle(0);

        assertEquals(List.of("disconnected"), results);
        assertEquals(List.of(mine), lost);
    }
}
