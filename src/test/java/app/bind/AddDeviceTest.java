/*
 * Drives the add-tag screen from start to finish under Robolectric. openAdd stores one earlier tag
 * with a contact, starts the app, taps the map's add button and builds ScanActivity from the
 * intent the map started. Each test then walks the screen's fragments (scan list, auth code, tag
 * details, bind, find) by taking the one visible LazyLoadFragment from shown() and clicking its
 * views, calling idle() after each step so posted work runs. The helpers build on each other:
 * pickAlone calls openAdd, toTagDetails calls pickAlone, and chooseType needs EnterInfoFragment in
 * front. Results are checked in the LitePal rows, shared preferences, toasts, DeviceManager's list
 * and the server's answers to post.
 */
package app.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.AppTestBase;
import app.util2.DbHelper;
import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.google.gson.JsonObject;
import com.norvelio.citytag.activity.ScanActivity;
import com.norvelio.citytag.db.DeviceListBean;

import org.junit.Test;
import org.litepal.LitePalDb;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import cc.mytag.cityp.R;
import manager.DeviceManager;
import model.ScanDevice;
import tag.TagStandIn;

/** The add-device flow, from the map screen's add button, against the server and tag stand-ins. */
public class AddDeviceTest extends AppTestBase {
    /**
     * Phone saved on the earlier tag. The details screen is expected to pre-fill it, and a bound
     * tag keeps it unless the test types another.
     */
    private static final String CONTACT = "555-0100";
    /**
     * Kept so tests can take the add screen through pause, stop and destroy while a request or
     * Bluetooth step is still pending.
     */
    private ActivityController<ScanActivity> scan;
    private ScanActivity activity;
    private Activity map;

    /** The app started with one tag stored (its contact is the map's last), then the add button. */
    private void openAdd() throws Exception {
        // This serial and address come back in the scan test, where an advert from a tag already
        // stored must stay out of the list.
        DeviceListBean old = storeTag("OLD000000001", "Keys", "C0:00:00:00:00:09", 7, false);
        old.setPhone(CONTACT);
        // Writes the phone change back to the store before the app starts, so the app reads it as
        // the last contact.
        DbHelper.updateDeviceSn(old);
        // Bluetooth is on before the app starts, so the add screen comes up on its scan list.
        TagStandIn.setBluetooth(app, true);
        map = startApp(true);
        map.findViewById(R.id.btnAdd).performClick();
        // Takes the intent the add button started; it checks the target and is then reused to
        // build the screen, so any extras carry over.
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        scan = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        activity = scan.get();
        idle();
    }

    /**
     * The screen swaps fragments by hiding and showing them, so exactly one unhidden
     * LazyLoadFragment is expected. Returns null when none is shown, and click and type then throw
     * NullPointerException.
     */
    private LazyLoadFragment shown() {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof LazyLoadFragment && !f.isHidden()) {
                return (LazyLoadFragment) f;
            }
        }
        return null;
    }

    /**
     * Idles after the click, so toasts, fragment changes and queued answers are in place before
     * the next assertion.
     */
    private void click(int id) throws InterruptedException {
        shown().findView(id).performClick();
        idle();
    }

    /**
     * Sets the text without idling; the click that follows does the idling.
     */
    private void type(int id, String text) {
        ((EditText) shown().findView(id)).setText(text);
    }

    /**
     * Only the newest toast is read, so a toast shown earlier does not satisfy a later check.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lays the list out and taps its row. */
    private static void tapRow(RecyclerView list, int row) throws InterruptedException {
        // A RecyclerView in Robolectric has no children until it is measured and laid out. An
        // exact 1000 by 5000 size binds enough rows for findViewHolderForAdapterPosition to return
        // a holder; a row that did not fit would give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    /** Opens the add screen, puts the tag in range alone until its first advert is listed, and taps its row. */
    private TagStandIn pickAlone(String name, String address, String serial) throws Exception {
        openAdd();
        TagStandIn tag = TagStandIn.inRange(name, address, serial, -50);
        // One second of looper time lets the first advert reach the list before row 0 is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tapRow(shown().findView(R.id.reclyview), 0);
        return tag;
    }

    /** Picks the tag from the scan list, passes the auth code for a myTag, and chooses type "Dog". */
    private TagStandIn toTagDetails(String name, String address, String serial) throws Exception {
        TagStandIn tag = pickAlone(name, address, serial);
        // Only a tag advertising as myTag passes through the auth code screen. 1234567892 is the
        // code with a valid check digit, as worked out in authCodeWithItsCheckDigitGoesOn.
        if (name.equals("myTag")) {
            type(R.id.et_auth_code, "1234567892");
            click(R.id.tv_continue);
        }
        assertTrue(shown() instanceof EnterInfoFragment);
        // Row 2 of the type list is Dog: type 3 in group Pet, as the tag-details test asserts.
        chooseType(2);
        return tag;
    }

    /** Opens the type list from tv_type (/O/Gicon), past the app's click filter on wall-clock time, and taps the row. */
    private RecyclerView chooseType(int row) throws Exception {
        EnterInfoFragment info = (EnterInfoFragment) shown();
        // The dialog object from before the tap. Waiting until tagDialog is a different object
        // means the list has loaded and a new dialog was built.
        Dialog before = info.tagDialog;
        // Looper idling moves Android's clock but not wall-clock time, so only a real sleep keeps
        // this tap from being dropped by the click filter as too soon after the last one.
        Thread.sleep(300);
        info.findView(R.id.tv_type).performClick();
        idleUntil("the type list", () -> info.tagDialog != before);
        RecyclerView list = info.tagDialog.findViewById(R.id.reclyview);
        tapRow(list, row);
        return list;
    }

    /**
     * Scans every stored row. null means the serial is not stored, which the tests use both to
     * wait for a tag and to check that none was saved.
     */
    private DeviceListBean storedTag(String sn) {
        for (DeviceListBean bean : LitePalDb.findAll(DeviceListBean.class)) {
            if (sn.equals(bean.getDevSn())) {
                return bean;
            }
        }
        return null;
    }

    /** The add screen closes (after its toast) and the map, back in front, lists the new tag. */
    private void assertClosedAndOnMap(String sn) throws Exception {
        // The add screen finishes by itself after a successful bind. The toast is checked only
        // after that, so the success toast is the newest one.
        idleUntil("the screen to close", () -> activity.isFinishing());
        assertEquals(activity.getString(R.string.bin_success), toast());
        // The add screen is destroyed and the map goes through pause and resume, as it would on
        // coming back to the front, before its list is read.
        scan.pause().stop().destroy();
        launcher.pause().resume();
        idle();
        boolean listed = false;
        for (DeviceListBean bean : DeviceManager.getInstance().getDevices()) {
            // The |= keeps listed true once any device matches, whatever order the list is in.
            listed |= sn.equals(bean.getDevSn());
        }
        assertTrue("the map lists " + sn, listed);
    }

    @Test
    public void picksANearbyTagNotYetStoredStrongestFirst() throws Exception {
        openAdd();
        assertTrue(shown() instanceof ScanFragment);
        // all in range at once: the list takes one advert a second, so each tag gets in on its own timing
        TagStandIn.inRange("CityTag", "C0:00:00:00:00:09", "OLD000000001", -30); // stored already: left out
        TagStandIn.inRange("CityTag", "C0:00:00:00:00:01", "CT0123456789", -70);
        TagStandIn.inRange("myTag", "C0:00:00:00:00:02", "MT0123456789", -40);
        TagStandIn.inRange("CityFinder", "C0:00:00:00:00:03", "CF0123456789", -60);
        TagStandIn.inRange("CityPager", "C0:00:00:00:00:04", "CP0123456789", -80);
        // Five seconds at one advert a second gives every tag time to be listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RecyclerView list = shown().findView(R.id.reclyview);
        // The list is expected to sort by signal strength: -40, then -60, then -70. The stored tag
        // at -30 is excluded.
        List<String> rows = ((ScanFragment) shown()).devices.stream().limit(3).map(ScanDevice::getAddress).collect(Collectors.toList());
        assertEquals(List.of("C0:00:00:00:00:02", "C0:00:00:00:00:03", "C0:00:00:00:00:01"), rows);
        // Only three rows: the stored tag is absent, and so is CityPager at -80.
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 0);
        assertTrue(shown() instanceof AuthCodeFragment);
        assertEquals("C0:00:00:00:00:02", activity.mDeviceAddrss);
        assertEquals("MT0123456789", activity.mDeviceSn);
        assertEquals("myTag", activity.mDeviceName);

        // Goes back to fragment 0, the scan list, so the same list can be tapped again without
        // rescanning.
        activity.show(0);
        tapRow(list, 1); // CityFinder, -60: no serial in its advert
        assertTrue(shown() instanceof EnterInfoFragment);
        assertEquals("C0:00:00:00:00:03", activity.mDeviceAddrss);
        // With no serial in the advert, the screen keeps an empty serial and skips the auth code
        // screen.
        assertEquals("", activity.mDeviceSn);
    }

    @Test
    public void authCodeWithItsCheckDigitGoesOn() throws Exception {
        pickAlone("myTag", "C0:00:00:00:00:02", "MT0123456789");
        // The last digit, 0, does not match the check digit, so the screen shows its tip and stays
        // on the auth code screen.
        type(R.id.et_auth_code, "1234567890");
        click(R.id.tv_continue);
        assertEquals(activity.getString(R.string.please_auth_code_tips), toast());
        assertTrue(shown() instanceof AuthCodeFragment);
        // SHA-1("123456789") = f7c3...3441: its second-to-last byte 0x34 = 52 gives the digit 2
        type(R.id.et_auth_code, "1234567892");
        click(R.id.tv_continue);
        assertTrue(shown() instanceof EnterInfoFragment);
        assertEquals("1234567892", activity.mAuthCode);
    }

    @Test
    public void tagDetailsOfferTheGroupedTypesAndCustomOnes() throws Exception {
        pickAlone("CityTag", "C0:00:00:00:00:01", "CT0123456789");
        EnterInfoFragment info = (EnterInfoFragment) shown();
        // The contact field is pre-filled from the earlier tag's phone.
        assertEquals(CONTACT, ((EditText) info.findView(R.id.et_phoneoremail)).getText().toString());
        // Continuing before a type is chosen is refused with a toast.
        click(R.id.tv_continue);
        assertEquals(activity.getString(R.string.please_device_use), toast());

        RecyclerView list = chooseType(2);
        // Nine grouped types plus three custom rows at the end.
        assertEquals(9 + 3, list.getAdapter().getItemCount());
        assertEquals(3, activity.mTagType);
        assertEquals("Dog", activity.mTagName);
        assertEquals("Pet", activity.mGroupName);
        // The chosen name is shown followed by two spaces and ">".
        assertEquals("Dog  >", ((TextView) info.findView(R.id.tv_type)).getText().toString());

        chooseType(9 + 1); // the second custom type, named through the custom dialog
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.tv_name)).setText("Umbrella");
        custom.findViewById(R.id.btn_retry).performClick();
        idle();
        // Row 9 + 1, the second custom row, gives type -2 and the name typed into the dialog.
        assertEquals(-2, activity.mTagType);
        assertEquals("Umbrella", activity.mTagName);
        assertEquals("Item", activity.mGroupName); // the group the custom rows follow in the list

        // An empty contact is refused; the next try, with a new contact, reaches the bind screen.
        type(R.id.et_phoneoremail, "");
        click(R.id.tv_continue);
        assertEquals(activity.getString(R.string.enter_contact), toast());
        type(R.id.et_phoneoremail, "555-0199");
        click(R.id.tv_continue);
        assertTrue(shown() instanceof BindFragment);
        assertEquals("555-0199", activity.mUserInfo);
    }

    @Test
    public void aTypeListAnsweredAfterTheScreenIsLeftCrashesNothing() throws Exception {
        pickAlone("CityTag", "C0:00:00:00:00:01", "CT0123456789");
        EnterInfoFragment info = (EnterInfoFragment) shown();
        List<Throwable> crashes = new ArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // A crash in work run from the main looper would go to this handler, so the test collects
        // it instead of having it thrown elsewhere.
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e)); // where a network answer's crash goes
        try {
            Thread.sleep(300);
            info.findView(R.id.tv_type).performClick();
            // The screen is destroyed after the tap but before the type list arrives, so the
            // answer comes to a fragment that is gone.
            scan.pause().stop().destroy();
            idleUntil("the type list", () -> info.tagTypes != null);
        } finally {
            // The earlier handler is restored even if the wait times out, so later tests are
            // unaffected.
            main.setUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void bindsAMyTagOnTheServer() throws Exception {
        toTagDetails("myTag", "C0:00:00:00:00:02", "MT0123456789");
        click(R.id.tv_continue);
        // For a myTag, a confirmation screen shows the auth code and contact before the server
        // bind.
        assertTrue(shown() instanceof AuthCodeInfoFragment);
        assertEquals("1234567892", ((TextView) shown().findView(R.id.tv_auth_code)).getText().toString());
        assertEquals(CONTACT, ((TextView) shown().findView(R.id.tv_user_info)).getText().toString());
        click(R.id.tv_continue);
        assertClosedAndOnMap("MT0123456789");

        DeviceListBean tag = storedTag("MT0123456789");
        assertEquals("C0:00:00:00:00:02", tag.getDevAddress());
        assertEquals("1234567892", tag.getAuthCode());
        assertEquals(3, tag.getType());
        assertEquals("Dog", tag.getTagName());
        assertEquals(CONTACT, tag.getPhone());
        // The app also records the new tag's serial and unique value in shared preferences.
        assertEquals("MT0123456789", SharedPreferenceUtils.getValue(app, "SN", ""));
        assertEquals(tag.getUnque(), SharedPreferenceUtils.getValue(app, "UNIQUE", ""));
        // The server, asked by auth code, returns the same serial, unique value and type.
        JsonObject onServer = post("/U/Gu", "ukey=1234567892");
        assertEquals("MT0123456789", onServer.get("sn").getAsString());
        assertEquals(tag.getUnque(), onServer.get("unique").getAsString());
        assertEquals("3", onServer.get("tagtype").getAsString());
    }

    @Test
    public void aMyTagBoundWhileTheScreenIsLeftIsStillStored() throws Exception {
        toTagDetails("myTag", "C0:00:00:00:00:02", "MT0123456789");
        click(R.id.tv_continue);
        // Clicked without idling, so the bind is still pending when the screen is destroyed on the
        // next line.
        shown().findView(R.id.tv_continue).performClick();
        scan.pause().stop().destroy();
        idleUntil("the bound tag stored", () -> storedTag("MT0123456789") != null);
    }

    @Test
    public void bindsAnOlderTagOverBluetooth() throws Exception {
        toTagDetails("CityTag", "C0:00:00:00:00:01", "CT0123456789");
        // For a tag without an auth code, continue leads to BindFragment, and its continue runs
        // the Bluetooth bind.
        click(R.id.tv_continue);
        BindFragment bind = (BindFragment) shown();
        click(R.id.tv_continue);
        assertClosedAndOnMap("CT0123456789");
        // Each of the first four progress rows must end in state 3 after a successful bind.
        for (int row = 0; row < 4; row++) {
            assertEquals(3, bind.traces.get(row).getState());
        }
        DeviceListBean tag = storedTag("CT0123456789");
        assertEquals("C0:00:00:00:00:01", tag.getDevAddress());
        assertEquals(3, tag.getType());
        assertEquals(CONTACT, tag.getPhone());
        // The unique value made for a Bluetooth bind is 32 characters long and is accepted by the
        // server with the serial.
        assertEquals(32, tag.getUnque().length());
        JsonObject onServer = post("/S/Sg", "sn=CT0123456789&unique=" + tag.getUnque());
        assertEquals("true", onServer.get("success").getAsString());
    }

    @Test
    public void aTagThatRefusesTheBindMarksItsRowAndOffersRetry() throws Exception {
        TagStandIn tag = toTagDetails("CityTag", "C0:00:00:00:00:01", "CT0123456789");
        // With bindStatus 1 the tag refuses the bind. The test waits for row 3 to reach state 4,
        // with the screen open and nothing stored.
        tag.bindStatus = 1;
        click(R.id.tv_continue);
        BindFragment bind = (BindFragment) shown();
        click(R.id.tv_continue);
        idleUntil("the bind step to fail", () -> bind.traces.get(3).getState() == 4);
        assertEquals(View.VISIBLE, bind.btnLayout.getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(null, storedTag("CT0123456789"));

        tag.bindStatus = 0;
        // After bindStatus goes back to 0, sureText retries. The progress dialog shows again and
        // the bind completes.
        bind.sureText.performClick(); // retry: the steps run again in view
        assertTrue(bind.processDialog.isShowing());
        assertClosedAndOnMap("CT0123456789");
    }

    @Test
    public void aConnectionLostWhileTheServerBindsIsMadeAgainAndTheTagStoredBound() throws Exception {
        TagStandIn tag = toTagDetails("CityTag", "C0:00:00:00:00:01", "CT0123456789");
        click(R.id.tv_continue);
        BindFragment bind = (BindFragment) shown();
        click(R.id.tv_continue);
        boolean[] dropped = {false};
        idleUntil("the tag stored", () -> {
            // The connection is dropped only once, at the first check that finds row 2 in state 3.
            // The flag stops later checks from dropping it again.
            if (!dropped[0] && bind.traces.get(2).getState() == 3) { // the server's bind is under way
                // Every GATT opened to the tag gets a disconnection, so no connection survives.
                for (BluetoothGatt gatt : shadowOf(tag.device).getBluetoothGatts()) {
                    shadowOf(gatt).notifyDisconnection(tag.device.getAddress());
                }
                dropped[0] = true;
            }
            return storedTag("CT0123456789") != null;
        });
        // The stored tag's binding is 3 even though the connection dropped during the server step.
        assertEquals("3", storedTag("CT0123456789").getBinding());
    }

    @Test
    public void addsByShareCodeAndByPassword() throws Exception {
        openAdd();
        // The server is given two tags first: one bound and shared through a code taken from
        // /S/Sg, and one found later by its uno password.
        JsonObject bound = post("/U/bind", "sn=SH0000000001&tagtype=4&tagname=Cat&btadd=C0:00:00:00:00:05");
        String code = post("/S/Sg", "sn=SH0000000001&unique=" + bound.get("unique").getAsString()).get("scode").getAsString();
        post("/U/bind", "sn=PW0000000001&tagtype=5&tagname=Car&uno=ABCDEF123456&btadd=C0:00:00:00:00:06");
        click(R.id.ll_bottom);
        assertTrue(shown() instanceof FindDeviceFragment);
        // Continuing with an empty share code is refused with a tip.
        click(R.id.tv_continue);
        assertEquals(activity.getString(R.string.enter_sharecode_tips), toast());
        type(R.id.et_find_type, code);
        click(R.id.tv_continue);
        idleUntil("the shared tag", () -> storedTag("SH0000000001") != null);
        DeviceListBean shared = storedTag("SH0000000001");
        // A tag added by share code is stored with isShare 2 and the type, group and address the
        // server holds.
        assertEquals(2, shared.getIsShare());
        assertEquals(4, shared.getType());
        assertEquals("2", shared.getGroupId());
        assertEquals("C0:00:00:00:00:05", shared.getDevAddress());
        assertNotNull(shared.getSbunique());
        assertClosedAndOnMap("SH0000000001");

        // The add screen opens a second time from the same map, which again gives the started
        // intent.
        map.findViewById(R.id.btnAdd).performClick();
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(map).getNextStartedActivity()).setup();
        activity = scan.get();
        idle();
        click(R.id.ll_bottom);
        ((android.widget.RadioButton) shown().findView(R.id.radio02)).setChecked(true);
        // A code one character longer than the stored uno is refused with a toast, and the screen
        // stays.
        type(R.id.et_find_type, "ABCDEF1234567");
        click(R.id.tv_continue);
        assertEquals(activity.getString(R.string.find_psw_toast), toast());
        type(R.id.et_find_type, "ABCDEF123456");
        click(R.id.tv_continue);
        idleUntil("the tag found by password", () -> storedTag("PW0000000001") != null);
        DeviceListBean found = storedTag("PW0000000001");
        // A tag found by password is stored with isShare 1 and group 3.
        assertEquals(1, found.getIsShare());
        assertEquals(5, found.getType());
        assertEquals("3", found.getGroupId());
        assertEquals("C0:00:00:00:00:06", found.getDevAddress());
        assertClosedAndOnMap("PW0000000001");
    }

    @Test
    public void aTagFoundByPasswordWhileTheScreenIsLeftIsStillStored() throws Exception {
        openAdd();
        post("/U/bind", "sn=PW0000000002&tagtype=5&tagname=Car&uno=ABCDEF1234&btadd=C0:00:00:00:00:07");
        click(R.id.ll_bottom);
        ((android.widget.RadioButton) shown().findView(R.id.radio02)).setChecked(true);
        type(R.id.et_find_type, "ABCDEF1234");
        // Clicked without idling, so the lookup is still pending when the screen is destroyed.
        shown().findView(R.id.tv_continue).performClick();
        scan.pause().stop().destroy();
        idleUntil("the tag found by password", () -> storedTag("PW0000000002") != null);
    }
}
