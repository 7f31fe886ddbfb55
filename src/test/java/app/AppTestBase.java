package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norvelio.citytag.activity.MapActivity;
import com.norvelio.citytag.activity.MapActivityKt;
import com.norvelio.citytag.db.DeviceListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.dialog.DeviceMenuDialog;
import app.dialog.DialogUtils;
import app.util2.ClickFilter;
import bluetooth.connect.BleGattManager;
import cc.mytag.cityp.R;
import manager.DeviceManager;
import server.StubServer;
import tag.TagStandIn;

/**
 * The screens' tests start here: the server stand-in on 127.0.0.1 (citytag.server points the app at
 * it), the manifest's BaseApplication (Robolectric builds it) and the manifest's launcher, started as
 * Android starts it. BaseApplication ends the process when the last activity stops: keep one started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected StubServer server;
    protected Application app;
    /** The launcher (MapActivity) once startApp ran. */
    protected ActivityController<? extends Activity> launcher;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        System.setProperty("citytag.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // the app's singletons outlive a test in Robolectric's class loader: start them fresh
        DeviceManager.getInstance().setInitLoad(false);
        MapActivityKt.getOnLiteners().clear();
        BleGattManager.instance = null;
        DialogUtils.loadingDialog = null;
        ClickFilter.lastClickTime = 0;
    }

    @After
    public void stopServer() {
        System.clearProperty("citytag.server");
        server.stop();
    }

    /** Starts the manifest's launcher with Bluetooth on and the permissions granted; privacy accepted or not yet. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startApp(boolean privacyAccepted) throws Exception {
        SharedPreferenceUtils.putKey(app, "ISPRIVATE", privacyAccepted ? "1" : "0");
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> cls = (Class<T>) Class.forName(main.getComponent().getClassName());
        launcher = Robolectric.buildActivity(cls, main).setup();
        idle();
        return (T) launcher.get();
    }

    /** Runs what is due on the main looper, and what background threads posted meanwhile. */
    protected static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper with its clock moving on (the tag's adverts, GATT steps, RSSI polls, delayed
     * closes) until the condition holds (network answers, Rx and LitePal callbacks too), at most 15 s.
     */
    protected static void idleUntil(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** Opens the map screen's device menu, laid out so that its rows exist. */
    protected static DeviceMenuDialog openMenu(MapActivity map) throws Exception {
        map.findViewById(R.id.btnMenu).performClick();
        idle();
        DeviceMenuDialog menu = map.getCustomDialogUtil();
        menu.recyclerView.measure(0, 0);
        menu.recyclerView.layout(0, 0, 1000, 2000);
        return menu;
    }

    /** Opens row's popup menu in the device menu and taps the action. */
    protected static DeviceMenuDialog popup(MapActivity map, int row, int action) throws Exception {
        DeviceMenuDialog menu = openMenu(map);
        menu.recyclerView.getChildAt(row).findViewById(R.id.ll_load).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
        return menu;
    }

    /** A tag in range of the phone's scans and GATT client (see TagStandIn). */
    protected static TagStandIn tagInRange(String name, String address, String serial) {
        return TagStandIn.inRange(name, address, serial, -60);
    }

    /**
     * A tag bound on the server stand-in (as /U/bind does for the add flow) and stored on the phone;
     * focused makes it the chosen tag ("SN"). Returns the stored bean.
     */
    protected DeviceListBean storeTag(String sn, String name, String address, int tagType, boolean focused) throws Exception {
        JsonObject answer = post("/U/bind", "sn=" + sn + "&tagname=" + URLEncoder.encode(name, "UTF-8") + "&tagtype=" + tagType + "&btadd=" + address);
        DeviceListBean bean = new DeviceListBean();
        bean.setDevSn(sn);
        bean.setTagName(name);
        bean.setDevAddress(address);
        bean.setType(tagType);
        bean.setUnque(answer.get("unique").getAsString());
        bean.setGroupId("1");
        bean.save();
        if (focused) {
            SharedPreferenceUtils.putKey(app, "SN", sn);
        }
        return bean;
    }

    /** A position of the tag reaching the server as a tag network would send it. */
    protected void report(String sn, double lat, double lon, long agoMs) {
        server.report(sn, lat, lon, System.currentTimeMillis() - agoMs);
    }

    /** Posts a plain form to the server stand-in, off the main looper; returns its JSON answer. */
    protected JsonObject post(String route, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return new Gson().fromJson(out.toString("UTF-8"), JsonObject.class);
    }
}
