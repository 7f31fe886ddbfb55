/*
 * Exercises LitePal storage of DeviceListBean through DbHelper, and DeviceManager's loading and
 * listener lists, under Robolectric. The lookups report back on the main looper, so await polls by
 * sleeping and idling the looper until a callback fills an AtomicReference. sns writes a loaded
 * list as one string so that a single comparison checks order, first-of-group marks and focus.
 */
package manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.norvelio.citytag.db.DeviceListBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.DbHelper;
import app.util2.ListCallback;

// The manifest's BaseApplication: DeviceManager reads the chosen tag ("SN") from its preferences.
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Before
    public void setUp() {
        // LitePal has to be initialized with the application before any save or find in a test.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    private static DeviceListBean tag(String sn, String groupId, int isHide) {
        DeviceListBean bean = new DeviceListBean();
        bean.setDevSn(sn);
        bean.setGroupId(groupId);
        bean.setIsHide(isHide);
        return bean;
    }

    /**
     * Up to 500 rounds of 10 ms, about five seconds. If nothing arrives it returns null, which
     * then fails the caller's assertions.
     */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; ref.get() == null && i < 500; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ref.get();
    }

    private static List<DeviceListBean> stored() throws InterruptedException {
        AtomicReference<List<DeviceListBean>> ref = new AtomicReference<>();
        DbHelper.findAll(DeviceListBean.class, new ListCallback() {
            @Override
            public <T> void onFinish(List<T> t) {
                // Results from findAll must be delivered on the main thread.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                ref.set(new ArrayList<>((List<DeviceListBean>) t));
            }
        });
        return await(ref);
    }

    private static ArrayList<DeviceListBean> load(boolean withHidden) throws InterruptedException {
        AtomicReference<ArrayList<DeviceListBean>> ref = new AtomicReference<>();
        DeviceManager.getInstance().loadDevices(withHidden, ref::set);
        return await(ref);
    }

    /**
     * "^" marks the first tag of its group and "*" the focused one; for example "A^ B^ D*" means A
     * and B each open a group and D is focused.
     */
    private static String sns(List<DeviceListBean> list) {
        StringBuilder s = new StringBuilder();
        for (DeviceListBean bean : list) {
            s.append(bean.getDevSn()).append(bean.isFirst() ? "^" : "").append(bean.isFocus() ? "*" : "").append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void tagIsSavedFoundUpdatedAndDeletedBySerial() throws Exception {
        DeviceListBean bean = tag("SN1", "1", 0);
        bean.setTagName("keys");
        bean.setLat(31.5);
        bean.setFocus(true);
        assertTrue(bean.save());
        // The serial is unique, so a second bean with "SN1" is not saved. A bean with no serial
        // saves and reads back as "unknown".
        assertFalse("same serial twice", tag("SN1", "2", 0).save());
        assertTrue(new DeviceListBean().save());

        List<DeviceListBean> found = stored();
        assertEquals(2, found.size());
        DeviceListBean back = found.get(0);
        assertEquals("keys", back.getTagName());
        assertEquals(31.5, back.getLat(), 0);
        assertTrue(back.isFocus());
        assertEquals("unknown", found.get(1).getDevSn());

        // Hiding saves the edited bean; unhiding updates from a bean that holds only serial and flag.
        back.setIsHide(2);
        assertEquals(1, DbHelper.save(back));
        assertEquals(2, stored().get(0).getIsHide());
        // The partial bean updates one row and changes only the hide flag: the tag name and group
        // "1" survive, though this bean holds a null group.
        assertEquals(1, DbHelper.updateDeviceSn(tag("SN1", null, 1)));
        back = stored().get(0);
        assertEquals(1, back.getIsHide());
        assertEquals("keys", back.getTagName());
        assertEquals("1", back.getGroupId());

        DbHelper.delete(DeviceListBean.class, "devSn", "SN1");
        found = stored();
        assertEquals(1, found.size());
        assertEquals("unknown", found.get(0).getDevSn());
    }

    @Test
    public void loadDevicesGroupsFocusesAndHidesHiddenTags() throws Exception {
        tag("A", "1", 0).save();
        tag("B", "2", 1).save();
        tag("C", "1", 2).save();
        tag("D", "2", 0).save();
        // The "SN" preference chooses the focused tag, here D.
        SharedPreferenceUtils.putKey(RuntimeEnvironment.getApplication(), "SN", "D");

        // Tags are grouped by group id: group 1 is A and C, group 2 is B and D. Without hidden
        // tags, C (isHide 2) is left out but B (isHide 1) stays.
        assertEquals("A^ B^ D*", sns(load(false)));
        assertEquals("A^ B^ D*", sns(DeviceManager.getInstance().getDevices()));
        assertEquals("A^ C B^ D*", sns(load(true)));
    }

    @Test
    public void lostTagReachesEveryListenerUntilRemoved() {
        DeviceManager dm = DeviceManager.getInstance();
        List<String> heard = new ArrayList<>();
        listener.BeanChangeListener map = bean -> heard.add("map " + bean.getDevSn());
        listener.BeanChangeListener dialog = bean -> heard.add("dialog " + bean.getDevSn());
        dm.addLoseListener(map);
        dm.addListener(dialog);
        // A lost tag reaches both the lose listeners and the plain listeners. After both are
        // removed, Y reaches neither, so only X is heard.
        dm.notifyLost(tag("X", "1", 0));
        dm.removeLoseListener(map);
        dm.removeListener(dialog);
        dm.notifyLost(tag("Y", "1", 0));
        assertEquals("[map X, dialog X]", heard.toString());
    }
}
