/*
 * Robolectric tests drive the work area's web container, its ztbEjsApi bridge calls and its
 * network service, some of them against the local BackendServer. Some tests open pages through
 * PageRouter and check the intent it started. Others call ztbEjsApi directly through an
 * ApiRegistry bound to a bare FragmentActivity and collect the JSON replies passed to the
 * callback. The public static helpers build on one another for the certificate tests:
 * configuredPage signs in and passes event.config, appliedOn applies and reopens the key, and
 * exported reads the certificate back. All of them rest on call, which needs each message to carry
 * a callback id not yet used on that page.
 */
package com.quaralia.workarea.bzt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.ec.view.ECWebFragment;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.workarea.bzt.features.alipayface.BztAlipayFaceActivity;
import com.quaralia.workarea.bzt.features.zaojia.BztEcWebActivity;
import com.quaralia.workarea.bzt.service.BztNetworkServiceImpl;
import com.quaralia.workarea.bzt.widget.BztWebChromeClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.SocketTimeoutException;
import java.util.function.Function;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.registry.ApiRegistry;
import app.util.CalendarHelperTest;
import com.google.gson.JsonParser;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * /activity/bztecweb hosts the EC web page with the work area's web clients (found through
 * IECWebFragmentServiceProvider), whose file input opens the picker and hands back the choice;
 * a page's ztbEjsApi.AlipayFaceIdentify opens /activity/alipayface and gets {code,msg} back;
 * the work area's network errors become the codes 4000-4006; its interceptor sends the signed-in user's
 * token and the client id, and the app-parameter call's params SM2-encrypted, which the server reads;
 * ztbEjsApi.verifyFingerprint gives each check five attempts; addCalendarEvent adds the event on the page's day.
 */
@RunWith(RobolectricTestRunner.class)
public class BztWebTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** Signs in through the launch. */
    private static void signedIn(String mobile, String password) throws InterruptedException {
        // A null result from AppHost.signIn fails the test here, before any page or request relies
        // on the session.
        assertNotNull(AppHost.signIn(mobile, password));
    }

    /**
     * Routes path with one string extra against the application context and returns the intent the
     * router started, taken from the shadow application's queue. The activity is not created, so
     * callers build it with Robolectric. Robolectric returns null if nothing was started.
     */
    private static Intent routed(String path, String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        PageRouter.getsInstance().build(path).withString(key, value).navigation(app);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webPageFileInputReturnsThePickedFile() {
        Intent open = routed("/activity/bztecweb", "pageUrl", "http://127.0.0.1:18089/h5/bzt.html");
        assertEquals(BztEcWebActivity.class.getName(), open.getComponent().getClassName());
        BztEcWebActivity page = Robolectric.buildActivity(BztEcWebActivity.class, open).setup().get();
        // Idling the main looper runs pending fragment transactions and posted work, so the
        // ECWebFragment is attached before the search below.
        shadowOf(Looper.getMainLooper()).idle();
        ECWebFragment web = null;
        // If several ECWebFragments are attached, the last one in the manager's list is kept; web
        // stays null if none is found.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof ECWebFragment) web = (ECWebFragment) f;
        assertNotNull(web);
        assertTrue(web.getFragmentServiceProvider() instanceof com.quaralia.workarea.bzt.service.BztEcWebFragmentServiceImpl);
        assertTrue(web.getMoreToolsServiceProvider() instanceof com.quaralia.workarea.bzt.service.BztMoreToolsServiceImpl);
        assertTrue(web.webChromeClient instanceof BztWebChromeClient);
        // The work area's pages run with the fragment's own toolbar hidden.
        assertEquals(View.GONE, web.getToolbarBinding().toolbarLayout.getVisibility());

        List<Uri[]> chosen = new ArrayList<>();
        // chosen::add serves as the ValueCallback, so every array the client hands back is
        // collected. createIntent returns null, so the picker intent checked below cannot come
        // from these params and is built by the client from the accept type.
        web.webChromeClient.onShowFileChooser(web.wvContainer, chosen::add, new WebChromeClient.FileChooserParams() {
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public int getMode() { return MODE_OPEN; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // picker.intent is passed back to receiveResult so Robolectric matches the result to that
        // request for result.
        ShadowActivity.IntentForResult picker = shadowOf((Activity) page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/1");
        // RESULT_OK with the picked Uri as data must reach the callback exactly once, with that
        // Uri first in the array.
        shadowOf((Activity) page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, chosen.size());
        assertEquals(picked, chosen.get(0)[0]);
    }

    @Test
    public void aPageAskingForMicrophoneAndCameraAtOnceGetsBoth() {
        BztEcWebActivity page = Robolectric.buildActivity(BztEcWebActivity.class, routed("/activity/bztecweb", "pageUrl", "http://127.0.0.1:18089/h5/bzt.html")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ECWebFragment web = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof ECWebFragment) web = (ECWebFragment) f;
        List<String> granted = new ArrayList<>();
        // The origin has the same scheme, host and port as the page URL. deny does nothing, so a
        // denial would leave the list empty, and both resources must be granted, audio before
        // video.
        web.webChromeClient.onPermissionRequest(new android.webkit.PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("http://127.0.0.1:18089"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted.addAll(java.util.Arrays.asList(resources)); }
            @Override public void deny() { }
        });
        assertEquals(java.util.Arrays.asList(android.webkit.PermissionRequest.RESOURCE_AUDIO_CAPTURE, android.webkit.PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted);
    }

    @Test
    public void anEmbeddedPageOfAnotherSiteIsNotGrantedTheMicrophone() {
        BztEcWebActivity page = Robolectric.buildActivity(BztEcWebActivity.class, routed("/activity/bztecweb", "pageUrl", "http://127.0.0.1:18089/h5/bzt.html")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ECWebFragment web = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) if (f instanceof ECWebFragment) web = (ECWebFragment) f;
        List<String> answers = new ArrayList<>();
        // The origin is another site. deny records "denied", and a grant would add resource names,
        // so only a lone denial passes the comparison.
        web.webChromeClient.onPermissionRequest(new android.webkit.PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://video.example.com"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.addAll(java.util.Arrays.asList(resources)); }
            @Override public void deny() { answers.add("denied"); }
        });
        assertEquals(Collections.singletonList("denied"), answers);
    }

    @Test
    public void faceCheckAnswersThePageWithCodeAndMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Only READ_PHONE_STATE is granted and the camera permission never is, so the face
        // activity answers with code 0 and the message checked below, then finishes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Loading only ztbEjsApi into a registry bound to a bare FragmentActivity makes findApi
        // return that service.
        ApiRegistry registry = new ApiRegistry(caller);
        registry.loadServiceApis(Collections.singleton("ztbEjsApi"));
        List<JsonObject> replies = new ArrayList<>();
        JsonObject params = new JsonObject();
        params.addProperty("certifyid", "cert-1");
        // The callback stores each reply and returns null. The reply is asserted only after the
        // face activity is created and the looper idled.
        registry.findApi("ztbEjsApi").invoke("ztbEjsApi", "AlipayFaceIdentify", params, r -> { replies.add(r); return null; }, null);

        // The face activity is started with certifyid copied from params.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BztAlipayFaceActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cert-1", open.getStringExtra("certifyid"));
        BztAlipayFaceActivity face = Robolectric.buildActivity(BztAlipayFaceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals(0, replies.get(0).get("code").getAsInt());
        assertEquals("没有赋予摄像头权限", replies.get(0).get("msg").getAsString());
        assertTrue(face.isFinishing());
    }

    @Test
    public void networkFailuresBecomeTheWorkAreaCodes() {
        // NullPointerException and IllegalStateException are RuntimeException subclasses yet get
        // their own codes, so the mapping tells them apart from a plain RuntimeException, which
        // gets 4000.
        BztNetworkServiceImpl network = new BztNetworkServiceImpl();
        assertEquals(4001, network.handleException(new SocketTimeoutException()).getCode());
        assertEquals(4002, network.handleException(new NullPointerException()).getCode());
        assertEquals(4005, network.handleException(new org.json.JSONException("bad")).getCode());
        assertEquals(4006, network.handleException(new IllegalStateException()).getCode());
        assertEquals(4000, network.handleException(new RuntimeException()).getCode());
    }

    @Test
    public void requestsCarryTheTokenAndTheAppParametersGoEncrypted() throws Exception {
        signedIn("13800000000", "Demo@123");
        List<Request> sent = new ArrayList<>();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The work area's interceptors are added as application interceptors and the recorder as a
        // network interceptor. OkHttp runs network interceptors after application ones, so sent
        // holds each request as the work area changed it, headers and encrypted body included.
        for (Interceptor i : new BztNetworkServiceImpl().provideExtraInterceptors(null, true)) builder.addInterceptor(i);
        OkHttpClient client = builder.addNetworkInterceptor(chain -> { sent.add(chain.request()); return chain.proceed(chain.request()); }).build();
        // call[0] is a path relative to BackendServer.base() and call[1] is the raw params form
        // value. A Function cannot throw checked exceptions, so an IOException becomes an
        // AssertionError. try-with-resources closes the response once the body is read.
        Function<String[], JsonObject> post = call -> {
            Request request = new Request.Builder().url(BackendServer.base() + call[0]).post(new FormBody.Builder().add("params", call[1]).build()).build();
            try (okhttp3.Response response = client.newCall(request).execute()) {
                return JsonParser.parseString(response.body().string()).getAsJsonObject();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        };
        // This is the first request, so it is sent index 0. Each post adds one entry as long as no
        // redirect or retry happens.
        JsonObject status = post.apply(new String[]{"rest/mobile/mcert/app/user/getpwdstatus", "{}"});
        assertEquals("1", status.getAsJsonObject("custom").get("pwdstatus").getAsString());
        // The clientid header is checked on the request as sent, not on the reply.
        assertEquals("valvirio", sent.get(0).header("clientid"));

        String clear = "{\"appguid\":\"valvirio\"}";
        JsonObject params = post.apply(new String[]{"rest/mobile/getappparams", clear});
        // value(0) is the only form field, params. It differs from the plaintext, so the
        // interceptor replaced it. The business-rest-url built on base shows the server read and
        // answered the encrypted params.
        assertNotEquals(clear, ((FormBody) sent.get(1).body()).value(0));
        assertEquals(BackendServer.base() + "rest/mobile/", params.getAsJsonObject("custom").get("business-rest-url").getAsString());

        // a platform address kept with only a trailing slash as its path names the same server
        app.common.ConfigStore.INSTANCE.putString("ejs_bztPlatformUrl", BackendServer.base());
        post.apply(new String[]{"rest/mobile/getappparams", clear});
        // This is the third request, index 2, made after the stored platform address changed.
        assertNotEquals(clear, ((FormBody) sent.get(2).body()).value(0));
    }

    @Test
    public void eachFingerprintCheckHasItsOwnFiveAttempts() throws Exception {
        signedIn("13800000000", "Demo@123");
        Application app = RuntimeEnvironment.getApplication();
        // the device: a reader with one finger enrolled
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        // Shadow.extract returns the FingerprintManager's shadow, which lets the test set the
        // hardware, the enrolled fingerprints and failed reads.
        org.robolectric.shadows.ShadowFingerprintManager reader = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.content.Context.FINGERPRINT_SERVICE));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiRegistry registry = new ApiRegistry(caller);
        registry.loadServiceApis(Collections.singleton("ztbEjsApi"));
        List<JsonObject> replies = new ArrayList<>();
        JsonObject on = new JsonObject();
        on.addProperty("startAction", "1");
        // Verification is turned on first, with startAction "1"; the reply to this call is
        // ignored.
        registry.findApi("ztbEjsApi").invoke("ztbEjsApi", "setFingerprintStatus", on, r -> null, null);

        registry.findApi("ztbEjsApi").invoke("ztbEjsApi", "verifyFingerprint", new JsonObject(), r -> { replies.add(r); return null; }, null);
        // The asserts run only after all five failures. One reply in total means the first check
        // answered once, with code 0, and gave no reply for the earlier mismatches.
        for (int i = 0; i < 5; i++) reader.authenticationFails();
        assertEquals(1, replies.size());
        assertEquals(0, replies.get(0).get("code").getAsInt());

        registry.findApi("ztbEjsApi").invoke("ztbEjsApi", "verifyFingerprint", new JsonObject(), r -> { replies.add(r); return null; }, null);
        // The second check keeps its own count. One failure adds no reply, so replies still holds
        // only the first check's answer.
        reader.authenticationFails();
        assertEquals("one mismatch of a new check is only shown", 1, replies.size());
    }

    @Test
    public void aPageAddsACalendarEventOnTheDayItGives() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Clearing the tables makes events.get(0) this test's event. The provider is registered
        // under the calendar contract's authority, so the helper's resolver calls reach it.
        CalendarHelperTest.Calendars.tables.clear();
        Robolectric.setupContentProvider(CalendarHelperTest.Calendars.class, "com.android.calendar");
        ApiRegistry registry = new ApiRegistry(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        registry.loadServiceApis(Collections.singleton("ztbEjsApi"));
        // Gson's parseString is lenient, so the unquoted keys and single-quoted values parse; days
        // carries the day as text.
        JsonObject event = JsonParser.parseString("{title:'Meeting',content:'Agenda',days:'2026-12-20',calendar:'Room 2'}").getAsJsonObject();
        List<JsonObject> replies = new ArrayList<>();
        registry.findApi("ztbEjsApi").invoke("ztbEjsApi", "addCalendarEvent", event, r -> { replies.add(r); return null; }, null);
        assertEquals(1, replies.get(0).get("code").getAsInt());
        java.util.Calendar day = java.util.Calendar.getInstance();
        // clear() zeroes every field, time included, so after set the expected DTSTART is local
        // midnight of that day in the default time zone.
        day.clear();
        day.set(2026, java.util.Calendar.DECEMBER, 20);
        assertEquals(day.getTimeInMillis(), (long) CalendarHelperTest.Calendars.tables.get("events").get(0).getAsLong(android.provider.CalendarContract.Events.DTSTART));
    }

    /** The page's side of a bridge call: a prompt, then the script that the app evaluates in return for it. */
    public static String call(ECWebFragment page, String message) throws Exception {
        android.webkit.WebView web = page.wvContainer;
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        // ResultReceiver is a hidden nested interface, so it is looked up by name. The proxy
        // answers every method with null, so confirm or cancel on the result do nothing.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = java.lang.reflect.Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
        // The prompt goes to the WebChromeClient the shadow WebView holds, as the page's bridge
        // would send it, with an empty default value.
        shadow.getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "",
                (android.webkit.JsPromptResult) android.webkit.JsPromptResult.class.getDeclaredConstructor(receiverType).newInstance(receiver));
        String port = "\"responseId\":\"" + message.replaceAll("^[^:]*://\\w*:(\\d+)/.*$", "$1") + "\"";
        // Each time the condition is checked, it first drains the started services. Each service
        // is built by class name, created and given one start command (flags 0, start id 1), so
        // work the app hands to a service runs inside the test.
        AppHost.until(() -> {
            // Android's part: each service that the app starts is created and given its start
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                try {
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return String.valueOf(shadow.getLastEvaluatedJavascript()).contains(port);
        });
        // The marker is checked again, so an unanswered call returns a "no answer to" text that
        // the caller's assert prints instead of an unrelated script.
        return String.valueOf(shadow.getLastEvaluatedJavascript()).contains(port) ? shadow.getLastEvaluatedJavascript() : "no answer to " + message;
    }

    /** A work-area page that passed event.config, on which the user applied for a certificate (with the PIN, 12 months). */
    public static ECWebFragment appliedOnAPage(String mobile, String password, String cn, String pin) throws Exception {
        // configuredPage uses callback id 1 and appliedOn uses ids 2 to 4, so later calls on the
        // returned page start at 5.
        return appliedOn(configuredPage(mobile, password), mobile, cn, pin);
    }

    /** A work-area page that passed event.config, for the user signed in through the launch. */
    public static ECWebFragment configuredPage(String mobile, String password) throws Exception {
        // the device's shared storage, to which the user allowed the app all files access
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        // MANAGE_EXTERNAL_STORAGE is granted on the shadow application before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        signedIn(mobile, password);
        BztEcWebActivity activity = AppHost.open(BztEcWebActivity.class, routed("/activity/bztecweb", "pageUrl", BackendServer.base() + "h5/bzt/mine.html"));
        shadowOf(Looper.getMainLooper()).idle();
        ECWebFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof ECWebFragment) page = (ECWebFragment) f;
        // event.config with callback id 1 names the class for mobileShieldNewApi in jsApiList. The
        // later mobileShieldNewApi calls on this page go under that name.
        String answer = call(page, "EpointJSBridge://event:1/config?{\"appkey\":\"notice\",\"jsApiList\":[{\"mobileShieldNewApi\":\"com.quaralia.app.plugin.MobileshieldNewApi\"}]}");
        // The whole answer is the assert's message, so a failure shows what the page got back.
        assertTrue(answer, answer.contains("\"code\":1"));
        return page;
    }

    /** The user applies on the page for a certificate (with the PIN, 12 months) and opens the key again. */
    public static ECWebFragment appliedOn(ECWebFragment page, String mobile, String cn, String pin) throws Exception {
        // The same open message serves ids 2 and 4. certApplyNO is "A-" followed by cn.
        String open = "/getCertOperInstance?{\"certApplyNO\":\"A-" + cn + "\",\"userCN\":\"" + cn + "\",\"algorithm\":\"SM2_1\",\"algKeyLen\":\"256\",\"isDouble\":\"0\"}";
        // Ids must be unique because call waits for the responseId marker. Reusing an earlier id
        // would match that earlier answer at once.
        String answer = call(page, "EpointJSBridge://mobileShieldNewApi:2" + open);
        assertTrue(answer, answer.contains("\"code\":1"));
        answer = call(page, "EpointJSBridge://mobileShieldNewApi:3/applyUserCert?{\"pin\":\"" + pin + "\",\"parameter\":\"123456\",\"month\":\"12\",\"userName\":\"" + cn + "\",\"mobile\":\"" + mobile + "\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        answer = call(page, "EpointJSBridge://mobileShieldNewApi:4" + open);
        assertTrue(answer, answer.contains("\"code\":1"));
        return page;
    }

    /** The page's certificate as exportUserCert answers it. */
    public static org.bouncycastle.cert.X509CertificateHolder exported(ECWebFragment page, int id) throws Exception {
        // The answer script wraps the JSON in parentheses, and the text between the first '(' and
        // the last ')' is parsed. Cert is Base64 read with the MIME decoder, which skips line
        // breaks, and the decoded bytes go into the holder.
        String answer = call(page, "EpointJSBridge://mobileShieldNewApi:" + id + "/exportUserCert?{}");
        String cert = JsonParser.parseString(answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')'))).getAsJsonObject()
                .getAsJsonObject("responseData").getAsJsonObject("result").get("Cert").getAsString();
        return new org.bouncycastle.cert.X509CertificateHolder(java.util.Base64.getMimeDecoder().decode(cert));
    }

    /**
     * A work-area page that passed event.config applies for the user's certificate through
     * mobileShieldNewApi (BztCertService, the key SDK, the CA); the answer comes back to the page, which then
     * opens the key again (its first handle predates the container), exports the certificate that the CA issued
     * and finds its serial in the list of the container's certificates. The SDK's started log upload reaches the CA.
     */
    @Test
    public void aPageAppliesForACertificateAndExportsTheOneTheCaIssued() throws Exception {
        ECWebFragment page = appliedOnAPage("13900000000", "Alice@123", "alice", "123456");
        // Id 5 follows the four ids that appliedOnAPage used.
        org.bouncycastle.cert.X509CertificateHolder issued = exported(page, 5);
        assertEquals("CN=Local CA,C=CN", issued.getIssuer().toString());
        assertTrue(issued.getSubject().toString(), issued.getSubject().toString().contains("CN=alice"));

        String answer = call(page, "EpointJSBridge://mobileShieldNewApi:6/getSerialList?{}");
        // toString(16) gives lowercase hex without leading zeros. The answer is lowercased so the
        // list's letter case does not matter. The trailing comma requires the entry to end where
        // the serial ends.
        assertTrue(answer, answer.toLowerCase().contains(issued.getSerialNumber().toString(16) + ","));
        // The test waits through AppHost.until for an mkeylog upload to be recorded, then checks
        // that the first one carries a file:log part.
        AppHost.until(() -> !server.UploadRoutes.uploads("mkeylog").isEmpty());
        assertTrue(server.UploadRoutes.uploads("mkeylog").get(0).has("file:log"));
    }

    /** After the page deletes the key, a reapply for the certificate's serial gets a new one from the CA. */
    @Test
    public void aPageReappliesAfterDeletingTheKey() throws Exception {
        ECWebFragment page = appliedOnAPage("13900000000", "Alice@123", "alice-two", "123456");
        org.bouncycastle.cert.X509CertificateHolder lost = exported(page, 5);
        String answer = call(page, "EpointJSBridge://mobileShieldNewApi:6/getSerialList?{}");
        // The serial is the first entry of the comma-separated result.data, which is the issued
        // certificate's serial passed to reApplyUserCert below.
        String serial = JsonParser.parseString(answer.substring(answer.indexOf('(') + 1, answer.lastIndexOf(')'))).getAsJsonObject()
                .getAsJsonObject("responseData").getAsJsonObject("result").get("data").getAsString().split(",")[0];
        // deleteKey uses id 7, and the reapply uses 8.
        answer = call(page, "EpointJSBridge://mobileShieldNewApi:7/deleteKey?{}");
        assertTrue(answer, answer.contains("\"code\":1"));

        answer = call(page, "EpointJSBridge://mobileShieldNewApi:8/reApplyUserCert?{\"pin\":\"123456\",\"parameter\":\"123456\",\"certSerial\":\"" + serial
                + "\",\"userName\":\"alice-two\",\"mobile\":\"13900000000\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        // the page opens the key again (deleteKey dropped its handle) and exports the reissued certificate
        answer = call(page, "EpointJSBridge://mobileShieldNewApi:9/getCertOperInstance?{\"certApplyNO\":\"A-alice-two\",\"userCN\":\"alice-two\",\"algorithm\":\"SM2_1\",\"algKeyLen\":\"256\",\"isDouble\":\"0\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        // Id 10 follows the reopen at id 9.
        org.bouncycastle.cert.X509CertificateHolder reissued = exported(page, 10);
        // Both the serial and the public key differ, so the reissued certificate belongs to a new
        // key pair and is not the lost certificate returned again.
        assertNotEquals(lost.getSerialNumber(), reissued.getSerialNumber());
        assertNotEquals(lost.getSubjectPublicKeyInfo(), reissued.getSubjectPublicKeyInfo());
    }
}
