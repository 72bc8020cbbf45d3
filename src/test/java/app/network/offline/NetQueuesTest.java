/*
 * Tests the app's background queues against the local BackendServer and the app that AppHost
 * starts. OfflineFetchManager keeps a request answered with 4001 under ConfigStore's
 * "ejs_offline_fetchs" key and replays it. The dailyrecords plugin is driven through
 * PluginManager.invokeSync, LocationManager2 relays simulated device fixes to a page callback, and
 * FileChooser starts pickers from a hosted fragment. Outcomes that arrive later are polled with
 * waitFor. AppHost.device runs before each test and closePages after it, so pages opened by one
 * test are closed before the next.
 */
package app.network.offline;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import plugin.manager.PluginManager;
import server.BackendServer;
import server.UploadRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline replay: a request kept after code 4001 is replayed with the current token;
 * daily records: the dailyrecords plugin writes, counts, rotates and uploads
 * records.log; LocationManager2 hands a page the fixes of the location service and
 * FileChooser answers a page's file input.
 */
@RunWith(RobolectricTestRunner.class)
public class NetQueuesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        AppHost.device();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper each round so that main-thread work
     * posted by the code under test can run. The final assertTrue checks once more, so a timeout
     * fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void aRequestKeptAfter4001IsReplayedWithTheTokenAndLeavesTheQueue() throws Exception {
        // The replay is expected to use the token of this sign-in.
        AppHost.signIn("13800000000", "Demo@123");
        JSONObject request = new JSONObject();
        request.put("url", BackendServer.base() + "rest/ejs/offline/submit");
        request.put("method", "POST");
        request.put("headers", new JSONObject());
        request.put("body", "title=hello%20world");

        // Code 500 returns false and keeps nothing. Only 4001 leads to keeping and replaying the
        // request.
        assertFalse(OfflineFetchManager.retryWithAuth(500, true, request));
        assertTrue(OfflineFetchManager.retryWithAuth(4001, true, request));
        // The server records the replayed body. The form-encoded "hello%20world" arrives as "hello
        // world".
        waitFor(() -> !UploadRoutes.uploads("offline").isEmpty());
        JsonObject stored = UploadRoutes.uploads("offline").get(0);
        assertEquals("hello world", stored.get("title").getAsString());
        // Once the replay is done, the stored queue is written back as the empty JSON array "[]".
        waitFor(() -> "[]".equals(ConfigStore.INSTANCE.getString("ejs_offline_fetchs")));
    }

    @Test
    public void anEqualRequestKeptAfter4001IsNotQueuedTwice() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        // Both objects are parsed from the same text, so they are equal in content but are
        // distinct instances. The second call is expected to return false, so duplicates are
        // judged by content.
        String request = new JSONObject().put("url", BackendServer.base() + "rest/ejs/offline/submit").put("method", "POST")
                .put("headers", new JSONObject()).put("body", "title=again").toString();
        JSONObject first = new JSONObject(request);
        JSONObject again = new JSONObject(request);

        assertTrue(OfflineFetchManager.retryWithAuth(4001, true, first));
        assertFalse(OfflineFetchManager.retryWithAuth(4001, true, again));
        waitFor(() -> "[]".equals(ConfigStore.INSTANCE.getString("ejs_offline_fetchs")));
    }

    @Test
    public void aKeptRequestIsReplayedWithItsOwnHeaders() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        JSONObject request = new JSONObject().put("url", BackendServer.base() + "rest/ejs/offline/submit").put("method", "POST")
                .put("headers", new JSONObject().put("Content-Type", "application/json")).put("body", "{\"title\":\"with headers\"}");

        assertTrue(OfflineFetchManager.retryWithAuth(4001, true, request));
        // Other tests also upload to "offline", so the record is found by its title, not by its
        // position.
        waitFor(() -> UploadRoutes.uploads("offline").stream().anyMatch(r -> r.has("title") && "with headers".equals(r.get("title").getAsString())));
        JsonObject stored = UploadRoutes.uploads("offline").stream().filter(r -> r.has("title") && "with headers".equals(r.get("title").getAsString())).findFirst().get();
        // The stored contenttype must start with the Content-Type kept with the request, so its
        // own headers travel with the replay.
        assertTrue(stored.toString(), stored.get("contenttype").getAsString().startsWith("application/json"));
    }

    @Test
    public void pluginWritesCountsAndFlushUploadsTheRotatedRecords() throws Exception {
        AppHost.launch();
        // the device on Wi-Fi: the app's records go up only there (wpl_dailyrecords_upload_condition)
        shadowOf((android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        PluginManager plugins = PluginManager.Companion.getInstance();
        // The two type "1" writes with the same log are expected to be counted together, showing
        // up as "2" for demoapplet under the "mp" group of the upload.
        for (int i = 0; i < 2; i++) {
            plugins.invokeSync(null, "dailyrecords", "provider", "localOperation", "write", Map.of("type", "1", "log", "demoapplet"), null);
        }
        try {
            // A non-numeric type is rejected with the exception message asserted below.
            plugins.invokeSync(null, "dailyrecords", "provider", "localOperation", "write", Map.of("type", "mp", "log", "x"), null);
            fail("a record type must be a number");
        } catch (Exception expected) {
            assertEquals("type must be a number", expected.getMessage());
        }
        // flush is followed by an upload that finishes later, so the test waits until the errorlog
        // route holds a record.
        plugins.invokeSync(null, "dailyrecords", "provider", "localOperation", "flush", null, null);

        waitFor(() -> !UploadRoutes.uploads("errorlog").isEmpty());
        JsonObject upload = UploadRoutes.uploads("errorlog").get(0);
        // The upload record holds its file part under a key starting "file:", whose value is an
        // id. uploadedText returns that file's text, a JSON object keyed by group and then by log.
        String fileId = upload.entrySet().stream().filter(e -> e.getKey().startsWith("file:")).findFirst().get().getValue().getAsString();
        JsonObject records = JsonParser.parseString(UploadRoutes.uploadedText(fileId)).getAsJsonObject();
        assertEquals("2", records.getAsJsonObject("mp").get("demoapplet").getAsString());
    }

    @Test
    public void aSubscribedPageGetsTheFixesOnlyAfterStartLocation() throws Exception {
        // the device: location allowed, a GPS fix; the map plugin started by the launch
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The permissions, an enabled GPS provider and a simulated fix are set before
        // AppHost.launch, so the location service started then sees them.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager device = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(device).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.29);
        fix.setLongitude(120.58);
        fix.setTime(System.currentTimeMillis());
        shadowOf(device).simulateLocation(fix);
        AppHost.launch();
        LocationManager2 manager = new LocationManager2();
        // The location service is ensured before the first subscribe.
        manager.ensureLocationService();
        List<String> answers = new ArrayList<>();
        ResponseCallback<String> response = new ResponseCallback<String>() {
            public void onResponse(String s) { answers.add("ok"); }
            public void onFailure(int code, String msg, com.google.gson.JsonObject data) { answers.add(code + " " + msg); }
        };
        List<Map<String, Object>> fixes = new ArrayList<>();
        JsCallback page = new JsCallback() {
            public boolean hasEvent(String event) { return "onLocationChange".equals(event); }
            public void dispatch(Map<String, Object> data) { synchronized (fixes) { fixes.add(data); } }
        };

        // Subscribing before startLocation fails with code -1 and the message asserted. The order
        // must be startLocation first, then subscribe.
        manager.subscribe("user1", "app1", page, response);
        assertEquals("-1 请执行 startLocationUpdate 方法", answers.get(0));

        // After startLocation with an interval of 1, the same subscription succeeds.
        manager.startLocation("user1", "app1", new JSONObject().put("interval", 1));
        manager.subscribe("user1", "app1", page, response);
        assertEquals("ok", answers.get(1));
        // Fixes are added by dispatch from another thread, so the add and this check both lock on
        // the fixes list.
        waitFor(() -> { synchronized (fixes) { return !fixes.isEmpty(); } });
        assertEquals(31.29, (double) fixes.get(0).get("latitude"), 0.01);
        // Closing for the same user and app is expected to leave no subscriptions.
        manager.close("user1", "app1");
        assertTrue(manager.subscriptions.isEmpty());
    }
    @Test
    public void webFileChooserOpensTheAlbumAndACancelAnswersThePageWithNothing() {
        // FileChooser reaches the activity and fragment only through the request's PageControl.
        // Its other members do nothing.
        androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        androidx.fragment.app.Fragment page = new androidx.fragment.app.Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "web").commitNow();
        FileChooser chooser = new FileChooser(new platform.module.web.bridge.JsBridgeRequest() {
            public PageControl getPageControl() {
                return new PageControl() {
                    public androidx.fragment.app.Fragment getFragment() { return page; }
                    public android.app.Activity getActivity() { return activity; }
                    public android.content.Context getContext() { return activity; }
                    public void showToast(String text) { }
                    public void showLoading() { }
                    public void hideLoading() { }
                    public void setStatusBarFontIconDark(boolean dark) { }
                };
            }
            public lib.platform.widget.card.base.ICardView getCard() { return null; }
        });
        List<String> answers = new ArrayList<>();
        chooser.onShowFileChooser(null, uris -> answers.add(uris == null ? "nothing" : uris.length + " files"),
                new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public android.content.Intent createIntent() { return null; }
                });
        // Robolectric records the started intent instead of opening an activity.
        android.content.Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_PICK, album.getAction());
        assertEquals("image/*", album.getType());

        // A cancelled result with no data must answer the page's pending callback once, with null.
        chooser.onActivityResult(8194, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(List.of("nothing"), answers);
        // a document type opens the file picker
        chooser.openChooser("application/pdf", false);
        // A PDF type is expected to start FileChoose2Activity instead of the album.
        android.content.Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(com.quaralia.ui.component.filechoose.FileChoose2Activity.class.getName(), picker.getComponent().getClassName());
    }
}
