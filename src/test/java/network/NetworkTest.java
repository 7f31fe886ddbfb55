/*
 * Sends Presenter's form, object-form and file requests to a StubServer started for each test,
 * whose URL is put in the citytag.server property, and checks what reaches the IView. call blocks
 * the test thread, idling the main looper every 10 ms for up to 15 seconds, until one of the
 * view's three methods stores a result. Fail and error results come back as prefixed strings, so
 * one assertEquals checks any outcome.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aldaria.library.base.util.DES3;
import com.aldaria.library.net.presenter.Presenter;
import com.aldaria.library.net.view.IView;
import com.google.gson.Gson;
import com.norvelio.citytag.bean.GPSBeans;
import com.norvelio.citytag.bean.GpsDataBean;
import com.norvelio.citytag.bean.SeekDeviceBean;
import com.norvelio.citytag.bean.SuccessBean;

import java.util.HashMap;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.StubServer;

/** Presenter's requests, as the screens make them, against the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkTest {

    private StubServer server;
    private Presenter presenter;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Set before getInstance, so the Presenter is built while the property already holds this
        // test's server URL.
        System.setProperty("citytag.server", server.url());
        presenter = Presenter.getInstance(RuntimeEnvironment.getApplication());
        presenter.setIp("http://api.device-locator.example");
    }

    @After
    public void tearDown() {
        // Cleared so that no later test sees the URL of a stopped server.
        System.clearProperty("citytag.server");
        server.stop();
    }

    /** Runs one request and returns what reached the view: the bean, or "fail:"/"error:" and the text. */
    private <T> Object call(String route, HashMap<String, String> params, Class<T> cls, boolean key2) throws InterruptedException {
        return this.<T>call(route, view -> {
            if (key2) {
                presenter.postFrom2(route, params, cls, view);
            } else {
                presenter.postFrom(route, params, cls, view);
            }
        });
    }

    /** Sends one request through the given Presenter call and returns what reached the view. */
    private <T> Object call(String route, Consumer<IView<T>> send) throws InterruptedException {
        // A one-element array lets the anonymous view write a result the waiting loop can read.
        Object[] got = new Object[1];
        IView<T> view = new IView<T>() {
            public void onSuccess(T t) { got[0] = t; }
            public void onError(String msg) { got[0] = "error:" + msg; }
            public void onFail(String msg) { got[0] = "fail:" + msg; }
        };
        send.accept(view);
        long end = System.currentTimeMillis() + 15000;
        // The loop ends when a result arrives or after 15 seconds, whichever comes first;
        // assertNotNull then names the route that went unanswered.
        while (got[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from " + route, got[0]);
        return got[0];
    }

    /**
     * Pairs are read as key, value: params("sn", "SN1") gives {sn=SN1}. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> params(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private SuccessBean bind(String sn, String uno) throws InterruptedException {
        return (SuccessBean) call("/U/bind", params("sn", sn, "uno", uno, "tagtype", "7", "tagname", "Keys"), SuccessBean.class, false);
    }

    @Test
    public void bindThenFindByPasswordReachesOnSuccess() throws Exception {
        SuccessBean bound = bind("SN1", "1234567890");
        // A bind hands back a 32-character unique, which the later calls send with the serial.
        assertEquals(32, bound.getUnique().length());

        // The lookup by password goes through postFrom2 and must return the serial, unique and
        // group name of the bind above.
        SeekDeviceBean found = (SeekDeviceBean) call("/U/Gu", params("ukey", "1234567890"), SeekDeviceBean.class, true);
        assertEquals("SN1", found.getSn());
        assertEquals(bound.getUnique(), found.getUnique());
        assertEquals("Item", found.getGroupname());
    }

    @Test
    public void positionsOfAnUnboundTagFailWithCode1015() throws Exception {
        String unique = bind("SN2", "").getUnique();
        call("/D/Ld", params("sn", "SN2", "unique", unique), SuccessBean.class, false);

        Object got = call("/D/Gd", params("sn", "SN2", "unique", unique, "timetype", "1"), GpsDataBean.class, false);
        // With the form call, the failure text carries the code after the message: "tag not bound"
        // followed by 1015.
        assertEquals("fail:tag not bound1015", got);
    }

    @Test
    public void positionsDecryptWithTheKeyHandedBack() throws Exception {
        String unique = bind("SN3", "").getUnique();
        long now = System.currentTimeMillis();
        server.report("SN3", 31.1, 121.1, now - 7 * 3600_000L);
        server.report("SN3", 31.2, 121.2, now - 60_000L);
        // Of the three reports, the 7-hour-old one is left out under timetype 1. The newest, 1
        // second old, comes first.
        server.report("SN3", 31.3, 121.3, now - 1000L);

        GpsDataBean answer = (GpsDataBean) call("/D/Gd", params("sn", "SN3", "unique", unique, "timetype", "1"), GpsDataBean.class, false);
        // The positions arrive encrypted: data is decrypted with DES3 in ECB mode using the key
        // from the same answer, then parsed as GPSBeans.
        GPSBeans positions = new Gson().fromJson(DES3.des3DecodeECB(answer.getKey(), answer.getData()), GPSBeans.class);

        assertEquals(2, positions.getData().size());
        assertEquals(31.3, positions.getData().get(0).getLatitude(), 1e-9);
        assertEquals(now - 1000L, positions.getData().get(0).getTimestamp());
    }

    @Test
    public void objectFormFailureWithoutDataReachesOnFailWithTheMessage() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sn", "SN4");
        params.put("unique", "none");
        Object got = this.<SuccessBean>call("/D/Gd", view -> presenter.postFromOjbect("/D/Gd", params, SuccessBean.class, view));
        // The object-form call reports the message alone, without a code.
        assertEquals("fail:tag not bound", got);
    }

    @Test
    public void plainFileUploadKeepsItsFormFields() throws Exception {
        // Presenter is shared, so encoding is switched back on in finally, even when the upload
        // fails.
        presenter.setIsEncode(false);
        try {
            this.<SuccessBean>call("/O/Err", view -> presenter.postFile("/O/Err", params("sn", "SN5"), "file", "", SuccessBean.class, view));
        } finally {
            presenter.setIsEncode(true);
        }
        // the stand-in keeps what /O/Err got; a multipart body lands there whole
        assertTrue(server.errors().toString(), server.errors().toString().contains("SN5"));
    }
}
