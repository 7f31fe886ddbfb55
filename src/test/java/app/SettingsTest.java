/*
 * Drives the settings flows on top of AppTestBase: a test starts the map screen, taps a button or
 * row, reads the next started intent from Robolectric's shadow and builds that activity from it.
 * The custom runner adds an interceptor for System.exit and has Robolectric instrument
 * BaseApplication's anonymous class and LangActivity, so calls inside them can be caught. Before
 * each test the exit property is cleared and CrashHandler's saved handler is replaced, so
 * assertions on citytag.exit and on passed-on exceptions see only that test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cc.mytag.cityp.R;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.activity.HideActivity;
import com.norvelio.citytag.activity.LangActivity;
import com.norvelio.citytag.activity.MapActivity;
import com.norvelio.citytag.activity.SettingsActivity;
import com.norvelio.citytag.db.DeviceListBean;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.Function;

import app.util2.CrashHandler;
import app.util2.DbHelper;
import bluetooth.connect.BleGattManager;
import listener.BleCallback;
import manager.DeviceManager;
import tag.TagStandIn;

/**
 * Settings, language, hidden tags, crash log and leaving the app, from the map screen's btnSetting.
 * The app's two System.exit calls (leaving the app, the language restart) are intercepted by
 * Robolectric's own bytecode interception and recorded in the property citytag.exit, so the JVM lives on.
 */
@RunWith(SettingsTest.ExitRunner.class)
public class SettingsTest extends AppTestBase {

    /**
     * Robolectric rewrites calls only in classes it instruments; this runner widens that set and
     * registers ExitInterceptor next to Robolectric's own interceptors.
     */
    public static class ExitRunner extends RobolectricTestRunner {
        public ExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // The list from super is copied so that Robolectric's interceptors stay in place and
            // ExitInterceptor is appended after them.
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.add(new ExitInterceptor());
            return all;
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // These two classes are added to the instrumented set so that System.exit calls made
            // inside them reach the interceptor; the leave test and the language tests rely on
            // this.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .addInstrumentedClass("com.norvelio.citytag.base.BaseApplication$1")
                    .addInstrumentedClass(LangActivity.class.getName()).build();
        }
    }

    /**
     * Robolectric can ask an interceptor for a Function (handle) or for a MethodHandle
     * (getMethodHandle); both paths end in the static exit below.
     */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            super(new MethodRef(System.class, "exit"));
        }

        /**
         * Records the status as text, so exit(0) leaves citytag.exit set to "0", which the tests
         * compare against.
         */
        public static void exit(int status) {
            System.setProperty("citytag.exit", String.valueOf(status));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return (theClass, value, params) -> {
                // params[0] is the boxed int status; the Function returns null because System.exit
                // returns nothing.
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // Looks up exit by the requested MethodType: for (int)void it finds the method above,
            // and any other type throws NoSuchMethodException.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }
    }

    /** What reached the handler the app's CrashHandler saved: on a device the system's, which ends the process. */
    private final List<Throwable> passedOn = new ArrayList<>();

    @Before
    public void clearExit() {
        // This runs after AppTestBase's @Before, since JUnit runs superclass @Before methods
        // first, so a status left by an earlier test cannot satisfy an assertion.
        System.clearProperty("citytag.exit");
        // Exceptions that CrashHandler forwards after handling are collected in passedOn instead
        // of going on to the handler it saved.
        CrashHandler.getInstance().defaultHandler = (thread, ex) -> passedOn.add(ex);
    }

    /** The map screen's btnSetting, as the user taps it. */
    private ActivityController<SettingsActivity> openSettings() throws Exception {
        MapActivity map = startApp(true);
        map.findViewById(R.id.btnSetting).performClick();
        // The click only queues an intent in the map's shadow; open builds SettingsActivity from
        // that intent.
        return open(map, SettingsActivity.class);
    }

    /** Starts the activity that from asked for, with its intent. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) throws Exception {
        // This consumes one started intent; if nothing was started, next is null and the
        // getComponent call fails with a NullPointerException.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible; idle then lets the
        // work it posted run.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        idle();
        return controller;
    }

    /** A row of activity_set: 1 privacy, 2 about, 3 language, 4 hidden. */
    private static void tapRow(SettingsActivity settings, int row) {
        ((ViewGroup) settings.getBinding().getRoot()).getChildAt(row).performClick();
    }

    private static void tapListRow(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.reclyview);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row visible after setup.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void confirm() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // btn_retry is the confirming button of the dialogs these tests open; confirm fails if the
        // latest dialog is not showing.
        dialog.findViewById(R.id.btn_retry).performClick();
        idle();
    }

    @Test
    public void settingsShowsTheVersionAndOpensEachPage() throws Exception {
        SettingsActivity settings = openSettings().get();
        // The version text is "v" plus the version name; the crash log test below finds the same
        // version.
        assertEquals("v1.0.0", settings.getBinding().versionText.getText().toString());

        tapRow(settings, 1);
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        // Row 1 opens a web page through an ACTION_VIEW intent with an http URI, not a screen of
        // the app.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http", privacy.getData().getScheme());

        tapRow(settings, 2);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.findViewById(R.id.btn_retry).performClick();
        // Tapping btn_retry on the about dialog closes it.
        assertFalse(about.isShowing());

        tapRow(settings, 3);
        // Each tap's intent is read right away, so every assertion checks the intent from the tap
        // just before it.
        assertEquals(LangActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, 4);
        assertEquals(HideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ((ViewGroup) ((ViewGroup) settings.getBinding().getRoot()).getChildAt(0)).getChildAt(0).performClick();
        // The first view in the root's first child acts as back: tapping it finishes settings.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aChosenLanguageIsStoredAndTheRestartedMapShowsIt() throws Exception {
        SettingsActivity settings = openSettings().get();
        tapRow(settings, 3);
        LangActivity lang = open(settings, LangActivity.class).get();
        RecyclerView list = lang.findViewById(R.id.reclyview);
        // The list has one row per entry of lang_array.
        assertEquals(lang.getResources().getStringArray(R.array.lang_array).length, list.getAdapter().getItemCount());
        // Before any choice is made, row 0 shows the selection mark and row 2 does not.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_select).getVisibility());

        tapListRow(lang, 2);
        assertNull("nothing before the user confirms", System.getProperty("citytag.exit"));
        // Confirming row 2 stores "zh", calls System.exit(0) and starts MapActivity with
        // CLEAR_TASK; the interceptor keeps the JVM alive, so the test can go on.
        confirm();
        assertEquals("zh", SharedPreferenceUtils.getValue(app, SharedPreferenceUtils.LANG, ""));
        assertEquals("0", System.getProperty("citytag.exit"));
        Intent restart = shadowOf(lang).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // the new process starts with the system's locale; the map screen then shows the stored one
        RuntimeEnvironment.setQualifiers("en-rUS");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, restart).setup().get();
        // getLocales().get(0) is the configuration's primary locale, the one resources resolve
        // against.
        assertEquals("zh", map.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /**
     * Returns the index of the first row whose iv_select is visible, or -1 if none; every row
     * needs a view holder, so the whole list must be laid out.
     */
    private static int selectedRow(LangActivity lang) {
        RecyclerView list = lang.findViewById(R.id.reclyview);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_select).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theSavedLanguageIsSelectedAndAnUnknownOneSelectsTheFirstRow() throws Exception {
        startApp(true);
        // Each LangActivity is built fresh after the value is stored, so it sets up with that
        // value.
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.LANG, "ja");
        assertEquals(5, selectedRow(Robolectric.buildActivity(LangActivity.class).setup().get()));
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.LANG, "xx");
        // A stored "ja" selects row 5, while an unknown code such as "xx" falls back to row 0.
        assertEquals(0, selectedRow(Robolectric.buildActivity(LangActivity.class).setup().get()));
    }

    @Test
    public void theFirstRowStoresAutoAndTheRestartedMapFollowsTheSystem() throws Exception {
        startApp(true);
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.LANG, "zh");
        LangActivity lang = Robolectric.buildActivity(LangActivity.class).setup().get();
        tapListRow(lang, 0);
        confirm();
        // Row 0 stores the word "auto", not a language code.
        assertEquals("auto", SharedPreferenceUtils.getValue(app, SharedPreferenceUtils.LANG, ""));
        RuntimeEnvironment.setQualifiers("fr-rFR");
        MapActivity map = Robolectric.buildActivity(MapActivity.class, shadowOf(lang).getNextStartedActivity()).setup().get();
        // With "auto" stored, the map takes the qualifiers' locale: fr-FR gives "fr", even though
        // "zh" was stored before.
        assertEquals("fr", map.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void autoAfterAnotherLanguageFollowsTheSystemAgain() throws Exception {
        RuntimeEnvironment.setQualifiers("fr-rFR");
        startApp(true);
        LangActivity lang = null;
        for (int row : new int[] {2, 0}) { // zh, then the follow-system row, in a process that lives on
            lang = Robolectric.buildActivity(LangActivity.class).setup().get();
            tapListRow(lang, row);
            confirm();
        }
        // After "zh" and then "auto" in one process, the activity's configuration must be back on
        // the system's "fr".
        assertEquals("fr", lang.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Locale.getDefault is process-wide, so the choice of zh must have been undone there as
        // well as in the activity's resources.
        assertEquals("fr", Locale.getDefault().getLanguage());
    }

    @Test
    public void anUnhiddenTagLeavesTheListAndShowsOnTheMapAgain() throws Exception {
        DeviceListBean hidden = storeTag("CT0000000001", "Keys", "AA:BB:CC:DD:EE:01", -1, false);
        // An isHide of 2 marks the tag hidden; once unhidden it ends with 1, as the last assertion
        // checks.
        hidden.setIsHide(2);
        // storeTag saved the bean before it was hidden, so the change has to be written back.
        DbHelper.updateDeviceSn(hidden);
        storeTag("CT0000000002", "Bag", "AA:BB:CC:DD:EE:02", -1, false);
        ActivityController<SettingsActivity> settings = openSettings();
        // Only Bag loads, because the hidden tag is left out of the map's devices.
        assertEquals(1, DeviceManager.getInstance().getDevices().size());

        tapRow(settings.get(), 4);
        HideActivity hide = open(settings.get(), HideActivity.class).get();
        // The hide list holds just the hidden tag, Keys.
        assertEquals(1, hide.adapterDevList.getItemCount());
        assertEquals("Keys", ((TextView) ((RecyclerView) hide.findViewById(R.id.reclyview))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_tag_name)).getText().toString());
        tapListRow(hide, 0);
        confirm();
        // Once the unhide is confirmed, the tag leaves the hide list at once.
        assertEquals(0, hide.adapterDevList.getItemCount());

        // back to the map: it loads the tags again on resume
        launcher.pause().resume();
        // Pausing and resuming the launcher stands in for the map coming back to the front; idle
        // lets its reload finish.
        idle();
        List<DeviceListBean> shown = DeviceManager.getInstance().getDevices();
        assertEquals(2, shown.size());
        // Both tags now load, and Keys has isHide 1.
        assertTrue(shown.stream().anyMatch(bean -> bean.getDevSn().equals("CT0000000001") && bean.getIsHide() == 1));
    }

    @Test
    public void anUncaughtExceptionIsLoggedWithTheDeviceAndPostedToTheServer() throws Exception {
        startApp(true);
        // Mounted storage lets CrashHandler write its log file into logDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Thrown on a thread of its own so it reaches the default uncaught-exception handler; join
        // waits until that handler has run.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();

        File[] logs = new File(CrashHandler.getInstance().logDir).listFiles();
        // One crash gives exactly one log file.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // The log holds the version name and code, the device model and the exception's message.
        assertTrue(log, log.contains("App Version: 1.0.0_1") && log.contains("Model: ") && log.contains("boom"));
        idleUntil("/O/Err", () -> !server.errors().isEmpty());
        // errmsg holds the exception's toString, its class name and message.
        assertEquals("java.lang.IllegalStateException: boom", server.errors().get(0).get("errmsg"));
        // After logging and posting, the exception still goes on to the saved handler, here the
        // list that clearExit set.
        assertEquals("boom", passedOn.get(0).getMessage());
    }

    @Test
    public void withoutStorageTheCrashIsStillPosted() throws Exception {
        startApp(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // The handler is called directly on the test thread instead of through a crashing thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // With storage unmounted no log directory is made, yet the error is still posted.
        assertFalse(new File(CrashHandler.getInstance().logDir).exists());
        idleUntil("/O/Err", () -> !server.errors().isEmpty());
    }

    @Test
    public void leavingTheAppDropsTheTagAndEndsTheProcess() throws Exception {
        ActivityController<SettingsActivity> settings = openSettings();
        TagStandIn tag = tagInRange("CityTag", "AA:BB:CC:DD:EE:01", "CT0000000001");
        // The connection is made straight through the GATT manager, so the test needs no screen
        // flow to reach a connected tag.
        BleGattManager ble = BleGattManager.getInstance(app);
        // The callbacks are empty; the test checks the link through ble.gatt instead.
        ble.connectDevice(tag.device.getAddress(), new BleCallback() {
            public void onConnectResult(BluetoothDevice device, Boolean success) { }
            public void onDisconnectResult(BluetoothDevice device, Boolean success) { }
        });
        idle();
        // The connection object is read once so the same GATT is checked after each stop.
        BluetoothGatt gatt = ble.gatt;
        assertTrue(shadowOf(gatt).isConnected());

        // the map goes behind settings: one activity is still started
        launcher.pause().stop();
        // With settings still started, stopping the map must neither end the process nor drop the
        // link.
        assertNull(System.getProperty("citytag.exit"));
        assertTrue(shadowOf(gatt).isConnected());
        // the last one stops
        settings.pause().stop();
        // Stopping the last started activity closes the GATT link and calls System.exit(0), which
        // the interceptor records.
        assertFalse(shadowOf(gatt).isConnected());
        assertEquals("0", System.getProperty("citytag.exit"));
    }
}
