/*
 * Tests the map screen's device menu, each tag's popup actions and the find-by-sound dialog, with
 * the app started as a user would start it. start stores Keys (focused, with bind time, phone and
 * auth code) and Bag, launches the map and waits until DeviceManager holds both.
 * startWithKeysNearby also puts Keys in radio range and waits until DeviceManager marks it around.
 * Tests reach actions through the base class's openMenu and popup. They check LitePal rows, shared
 * preferences, DeviceManager state, the newest dialog and toast, the started chooser intent,
 * BleGattManager's connection and listeners, and the server's answers to post.
 */
package app.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.activity.AMapFragment;
import com.norvelio.citytag.activity.MapActivity;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.db.DeviceListBean;

import org.junit.Test;
import org.litepal.LitePalDb;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.AppTestBase;
import app.util2.DbHelper;
import bluetooth.connect.BleGattManager;
import cc.mytag.cityp.R;
import manager.DeviceManager;
import tag.TagStandIn;

/** The device menu and find-by-sound, from the map screen as the app starts it, against the stand-ins. */
public class DeviceMenuTest extends AppTestBase {
    private static final String KEYS = "CT0000000001", BAG = "CT0000000002";
    private MapActivity map;
    private DeviceListBean keys;

    /** Keys (focused) and Bag are bound and stored; the map screen is up with both loaded. */
    private void start(String keysName) throws Exception {
        // Map choice set to 0 before start; mapFragment() then casts the map container to
        // AMapFragment.
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        keys = storeTag(KEYS, "Keys", "C0:00:00:00:00:01", -1, true);
        // The stored name is also the name the tag advertises in startWithKeysNearby. A myTag name
        // sends unbind straight to the server.
        keys.setDevName(keysName);
        keys.setBindTime("2024-05-01 10:00");
        keys.setPhone("555-0100");
        keys.setAuthCode("A1B2C3");
        // Saves the extra fields after storeTag, so the about dialog and the server-side checks
        // read them from the store.
        DbHelper.save(keys);
        storeTag(BAG, "Bag", "C0:00:00:00:00:02", -2, false);
        map = startApp(true);
        // Keys is index 0 and Bag index 1 in DeviceManager's list, which the tests rely on.
        idleUntil("the tags", () -> DeviceManager.getInstance().getDevices().size() == 2);
    }

    /** As start, with Keys in range under that name; returns once the map shows Keys nearby. */
    private TagStandIn startWithKeysNearby(String keysName) throws Exception {
        start(keysName);
        TagStandIn tag = tagInRange(keysName, "C0:00:00:00:00:01", KEYS);
        // isAround is 1 once the scan has seen Keys; a lost notice sets it to 2.
        idleUntil("Keys nearby", () -> DeviceManager.getInstance().getDevices().get(0).isAround() == 1);
        return tag;
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private DeviceListBean stored(String sn) {
        for (DeviceListBean bean : LitePalDb.findAll(DeviceListBean.class)) {
            if (bean.getDevSn().equals(sn)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Asks the server about the serial and unique value. "true" means the binding still exists, so
     * false after an unbind shows it was removed.
     */
    private boolean serverHolds(DeviceListBean bean) throws Exception {
        return post("/D/Gd", "sn=" + bean.getDevSn() + "&unique=" + bean.getUnque()).get("success").getAsString().equals("true");
    }

    private AMapFragment mapFragment() {
        return (AMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fl_map_contain);
    }

    @Test
    public void choosingATagFocusesAndStoresItAndLoadsItsPositions() throws Exception {
        // Bag gets two reported positions before start, so the map has markers to draw once Bag is
        // chosen.
        report(BAG, 31.23, 121.47, 60_000);
        report(BAG, 31.24, 121.48, 30_000);
        start("CityTag");
        DeviceMenuDialog menu = openMenu(map);
        RecyclerView list = menu.recyclerView;
        // Only the first row shows its rl_head part.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_head).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rl_head).getVisibility());

        // Tapping Bag's row moves focus from Keys to Bag, saves Bag's serial and closes the menu.
        list.getChildAt(1).performClick();
        idle();
        List<DeviceListBean> devices = DeviceManager.getInstance().getDevices();
        assertFalse(devices.get(0).isFocus());
        assertTrue(devices.get(1).isFocus());
        assertEquals(BAG, SharedPreferenceUtils.getValue(app, "SN", ""));
        assertEquals(BAG, DeviceManager.getInstance().getCurrentSn());
        assertFalse(menu.dialog.isShowing());
        idleUntil("Bag's positions on the map", () -> !mapFragment().markers.isEmpty());
    }

    @Test
    public void renameIsStoredAndShownInTheRowAndTheInfoWindow() throws Exception {
        report(KEYS, 31.23, 121.47, 60_000);
        report(KEYS, 31.24, 121.48, 30_000);
        start("CityTag");
        // Waits until Keys' info window exists, so the rename can be checked there too.
        idleUntil("Keys' info window", () -> mapFragment().currWindowName != null);
        DeviceMenuDialog menu = popup(map, 0, R.id.rl_rename);
        ((EditText) latest().findViewById(R.id.tv_name)).setText("Wallet");
        latest().findViewById(R.id.btn_retry).performClick();
        idle();

        assertEquals("Wallet", stored(KEYS).getTagName());
        assertEquals("Wallet", ((TextView) menu.recyclerView.getChildAt(0).findViewById(R.id.tv_tag_name)).getText().toString());
        // The window puts other text before the name, so only the ending is compared.
        assertTrue(mapFragment().currWindowName.getText().toString().endsWith("Wallet"));
    }

    @Test
    public void shareSendsTheServersLinkToAChooser() throws Exception {
        start("CityTag");
        popup(map, 0, R.id.rl_share_device);
        idleUntil("the share chooser", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(map.getString(R.string.app_name), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Everything after "scode=" is the code: "scode=" is six characters, so the code starts at
        // its index + 6.
        String code = link.substring(link.indexOf("scode=") + 6);
        // The server resolves that code back to Keys' serial.
        assertEquals(KEYS, post("/S/Sgb", "scode=" + code).get("sn").getAsString());
    }

    @Test
    public void aboutShowsNameBindTimeSerialAndContact() throws Exception {
        start("CityTag");
        popup(map, 0, R.id.rl_about);
        Dialog about = latest();
        // tv_sn shows the tag's name; the serial is in tv_binding_sn.
        assertEquals("Keys", text(about, R.id.tv_sn));
        assertEquals(map.getString(R.string.binding_time) + " 2024-05-01 10:00", text(about, R.id.tv_binding_time));
        assertEquals(map.getString(R.string.xuliehao) + " " + KEYS, text(about, R.id.tv_binding_sn));
        assertEquals(map.getString(R.string.phone) + ": 555-0100", text(about, R.id.tv_con));
    }

    @Test
    public void hideStoresIsHideAndMovesFocusToTheFirstTag() throws Exception {
        start("CityTag");
        DeviceMenuDialog menu = popup(map, 0, R.id.rl_hide);

        // Hiding sets isHide to 2, drops Keys from the menu, and moves focus and the saved serial
        // to Bag, the first tag left.
        assertEquals(2, stored(KEYS).getIsHide());
        assertEquals(1, menu.adapter.getItemCount());
        assertEquals(BAG, menu.devices.get(0).getDevSn());
        assertTrue(menu.devices.get(0).isFocus());
        assertEquals(BAG, SharedPreferenceUtils.getValue(app, "SN", ""));
    }

    @Test
    public void unbindANearbyTagOverBluetoothThenOnTheServer() throws Exception {
        TagStandIn tag = startWithKeysNearby("CityTag");
        DeviceMenuDialog menu = popup(map, 0, R.id.rl_ble);
        // The confirm button of the unbind dialog. Without it, nothing is sent for a tag that is
        // not a myTag.
        latest().findViewById(R.id.btn_retry).performClick();
        idleUntil("Keys deleted", () -> stored(KEYS) == null);

        // The Bluetooth step is checked by the bytes last written on the first GATT connection
        // opened to the tag.
        assertArrayEquals(new byte[]{0x43}, shadowOf(shadowOf(tag.device).getBluetoothGatts().get(0)).getLatestWrittenBytes());
        assertFalse(serverHolds(keys));
        assertEquals(1, menu.adapter.getItemCount());
        assertEquals(BAG, menu.devices.get(0).getDevSn());
    }

    @Test
    public void unbindAMyTagGoesStraightToTheServer() throws Exception {
        startWithKeysNearby("myTag");
        popup(map, 0, R.id.rl_ble);
        idleUntil("Keys deleted", () -> stored(KEYS) == null);

        // For a myTag, no GATT connection to the tag is opened at all.
        assertTrue(shadowOf(tagDevice()).getBluetoothGatts().isEmpty());
        assertFalse(serverHolds(keys));
    }

    private android.bluetooth.BluetoothDevice tagDevice() {
        return android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:00:00:00:00:01");
    }

    @Test
    public void unbindOfATagThatLeftMeanwhileToastsNoDevice() throws Exception {
        startWithKeysNearby("CityTag");
        // Opens the popup first, then turns Bluetooth off, so the tag is no longer reachable by
        // the time unbind is tapped.
        openMenu(map).recyclerView.getChildAt(0).findViewById(R.id.ll_load).performClick();
        idle();
        Dialog popup = latest();
        TagStandIn.setBluetooth(app, false);
        idle();
        popup.findViewById(R.id.rl_ble).performClick();
        idle();

        assertTrue(ShadowToast.showedToast(map.getString(R.string.no_device)));
        // The server still holds the binding, so nothing was removed.
        assertTrue(serverHolds(stored(KEYS)));
    }

    @Test
    public void findBySoundFollowsTheSignalRingsAndDisconnectsOnClose() throws Exception {
        TagStandIn tag = startWithKeysNearby("CityTag");
        map.findViewById(R.id.btnVoice).performClick();
        idle();
        Dialog dialog = latest();
        assertEquals("Keys", text(dialog, R.id.tv_name));
        // -60 dBm is 1.12 m by the path-loss model: 270 - 1.12 * 27
        idleUntil("the ring from the scan", () -> RssiPageDialog.INSTANCE.getCircle().progress == 239f);

        // A tap on iv_voice makes the tag ring once and shows the dev_voice toast.
        dialog.findViewById(R.id.iv_voice).performClick();
        idleUntil("the ring", () -> tag.rings == 1);
        assertTrue(ShadowToast.showedToast(map.getString(R.string.dev_voice)));
        BleGattManager ble = BleGattManager.getInstance(app);
        // With the scan stopped, the next readings come only from the GATT connection's RSSI.
        ble.stopLeScanDevice();
        // -70 dBm is 3.55 m: 270 - 3.55 * 27
        shadowOf(ble.gatt).setRssi(-70);
        idleUntil("the ring from the connection", () -> RssiPageDialog.INSTANCE.getCircle().progress == 174f);

        dialog.findViewById(R.id.img_cancel).performClick();
        idle();
        // Closing disconnects, clears every RSSI listener and leaves the map as the only scan
        // listener.
        assertFalse(ble.isConnected());
        assertTrue(ble.rssiListeners.isEmpty());
        assertEquals(List.of(map), ble.scanListeners);
    }

    @Test
    public void findBySoundOfATagReportedLostEmptiesTheRingAndToastsNoNearby() throws Exception {
        startWithKeysNearby("CityTag");
        map.findViewById(R.id.btnVoice).performClick();
        idle();
        DeviceListBean lost = new DeviceListBean();
        // A lost notice carries only the serial; the ring goes to 0 and a ring request toasts
        // nonearby.
        lost.setDevSn(KEYS);
        DeviceManager.getInstance().notifyLost(lost);
        assertEquals(0f, RssiPageDialog.INSTANCE.getCircle().progress, 0f);
        latest().findViewById(R.id.iv_voice).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(map.getString(R.string.nonearby)));
    }

    @Test
    public void findBySoundWithNoTagFocusedAsksToChooseOne() throws Exception {
        start("CityTag");
        // Keys is the only focused tag, so clearing its focus leaves no tag focused.
        DeviceManager.getInstance().getDevices().get(0).setFocus(false);
        map.findViewById(R.id.btnVoice).performClick();
        idle();
        assertTrue(ShadowToast.showedToast(map.getString(R.string.please_choose)));
    }

    @Test
    public void aLostNoticeForAListedTagShowsItNoLongerNearby() throws Exception {
        startWithKeysNearby("CityTag");
        DeviceMenuDialog menu = openMenu(map);
        DeviceListBean lost = new DeviceListBean();
        lost.setDevSn(KEYS);
        // The notice is passed straight to the menu's listener, without going through
        // DeviceManager.
        menu.bleListener.onChange(lost);
        assertEquals(2, menu.devices.get(0).isAround());
    }

    @Test
    public void aLoadingClosedByBackIsNotReusedOnTheNextScreen() throws Exception {
        start("CityTag");
        map.findViewById(R.id.btnRefresh).performClick();
        // Back closes the loading dialog opened by refresh. A later showLoading on another screen
        // must build a dialog for that screen, not reuse this one.
        DialogUtils.loadingDialog.onBackPressed();
        map.findViewById(R.id.btnAdd).performClick();
        Activity add = Robolectric.buildActivity(ScanActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        DialogUtils.showLoading(add, "");
        assertSame(add, DialogUtils.loadingDialog.context);
        assertTrue(DialogUtils.loadingDialog.isShowing());
    }

    @Test
    public void findBySoundKeepsTheRingOfANearbyTagOnAReadingOfZero() throws Exception {
        TagStandIn tag = startWithKeysNearby("CityTag");
        map.findViewById(R.id.btnVoice).performClick();
        idleUntil("the ring from the scan", () -> RssiPageDialog.INSTANCE.getCircle().progress == 239f);
        // A reading of 0 does not empty the ring as a lost notice does. The wait ends on the first
        // change from 239, and the ring settles at 10.
        tag.rssi = 0;
        idleUntil("a reading of 0", () -> RssiPageDialog.INSTANCE.getCircle().progress != 239f);
        idle();
        assertEquals(10f, RssiPageDialog.INSTANCE.getCircle().progress, 0f);
    }
}
