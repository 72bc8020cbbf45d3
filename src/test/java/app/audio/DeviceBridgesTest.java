/*
 * Drives the app's device-facing bridges under Robolectric: QR encoding and decoding through
 * CommonBridge, the capture-screen round trip, location requests and tracking through
 * LocationJsBridge, LocationManager2 and the applet runtime, speech recognition and the map plugin
 * reached by router path. setUp launches the host and builds a plain Activity that router calls
 * use as their context, and closePages tears down the pages each test opened. Answers arrive as
 * callbacks posted to the main thread, so many tests poll with a deadline and idle the main looper
 * on each pass to let them run. ScanHelper and LocationManager2 are singletons whose state
 * outlives a test, so tests reset, stop or release what they touched.
 */
package app.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.baidumap.view.BaiduMapView;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.component.scan.middleware.CaptureHolderActivity;
import com.quaralia.app.AppHost;
import com.quaralia.app.AppHost.Reply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import app.location.LocationManager2;
import app.location.model.LocationTrack;
import app.scan.ScanHelper;
import com.quaralia.ec.view.AppletPageTest;
import com.quaralia.ec.view.ECWebFragment;

import static com.quaralia.app.AppHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device bridges (CommonBridge), scan (ScanHelper, zxing for real), speech
 * recognition (speech.provider.recognize) and the map plugin (baidumap.provider.location),
 * the SDKs being stand-ins that answer from what Robolectric's device gives; the plugins are the ones
 * that the launch starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceBridgesTest {

    /**
     * The Robolectric application: permissions are granted on it, started activities are read from
     * its shadow, and it resolves strings and the cache directory.
     */
    private Application app;
    /**
     * A fully set-up plain Activity that serves as the caller for router paths; the map test also
     * reads the map screen it starts from its shadow.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.launch();
        app = org.robolectric.RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can start other
        // activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void closePages() {
        // Runs after every test so pages opened in one test are not seen by the next.
        AppHost.closePages();
    }

    @Test
    public void qrCodeIsEncodedAndReadBackFromBase64AndFromAFile() throws Exception {
        CommonBridge bridge = new CommonBridge();
        // scanString must answer with a JPEG data URL for the text; decoding it back below shows
        // the image is readable, not just well formed.
        String dataUrl = bridge.scanString("https://127.0.0.1/qr?id=7", null);
        assertTrue(dataUrl.startsWith("data:image/jpeg;base64,"));
        // Cutting by the prefix's length leaves the bare Base64 that scanImageFile takes.
        String base64 = dataUrl.substring("data:image/jpeg;base64,".length());
        assertEquals("https://127.0.0.1/qr?id=7", bridge.scanImageFile(app, base64));

        // The same bytes are written to a cache file so scanBitmap can be checked on a file path
        // instead of Base64.
        File file = new File(app.getCacheDir(), "qr.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(android.util.Base64.decode(base64, android.util.Base64.DEFAULT));
        }
        assertEquals("https://127.0.0.1/qr?id=7", bridge.scanBitmap(app, file.getAbsolutePath()));

        // Input that is no image gives null rather than an exception.
        assertNull(bridge.scanImageFile(app, "not an image"));
    }

    @Test
    public void startScanOpensTheCaptureScreenAndHandsTheScannedTextBack() {
        JsonObject options = new JsonObject();
        options.addProperty("title", "扫一扫");
        // The scanning flag lives on a shared singleton, so it is cleared to give startScan a
        // known starting state.
        ScanHelper.INSTANCE.setScanning(false);
        // A one-element array lets the lambda store the text, since Java lambdas only capture
        // effectively final locals.
        String[] scanned = new String[1];
        // The callback is a Kotlin function type called from Java, so it has to return
        // kotlin.Unit.INSTANCE.
        new CommonBridge().startScan(app, options, text -> { scanned[0] = text; return kotlin.Unit.INSTANCE; });
        // startScan starts the capture screen on the application, so the intent is taken from the
        // application's queue of started activities.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(CaptureHolderActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("扫一扫", capture.getStringExtra("title"));

        // the scan kit's screen answers the capture screen with the code it read
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The screen is built from the same intent so it sees the title, with camera and media
        // permissions already granted before setup runs.
        org.robolectric.android.controller.ActivityController<CaptureHolderActivity> screen =
                Robolectric.buildActivity(CaptureHolderActivity.class, capture).setup();
        // The result intent holds a QR scan result under the scan kit's result key, as the kit's
        // own screen answers.
        Intent data = new Intent().putExtra(com.huawei.hms.hmsscankit.ScanUtil.RESULT,
                new com.huawei.hms.ml.scan.HmsScan("https://127.0.0.1/qr?id=7", com.huawei.hms.ml.scan.HmsScanBase.QRCODE_SCAN_TYPE, null));
        // The result goes to the capture screen with request code 0x88 and RESULT_OK; the screen
        // must pass the read text on to startScan's callback.
        shadowOf(screen.get()).callOnActivityResult(0x88, Activity.RESULT_OK, data);
        assertEquals("https://127.0.0.1/qr?id=7", scanned[0]);
        // Destroying the screen ends its lifecycle before the next scan is started.
        screen.destroy();

        // With null options, a second call must still open the capture screen, which shows the
        // finished scan left nothing blocking it.
        new CommonBridge().startScan(app, null, text -> kotlin.Unit.INSTANCE);
        assertNotNull("a second scan opens the capture screen again", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void optionsThatCannotBePassedDoNotBlockTheNextScan() {
        ScanHelper.INSTANCE.setScanning(false);
        JsonObject options = new JsonObject();
        // A JSON null title cannot be read as a string; Gson's JsonNull throws
        // UnsupportedOperationException when asked for one.
        options.add("title", com.google.gson.JsonNull.INSTANCE);
        assertThrows(UnsupportedOperationException.class, () -> new CommonBridge().startScan(app, options, text -> kotlin.Unit.INSTANCE));
        // The failed call must not leave the scanner marked busy: the next call still opens the
        // capture screen.
        new CommonBridge().startScan(app, null, text -> kotlin.Unit.INSTANCE);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void geolocationWithoutThePermissionAsksForItAndReportsARefusal() throws Exception {
        // A FragmentActivity is used because the permission request is made through a fragment
        // tagged "RxPermissions", found below in the platform fragment manager.
        androidx.fragment.app.FragmentActivity page = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        JsonObject[] answer = new JsonObject[1];
        // No location permission is granted in this test, so the bridge has to ask for it.
        new LocationJsBridge().requestLocation(page, new JsonObject(), json -> { answer[0] = json; return kotlin.Unit.INSTANCE; });
        android.app.Fragment asking = null;
        // Polls every 20 ms for up to 15 s, idling the main looper each time; it also stops if an
        // answer arrives first, which the assertion then shows as its message.
        for (long end = System.currentTimeMillis() + 15000; asking == null && answer[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            asking = page.getFragmentManager().findFragmentByTag("RxPermissions");
        }
        assertNotNull(String.valueOf(answer[0]), asking);
        // The permission request shows up as an activity started for a result, whose extras list
        // the permission names.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

        // the user refuses
        asking.onRequestPermissionsResult(request.requestCode, asked, new int[]{-1, -1});
        // Both results are -1, which is PackageManager.PERMISSION_DENIED; the refusal reaches the
        // callback only as the main looper is idled, so it loops until an answer or 15 s.
        for (long end = System.currentTimeMillis() + 15000; answer[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected text is read from the app's resources, so the check does not depend on its
        // wording or locale.
        assertTrue(String.valueOf(answer[0]), answer[0].toString().contains(app.getString(com.quaralia.ec.business.R.string.ec_error_no_permission)));
    }

    @Test
    public void fiveAppletsTrackingTheirLocationTakeTheNextFixes() throws Exception {
        // One bridge serves all five pages, each told apart by its app id, tracker0 to tracker4.
        LocationJsBridge bridge = new LocationJsBridge();
        ECWebFragment[] pages = new ECWebFragment[5];
        // An AtomicReference holds the latest answer, since the callbacks may run off the test
        // thread.
        java.util.concurrent.atomic.AtomicReference<JsonObject> answer = new java.util.concurrent.atomic.AtomicReference<>();
        try {
            for (int i = 0; i < pages.length; i++) {
                // newInstance(null) gives pages that are never attached; only their app ids matter
                // to the tracking.
                pages[i] = ECWebFragment.Companion.newInstance(null);
                pages[i].setAppId("tracker" + i);
                bridge.startLocation(pages[i], null, json -> { answer.set(json); return kotlin.Unit.INSTANCE; });
            }
            // the location service hands each fix to every tracking applet
            LocationTrack.LocationPoint fix = new LocationTrack.LocationPoint();
            fix.setLatitude(31.30);
            fix.setLongitude(120.58);
            // The same fix is dispatched two times; the assertion then needs just one answer to
            // carry its latitude.
            LocationManager2.INSTANCE.dispatchLocation(fix);
            LocationManager2.INSTANCE.dispatchLocation(fix);
            AppHost.until(() -> answer.get() != null);
            // The latitude sits in the answer's "result" object; 31.30 must come back within
            // 0.001.
            assertEquals(String.valueOf(answer.get()), 31.30, answer.get().getAsJsonObject("result").get("latitude").getAsDouble(), 0.001);
        } finally {
            // Every started tracker is stopped in finally so the shared LocationManager2 keeps
            // none for later tests; the null check skips pages never created.
            for (ECWebFragment page : pages) {
                if (page != null) bridge.stopLocation(page, null, null);
            }
        }
    }

    @Test
    public void stopLocationUpdateEndsTheLocatingThatStartLocationUpdateBegan() throws Exception {
        // Location permissions are granted up front so starting goes straight to locating.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ECWebFragment page = AppletPageTest.top(AppletPageTest.open("h5://demoapplet", "demoapplet"));
        com.quaralia.ec.api.ECAppletRuntimeApi runtime = new com.quaralia.ec.api.ECAppletRuntimeApi();
        JsonObject[] started = new JsonObject[1];
        runtime.startLocationUpdate(page, new JsonObject(), json -> { started[0] = json; return kotlin.Unit.INSTANCE; });
        AppHost.until(() -> started[0] != null);
        // The provider is shared through the LocationManager2 singleton, so the runtime call is
        // seen as the provider locating.
        assertTrue(String.valueOf(started[0]), LocationManager2.INSTANCE.getLocationProvider().isLocating());

        runtime.stopLocationUpdate(page, null, null);
        // No wait is needed: stopLocationUpdate must have ended the locating by the time it
        // returns.
        assertFalse(LocationManager2.INSTANCE.getLocationProvider().isLocating());
    }

    @Test
    public void resumingATrackStartedBeforeTheDeviceLocatedRunsOneTimer() {
        LocationManager2 locations = LocationManager2.INSTANCE;
        // Precondition: the provider is not locating yet, so the track starts before the device
        // has located.
        assertFalse(locations.getLocationProvider().isLocating());
        // Both callbacks do nothing; the test only looks at the timer the start sets up.
        locations.startLocationUpdate("user1", "resumed", json -> kotlin.Unit.INSTANCE, new app.core.callback.ResponseCallback<String>() {
            public void onResponse(String s) { }
            public void onFailure(int code, String msg, JsonObject data) { }
        });
        // The timeout task is kept under the user id and track name joined by an underscore,
        // "user1_resumed".
        io.reactivex.disposables.Disposable first = locations.getTimeoutTasks().get("user1_resumed").getDisposable();
        locations.resumeLocation("user1", "resumed", null);
        try {
            // Resuming must dispose the first timer, so just one runs for the track.
            assertTrue("the first timer goes when the resumed one starts", first.isDisposed());
        } finally {
            // The track is stopped and released even if the assertion fails, leaving the singleton
            // clean.
            locations.stopLocationUpdate("user1", "resumed");
            locations.releaseLocation("user1", "resumed");
        }
    }

    @Test
    public void anAppletPageWithoutAGpsStyleIsToldItsTrackingStarted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ECWebFragment page = AppletPageTest.top(AppletPageTest.open("h5://demoapplet", "demoapplet"));
        LocationJsBridge bridge = new LocationJsBridge();
        JsonObject[] answer = new JsonObject[1];
        // Empty params mean no GPS style is asked for.
        bridge.startTracking(page, new JsonObject(), json -> { answer[0] = json; return kotlin.Unit.INSTANCE; });
        AppHost.until(() -> answer[0] != null);
        // Tracking is stopped before the assertion so a failing check does not leave it running.
        bridge.stopTracking(page, null, null);
        // The started answer must carry code 1.
        assertEquals(String.valueOf(answer[0]), 1, answer[0].get("code").getAsInt());
    }

    @Test
    public void speechRecognitionReportsTheRecordingFailureOfADeviceWithoutMicrophone() throws Exception {
        // AppHost's Reply collects the router's result or error; await blocks until one has
        // arrived.
        Reply reply = new Reply();
        PluginRouter.getInstance().callByPath(activity, "speech.provider.recognize", new HashMap<>(), reply);
        reply.await();
        // Robolectric's device records nothing, so the plugin has to answer with its
        // recording-failure message.
        assertEquals("录音失败", reply.error);
    }

    @Test
    public void mapPluginLocatesFromTheDeviceAndOpensTheMap() throws Exception {
        Reply refused = new Reply();
        // No await here: without location permission the plugin refuses at once, so the error is
        // already set when callByPath returns.
        PluginRouter.getInstance().callByPath(activity, "baidumap.provider.location", map("method", "location"), refused);
        assertEquals("百度组件定位失败,请先获取位置权限", refused.error);

        // The map plugin's permissions are granted before it is asked again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.30);
        fix.setLongitude(120.58);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and the fix simulated, so the shadow LocationManager hands
        // it to the plugin.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        Reply located = new Reply();
        // Coordinate "2" asks for the result in gcj02, as the assertion below shows.
        PluginRouter.getInstance().callByPath(activity, "baidumap.provider.location", map("method", "location", "coordinate", "2"), located);
        located.await();
        assertNotNull(located.error, located.result);
        // The looser 0.01 tolerance allows for the small offset between WGS-84 and GCJ-02
        // coordinates.
        assertEquals(31.30, located.result.get("latitude").getAsDouble(), 0.01);
        assertEquals("gcj02", located.result.get("coordinate").getAsString());

        // the pages' location bridge asks the map plugin and hands WGS-84 back
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        JsonObject[] answer = new JsonObject[1];
        JsonObject params = new JsonObject();
        // Coordinate 0 makes the bridge answer in wgs84; after conversion the latitude must again
        // be within 0.001 of the fix.
        params.addProperty("coordinate", 0);
        new LocationJsBridge().requestLocation(host, params, json -> { answer[0] = json; return kotlin.Unit.INSTANCE; });
        // The bridge answers through the main looper, so it is idled every 20 ms until an answer
        // arrives or 15 s pass.
        long end = System.currentTimeMillis() + 15000;
        while (answer[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        JsonObject wgs = answer[0].getAsJsonObject("result");
        assertEquals(answer[0].toString(), "wgs84", wgs.get("coordinate").getAsString());
        assertEquals(31.30, wgs.get("latitude").getAsDouble(), 0.001);

        // Only the screen openMap starts is checked, so the Reply is never awaited.
        PluginRouter.getInstance().callByPath(activity, "baidumap.provider.location", map("method", "openMap", "pagetitle", "选择位置"), new Reply());
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaiduMapView.class.getName(), map.getComponent().getClassName());
        // The page title goes to the map screen as the PAGE_TITLE extra.
        assertEquals("选择位置", map.getStringExtra("PAGE_TITLE"));
    }
}
