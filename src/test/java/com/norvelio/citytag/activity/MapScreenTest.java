/*
 * Starts the app through AppTestBase's startApp, with tags stored in LitePal and positions
 * reported to the server, and checks what the map screen does. It covers the privacy prompt,
 * history markers on the AMap or Google fragment, the time window and refresh, route playback and
 * navigation. It also covers switching maps, nearby status from scans, and location listeners
 * dropped when a screen closes. The fragment in fl_map_contain follows the CURR_MAP preference set
 * before start: 0 gives the AMap fragment and 1 the Google fragment. Most tests wait with
 * idleUntil on a condition instead of a fixed time.
 */
package com.norvelio.citytag.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.aldaria.library.base.util.SharedPreferenceUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.norvelio.citytag.db.DeviceListBean;

import org.junit.Before;
import org.junit.Test;
import org.litepal.LitePalDb;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.AppTestBase;
import app.util2.DbHelper;
import app.util2.LocationHelper;
import cc.mytag.cityp.R;
import manager.DeviceManager;
import tag.TagStandIn;

/** The map screen's jobs, from the app's start, against the server and tag stand-ins. */
public class MapScreenTest extends AppTestBase {
    private static final String SN = "AAAA00000001";
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3 600 000.
     */
    private static final long HOUR = 3600_000L;

    /** The location singleton outlives a test in Robolectric's class loader: start it fresh. */
    @Before
    public void freshLocationHelper() {
        LocationHelper.instance = null;
    }

    /**
     * Both this and google cast the same container, so the caller must have chosen the matching
     * CURR_MAP. The wrong one throws ClassCastException.
     */
    private static AMapFragment fragment(MapActivity map) {
        return (AMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.fl_map_contain);
    }

    private static GoogleFragment google(MapActivity map) {
        return (GoogleFragment) map.getSupportFragmentManager().findFragmentById(R.id.fl_map_contain);
    }

    private static AMap amap(MapActivity map) {
        return fragment(map).mapView.getMap();
    }

    /**
     * Looks through every dialog shown so far. It skips any that are no longer showing and returns
     * the first one that contains the view id.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    private static DeviceListBean stored() {
        // The first stored row; the tests that use this store only one tag.
        return LitePalDb.findAll(DeviceListBean.class).get(0);
    }

    /** The focused tag on the AMap screen, with positions 1, 2, 3 ... hours old on the server (about 1 km apart). */
    private MapActivity mapWithHistory(int positions) throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        for (int i = 1; i <= positions; i++) {
            // Position i lies i × 0.01 degrees of latitude north of 31.20 and is i hours old, so i
            // = 1 (31.21) is the newest.
            report(SN, 31.20 + i * 0.01, 121.40, i * HOUR);
        }
        MapActivity map = startApp(true);
        // The AMap is expected to hold one marker fewer than the positions reported: with 3
        // positions, the wait ends at 2 markers.
        idleUntil("the markers", () -> amap(map).markers.size() == positions - 1);
        return map;
    }

    /** The phone's own position, as its location provider knows it. */
    private Location ownFix() {
        LocationManager manager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.20);
        fix.setLongitude(121.40);
        fix.setTime(System.currentTimeMillis());
        // Enables the GPS provider and sets its last known location, so a later lookup finds this
        // fix. The fix is also returned so a test can hand it to LocationHelper directly.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** The map screen opens again and the first one closes; a refresh there asks for an own fix, which has come meanwhile. */
    private MapActivity reopenWithAnOwnFix(int mapType) throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, mapType);
        storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        startApp(true);
        // The second screen is built before the first is destroyed, so the app keeps a screen in
        // front.
        MapActivity second = Robolectric.buildActivity(MapActivity.class).setup().get();
        launcher.pause().stop().destroy();
        ownFix();
        second.findViewById(R.id.btnRefresh).performClick();
        // The refresh animation is cleared once the refresh has been answered; the extra idle then
        // runs whatever that answer posted.
        idleUntil("the refresh", () -> second.findViewById(R.id.btnRefresh).getAnimation() == null);
        idle();
        return second;
    }

    @Test
    public void startShowsPrivacyOnceThenTheMapOfTheStoredTags() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        MapActivity map = startApp(false);
        // In the privacy dialog, btn_retry accepts and stores ISPRIVATE as "1"; btn_cancel
        // declines, as the next test shows.
        dialogWith(R.id.tv_privacy).findViewById(R.id.btn_retry).performClick();
        assertEquals("1", SharedPreferenceUtils.getValue(app, "ISPRIVATE", "0"));
        idleUntil("the group names from /O/Gg", () -> DeviceManager.getInstance().getDevices().get(0).getGroupName() != null);
        DeviceListBean tag = DeviceManager.getInstance().getDevices().get(0);
        assertEquals("Keys", tag.getTagName());
        assertTrue(tag.isFocus());
        assertNotNull(amap(map));
        // Accepting privacy is expected to leave the tag scan running.
        assertTrue(map.bleControl.scanActive);
    }

    @Test
    public void decliningPrivacyClosesTheScreen() throws Exception {
        MapActivity map = startApp(false);
        dialogWith(R.id.tv_privacy).findViewById(R.id.btn_cancel).performClick();
        assertTrue(map.isFinishing());
        assertEquals("0", SharedPreferenceUtils.getValue(app, "ISPRIVATE", "0"));
    }

    @Test
    public void historyOfTheFocusedTagShowsNumberedMarkersAndStoresTheNewestPosition() throws Exception {
        GeocodeSearch search = new GeocodeSearch(app);
        // GeocodeSearch keeps its Geocoder in a private field, reached by reflection. Its shadow
        // answers every reverse lookup with one address, so the stored location name can be
        // checked.
        Field geocoder = GeocodeSearch.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Bund Road");
        shadowOf((Geocoder) geocoder.get(search)).setFromLocation(Collections.singletonList(address));
        LocationHelper.getInstance().geocodeSearch = search;

        MapActivity map = mapWithHistory(3);
        AMap amap = amap(map);
        // Markers are numbered from the newest: "1" carries the info window, and the next-newest
        // is "2".
        assertEquals("1", amap.infoWindowMarker.getTitle());
        assertEquals("2", fragment(map).markers.get(1).getTitle());
        assertNotNull(amap.cameraBounds);
        idleUntil("the newest position stored", () -> "1 Bund Road".equals(stored().getLocationName()));
        // The newest position is the 1-hour-old one at 31.20 + 0.01 = 31.21.
        assertEquals(31.21, stored().getLat(), 0.01);
    }

    @Test
    public void theGoogleMapShowsTheHistoryToo() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 1);
        storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        for (int i = 1; i <= 3; i++) {
            report(SN, 31.20 + i * 0.01, 121.40, i * HOUR);
        }
        MapActivity map = startApp(true);
        GoogleFragment google = google(map);
        // On the Google map all 3 positions become markers, not one fewer as on the AMap.
        idleUntil("the markers on the Google map", () -> google.mapGoogleView.map.markers.size() == 3);
        assertNotNull(google.mapGoogleView.map.cameraBounds);
    }

    @Test
    public void aTagTheServerDoesNotKnowIsMarkedUnbound() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        DeviceListBean tag = storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        // /D/Ld with the serial and the tag's unique unbinds it on the server before the app
        // starts, so the stored binding is expected to turn "1".
        post("/D/Ld", "sn=" + SN + "&unique=" + tag.getUnque());
        startApp(true);
        idleUntil("the tag marked unbound", () -> "1".equals(stored().getBinding()));
    }

    @Test
    public void timeWindowAndRefreshAskAgain() throws Exception {
        // A 60-hour-old position is outside the first window but inside three days (72 hours).
        // Together with the three from mapWithHistory that makes four positions, hence 3 markers
        // after rb3D.
        report(SN, 31.5, 121.5, 60 * HOUR);
        MapActivity map = mapWithHistory(3);
        map.findViewById(R.id.btnHistory).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rb3D).performClick();
        // The 3-day choice is held as time position 4.
        assertEquals(4, map.mTimePosition);
        idleUntil("the 3-day history", () -> amap(map).markers.size() == 3);

        // A fifth, current position makes 4 markers once the refresh is answered. The animation
        // runs while the refresh is pending and is cleared when it ends.
        report(SN, 31.6, 121.6, 0);
        map.findViewById(R.id.btnRefresh).performClick();
        assertNotNull(map.findViewById(R.id.btnRefresh).getAnimation());
        idleUntil("the refreshed history", () -> amap(map).markers.size() == 4);
        assertNull(map.findViewById(R.id.btnRefresh).getAnimation());
    }

    @Test
    public void routeMovesTheMarkerAlongTheHistory() throws Exception {
        MapActivity map = mapWithHistory(4);
        AMap amap = amap(map);
        Marker first = fragment(map).markers.get(0);
        double secondLat = fragment(map).markers.get(1).getPosition().latitude;
        map.findViewById(R.id.btnRoute).performClick();
        // After 1.5 seconds of playback the camera is at zoom 20, the first marker has moved to
        // the second's latitude and a route line is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(20f, amap.cameraZoom, 0f);
        assertEquals(secondLat, first.getPosition().latitude, 1e-9);
        assertFalse(amap.polylines.isEmpty());
    }

    @Test
    public void navigateWithNoMapAppOpensTheRouteInTheBrowser() throws Exception {
        MapActivity map = mapWithHistory(3);
        AMap amap = amap(map);
        // No map app is installed, so navigation is expected to open a VIEW intent whose
        // destination is the info-window marker, longitude first and then latitude.
        amap.infoWindow.findViewById(R.id.ll_go).performClick();
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().startsWith("http://uri.amap.com/navigation?to="
                + amap.infoWindowMarker.getPosition().longitude + "," + amap.infoWindowMarker.getPosition().latitude));
    }

    @Test
    public void changeMapSwitchesToGoogleAndStoresTheChoice() throws Exception {
        MapActivity map = mapWithHistory(2);
        map.findViewById(R.id.btnChangeMap).performClick();
        Dialog chooser = dialogWith(R.id.ll_google_map);
        // The choice takes effect only after tv_sure is tapped.
        chooser.findViewById(R.id.ll_google_map).performClick();
        chooser.findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals(1, SharedPreferenceUtils.getValue(app, SharedPreferenceUtils.CURR_MAP, -1));
        GoogleFragment google = null;
        for (androidx.fragment.app.Fragment f : map.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoogleFragment) {
                google = (GoogleFragment) f;
            } else if (f instanceof AMapFragment) {
                // Switching hides the AMap fragment instead of removing it, and shows the Google
                // fragment.
                assertTrue(f.isHidden());
            }
        }
        assertNotNull(google);
        assertFalse(google.isHidden());
    }

    @Test
    public void aTagTheScanSeesIsNearbyAndBluetoothOffMarksAllAway() throws Exception {
        MapActivity map = mapWithHistory(2);
        TagStandIn tag = tagInRange("myTag", "AA:BB:CC:00:00:01", SN);
        // The scan finding the focused tag's address marks it nearby; turning Bluetooth off must
        // then set isAround to 2 for every tag.
        idleUntil("the tag nearby", () -> map.isCurrDeviceAround());
        TagStandIn.setBluetooth(app, false);
        idleUntil("every tag away", () -> DeviceManager.getInstance().getDevices().get(0).isAround() == 2);
        // Takes the tag out of range so it does not stay in range for the next test.
        tag.outOfRange();
    }

    @Test
    public void hidingTheOnlyTagBeforeAnyOwnFixEmptiesTheGoogleMap() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 1);
        storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        MapActivity map = startApp(true);
        idleUntil("the tag", () -> map.getCurrDevice() != null);
        // Hides the tag at index 0 through its popup while no own fix exists; the Google map must
        // then hold no marker.
        popup(map, 0, R.id.rl_hide);
        GoogleFragment google = google(map);
        assertTrue(google.mapGoogleView.map.markers.isEmpty());
    }

    @Test
    public void anOwnFixBeforeTheGoogleMapIsReadyIsMarkedOnIt() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        DeviceListBean tag = storeTag(SN, "Keys", "AA:BB:CC:00:00:01", -1, true);
        // A saved location gives the tag a position before the switch to the Google map.
        tag.setLocationName("1 Bund Road");
        tag.setLat(31.21);
        tag.setLon(121.40);
        tag.setLocationUnixTime(System.currentTimeMillis());
        DbHelper.save(tag);
        MapActivity map = startApp(true);
        idleUntil("the tag", () -> map.getCurrDevice() != null);
        map.findViewById(R.id.btnChangeMap).performClick();
        Dialog chooser = dialogWith(R.id.ll_google_map);
        chooser.findViewById(R.id.ll_google_map).performClick();
        chooser.findViewById(R.id.tv_sure).performClick();
        // Attaches the Google fragment now, so that the fix below arrives after the fragment
        // exists but before its map is ready.
        map.getSupportFragmentManager().executePendingTransactions();
        // Delivers the own fix straight to LocationHelper; it must still end up as the single
        // marker on the Google map.
        LocationHelper.getInstance().onGoogleSuccess(ownFix());
        idle();
        GoogleFragment google = google(map);
        assertEquals(1, google.mapGoogleView.map.markers.size());
    }

    @Test
    public void navigateBeforeTheOwnFixOpensTheAMapApp() throws Exception {
        PackageInfo amapApp = new PackageInfo();
        amapApp.packageName = "com.autonavi.minimap";
        // With this package installed, navigation is expected to start that app instead of the
        // browser.
        shadowOf(app.getPackageManager()).installPackage(amapApp);
        Field names = AMapFragment.class.getDeclaredField("mPackageNames");
        names.setAccessible(true);
        try {
            MapActivity map = mapWithHistory(3);
            amap(map).infoWindow.findViewById(R.id.ll_go).performClick();
            assertEquals("com.autonavi.minimap", shadowOf(map).getNextStartedActivity().getPackage());
        } finally {
            // the fragment keeps the installed apps in a static list: the later tests have no map app
            ((List<?>) names.get(null)).removeAll(Collections.singleton("com.autonavi.minimap"));
        }
    }

    @Test
    public void routeRunsAgainOnASecondTap() throws Exception {
        MapActivity map = mapWithHistory(4);
        Marker first = fragment(map).markers.get(0);
        double secondLat = fragment(map).markers.get(1).getPosition().latitude;
        map.findViewById(R.id.btnRoute).performClick();
        // Five seconds let the first playback finish; the second tap must start again from the
        // first marker, which reaches the second's latitude after 1.5 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        map.findViewById(R.id.btnRoute).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(secondLat, first.getPosition().latitude, 1e-9);
    }

    @Test
    public void anOwnFixWithNoTagShowsTheDot() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        ownFix();
        MapActivity map = startApp(true);
        // With no tag stored, an own fix alone must still place the my-location dot.
        assertNotNull(amap(map).myLocation);
    }

    @Test
    public void aMapScreenClosedWhileItLoadsCrashesNothing() throws Exception {
        SharedPreferenceUtils.putKey(app, SharedPreferenceUtils.CURR_MAP, 0);
        storeTag(SN, "Keys", "AA:BB:CC:00:00:01", 1, true);
        MapActivity first = startApp(true);
        Robolectric.buildActivity(MapActivity.class).setup(); // keeps the app in front
        first.findViewById(R.id.btnRefresh).performClick();
        launcher.pause().stop().destroy();
        for (int i = 0; i < 20; i++) { // the answer comes to the closed screen; a crash would be reported
            idle();
        }
        assertEquals(Collections.emptyList(), server.errors());
    }

    @Test
    public void aClosedAMapScreenTakesNoMoreFixes() throws Exception {
        MapActivity map = reopenWithAnOwnFix(0);
        // After the first screen closes, only the reopened screen's fragment may remain among the
        // location listeners.
        assertEquals(Collections.singletonList(fragment(map)), LocationHelper.getInstance().locationListeners);
    }

    @Test
    public void aClosedGoogleMapScreenTakesNoMoreFixes() throws Exception {
        MapActivity map = reopenWithAnOwnFix(1);
        assertEquals(Collections.singletonList(google(map)), LocationHelper.getInstance().locationListeners);
    }
}
