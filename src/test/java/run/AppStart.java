/*
 * Boots the app under Robolectric and prints what its first screen shows. start() sets up the
 * server property, permissions, Bluetooth and a tag in range before the launcher activity is
 * built, then calls show() once and again after each Agree tap. show() runs the main looper, then
 * prints the showing dialogs via texts(), the visible map and the tags DeviceManager holds.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.norvelio.citytag.activity.AMapFragment;
import com.norvelio.citytag.activity.GoogleFragment;
import com.norvelio.citytag.db.DeviceListBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.AppTestBase;
import manager.DeviceManager;
import server.StubServer;
import tag.TagStandIn;

/**
 * Not a test: the README's start command. Robolectric hosts the app as Android would (BaseApplication,
 * then the manifest's launcher) with the server stand-in (or -Dcitytag.server) and a tag stand-in in
 * range, then prints what the map screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = null;
        if (System.getProperty("citytag.server") == null) {
            server = StubServer.start();
            System.setProperty("citytag.server", server.url());
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppTestBase.PERMISSIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TagStandIn.inRange("myTag", "C0:00:00:00:00:01", System.getProperty("citytag.tag", "MT0123456789"), -60);
        // The manifest's launcher entry; with none this is null and the next line throws.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(main.getComponent().getClassName()), main).setup().get();
        show(screen);
        // Boolean.getBoolean is true only when the property is the text true, so without
        // -Dcitytag.agree=true nothing is tapped.
        if (Boolean.getBoolean("citytag.agree")) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // In each dialog still showing, the view with id btn_retry is taken as the Agree
                // button; dialogs without it are skipped.
                View agree = dialog.isShowing() ? dialog.findViewById(cc.mytag.cityp.R.id.btn_retry) : null;
                if (agree != null) {
                    System.out.println("-- tapping Agree");
                    agree.performClick();
                    show(screen);
                }
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Each of the 100 rounds advances the main looper 30 ms and sleeps 30 ms of real time, about 3
     * s of each, so posted work and other threads posting back run before printing.
     */
    private static void show(Activity screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(30);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (server " + System.getProperty("citytag.server") + ")");
        // getShownDialogs also lists dialogs since dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            // Hidden fragments are skipped so only the map on screen is printed.
            if (f instanceof AMapFragment && !f.isHidden()) {
                AMap map = ((AMapFragment) f).mapView.getMap();
                System.out.println("map: AMap, camera " + map.cameraTarget + ", my location " + map.myLocation);
                for (Marker m : map.markers) {
                    System.out.println("marker " + m.getTitle() + " " + m.getPosition() + " " + m.getSnippet());
                }
            } else if (f instanceof GoogleFragment && !f.isHidden()) {
                System.out.println("map: Google, markers " + ((GoogleFragment) f).markers.size());
            }
        }
        // isAround() equal to 1 marks a tag as nearby; other values print nothing.
        for (DeviceListBean tag : DeviceManager.getInstance().getDevices()) {
            System.out.println("tag " + tag.getDevSn() + " " + tag.getTagName() + (tag.isFocus() ? " (chosen)" : "")
                    + (tag.isAround() == 1 ? " nearby" : "") + " " + tag.getLocationName());
        }
        System.out.println("tags stored: " + DeviceManager.getInstance().getDevices().size());
    }

    /**
     * Depth first in child order, each TextView's text in brackets: a title Hello and a button OK
     * give "[Hello] [OK] ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
