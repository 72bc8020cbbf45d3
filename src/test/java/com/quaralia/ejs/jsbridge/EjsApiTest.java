/*
 * Drives EJS bridge calls end to end against a locally started backend, one freshly opened
 * EJSWebLoader page per test. Each call goes in through the web view's call method, and the reply
 * is read back from the last javascript: URL the shadow web view loaded. The tests cover clipboard
 * and API probing, link opening, auth codes, audio, page routing, location updates after config,
 * and the BYT region screen with its tabs. Tests that need the full app call AppHost.launch and
 * then reopen the page. closePages tears every page down after each test.
 */
package com.quaralia.ejs.jsbridge;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ejs.view.webview.EJSWebView;

import android.view.ViewGroup;
import android.widget.TextView;
import com.quaralia.app.project.byt.view.BytMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EJS APIs: a page opened in EJSWebLoader calls window.ejsBridge.call("EpointJSBridge://...");
 * JSBridge finds the module by its RegisterName and the answer goes back to the page's port.
 */
@RunWith(RobolectricTestRunner.class)
public class EjsApiTest {

    /**
     * The loader activity from the last openPage; tests that reopen the page replace it.
     */
    private EJSWebLoader activity;
    /**
     * The web view inside the loader's fragment; call injects messages into it and reads replies
     * from it.
     */
    private EJSWebView page;

    /**
     * Starts the backend once for the whole class, because every page and its bridge modules load
     * from BackendServer.base().
     */
    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void openPage() {
        Application app = AppHost.device();
        // The EJSBean extra carries the page URL, which is the backend's h5/index.html.
        Intent intent = new Intent(app, EJSWebLoader.class).putExtra("bean", new EJSBean(BackendServer.base() + "h5/index.html"));
        // setup() takes the activity through create, start and resume, so the fragment and its web
        // view exist afterwards.
        activity = Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get();
        // Runs the work queued on the main looper during setup, so the fragment's web view can be
        // fetched on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.ejsFragment.getWebView();
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** The page's call through its JS interface; the reply is the JSON the page's port receives. */
    private JsonObject call(String message) throws Exception {
        // The URL loaded before the call, so the loop can tell the reply apart from earlier loads.
        String before = shadowOf(page).getLastLoadedUrl();
        page.call(message);
        // Polls for up to 15 s, idling the main looper every 20 ms so that answers posted back to
        // the UI thread get delivered.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && url != before && url.startsWith("javascript:")) {
                // Takes the text between the first '(' and the last ')', so a load like
                // javascript:f({"responseData":{...}}) yields the JSON object that was passed in.
                String json = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
                // Only responseData is returned; the code, msg and result fields the tests check
                // all sit inside it.
                return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("responseData");
            }
            Thread.sleep(20);
        }
        // On timeout the method returns null, so a test that reads a field straight away fails
        // with a NullPointerException. The tests at openUrl and openBYTRegion assert non-null
        // first.
        return null;
    }

    @Test
    public void runtimeAnswersThroughThePageThatHostsTheCall() throws Exception {
        // The clipboard call answers code 1, and the text really lands in the system clipboard
        // read back below.
        JsonObject copied = call("EpointJSBridge://runtime:1/clipboard?{\"text\":\"copied\"}");
        assertEquals(1, copied.get("code").getAsInt());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // canIUse maps each requested API name to a boolean: two registered APIs give true, while
        // card.show and an unregistered name give false.
        JsonObject can = call("EpointJSBridge://runtime:2/canIUse?{\"apis\":[\"auth.getToken\",\"audio.startPlay\",\"card.show\",\"nothing\"]}")
                .getAsJsonObject("result");
        assertTrue(can.get("auth.getToken").getAsBoolean());
        assertTrue(can.get("audio.startPlay").getAsBoolean());
        assertFalse(can.get("card.show").getAsBoolean());
        assertFalse(can.get("nothing").getAsBoolean());
    }

    @Test
    public void openUrlOpensTheLinkAndAnswersThePage() throws Exception {
        // openUrl answers the page and also fires an ACTION_VIEW intent whose data is the given
        // URL.
        JsonObject opened = call("EpointJSBridge://runtime:15/openUrl?{\"url\":\"https://127.0.0.1/doc.html\"}");
        assertNotNull(opened);
        assertEquals(1, opened.get("code").getAsInt());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/doc.html", view.getDataString());
    }

    @Test
    public void authGivesTheSignedInUserACodeForTheApp() throws Exception {
        // Before any sign-in the request is refused with code 0 and that exact msg.
        JsonObject refused = call("EpointJSBridge://auth:3/getUserAuthCode?{\"appkey\":\"valvirio\"}");
        assertEquals(0, refused.get("code").getAsInt());
        assertEquals("未登录", refused.get("msg").getAsString());

        // Signing in on the same page makes the next call, with the same appkey, return a
        // non-empty result.code.
        AppHost.signIn("13800000000", "Demo@123");
        JsonObject code = call("EpointJSBridge://auth:4/getUserAuthCode?{\"appkey\":\"valvirio\"}");
        // The reply's JSON is the failure message, so a wrong code shows what the bridge actually
        // answered.
        assertEquals(code.toString(), 1, code.get("code").getAsInt());
        assertFalse(code.getAsJsonObject("result").get("code").getAsString().isEmpty());
        // an app that the platform does not know gets none
        assertEquals(0, call("EpointJSBridge://auth:5/getUserAuthCode?{\"appkey\":\"nosuchapp\"}").get("code").getAsInt());
    }

    @Test
    public void audioPlaysOnlyAFileThatExists() throws Exception {
        JsonObject missing = call("EpointJSBridge://audio:5/startPlay?{\"path\":\"/no/such/file.amr\"}");
        assertEquals(0, missing.get("code").getAsInt());
        assertEquals(activity.getString(com.quaralia.ejs.R.string.file_not_found), missing.get("msg").getAsString());
        assertEquals(1, call("EpointJSBridge://audio:6/stopPlay?{}").get("code").getAsInt());
    }

    @Test
    public void pageOpensTheUrlInANewEcScreenAndUnknownApisAreRefused() throws Exception {
        // the app's work area (its personalInit) puts FixedPageApi in place of page: the URL opens as an EC page
        page.call("EpointJSBridge://page:7/open?{\"pageUrl\":\"https://127.0.0.1/next.html\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.quaralia.ec.view.ECWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://127.0.0.1/next.html", next.getStringExtra("pageUrl"));

        // An unregistered module:method pair is answered with a msg that names it as card.show.
        JsonObject unknown = call("EpointJSBridge://card:9/show?{}");
        assertTrue(unknown.get("msg").getAsString().contains("card.show"));
    }

    @Test
    public void aPageStartsLocationUpdatesAfterItsConfigAndReachesTheWorkAreaApi() throws Exception {
        // Launches the full app and opens a new page, so the work-area APIs are registered before
        // the first call.
        AppHost.launch();
        openPage();
        // Before config supplies an appkey, startLocationUpdate is refused with this message.
        assertEquals("请先调用 ejs.config 并传递 appkey", call("EpointJSBridge://runtime:10/startLocationUpdate?{}").get("msg").getAsString());
        // Both location permissions are granted before the start call, which then answers code 1
        // once config has succeeded.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(1, call("EpointJSBridge://event:11/config?{\"appkey\":\"demoapplet\"}").get("code").getAsInt());
        assertEquals(1, call("EpointJSBridge://runtime:12/startLocationUpdate?{}").get("code").getAsInt());
        // the work area's ztbEjsApi, the class that EC pages' wrapper calls too, answers an EJS page
        JsonObject scheme = call("EpointJSBridge://ztbEjsApi:14/getURLScheme?{}");
        // The URL scheme returned must equal the url_scheme string resource of the upper-version
        // package.
        assertEquals(scheme.toString(), activity.getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.url_scheme),
                scheme.getAsJsonObject("result").get("urlScheme").getAsString());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void openBytRegionOpensTheRegionsMainPageWithItsTabs() throws Exception {
        AppHost.launch();
        openPage();
        // Clears earlier started intents so the next one read is the BYT activity.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        // The platform REST URL comes from the common info provider, so the region is opened
        // against the same platform the app uses.
        String platform = service.locator.ServiceLocator.getService(com.quaralia.platform.service.providers.ICommonInfoProvider.class).getPlatformRestUrl();
        // Three tabs: two native ones, type "0" with android fragment paths, and one H5 tab, type
        // "1", whose page is served by the backend; the adapter count of 3 below matches them.
        JsonObject opened = call("EpointJSBridge://BZTEJSApi:20/openBYTRegion?{\"platformurl\":\"" + platform + "\",\"tablist\":{\"custom\":{\"tablist\":"
                + "[{\"tabguid\":\"t1\",\"name\":\"区域设置\",\"type\":\"0\",\"android\":\"/fragment/mainsetting\"},"
                + "{\"tabguid\":\"t2\",\"name\":\"区域首页\",\"type\":\"0\",\"android\":\"/fragment/home\"},"
                + "{\"tabguid\":\"t3\",\"name\":\"区域公告\",\"type\":\"1\",\"h5\":\"" + BackendServer.base() + "h5/notice/index.html\"}]}}}");
        assertEquals(1, opened.get("code").getAsInt());
        Intent next = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(BytMainActivity.class.getName(), next.getComponent().getClassName());
        // The started intent is opened as a real BytMainActivity so its pager and tab views can be
        // inspected.
        BytMainActivity byt = AppHost.open(BytMainActivity.class, next);
        assertEquals(3, byt.pagerAdapter.getCount());
        // The tab container's first child holds one view per tab, and each tab's first child is
        // its title TextView.
        ViewGroup tabs = (ViewGroup) byt.binding.tabContainer.getChildAt(0);
        assertEquals("区域设置", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());
        // the tabs walked in any order: each shows its page again, the settings tab with the one user centre it had
        androidx.fragment.app.Fragment settings = byt.pagerAdapter.getItem(0);
        // The row count of the settings tab's user centre is recorded before the tabs are walked.
        int rows = ((app.usercenter.UserCenterFragment) settings.getChildFragmentManager().getFragments().get(0)).getSettingItems().size();
        // The order 1,2,1,0,2,0 revisits every tab and returns to tab 0 twice. Each click must
        // select that pager item, with a view attached to the window.
        for (int tab : new int[]{1, 2, 1, 0, 2, 0}) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, byt.binding.viewPager.getCurrentItem());
            assertNotNull(byt.pagerAdapter.getItem(tab).getView());
            assertTrue(byt.pagerAdapter.getItem(tab).getView().isAttachedToWindow());
        }
        // After the walk, the settings fragment still holds exactly one child fragment, a user
        // centre with the same row count as before.
        assertEquals(1, settings.getChildFragmentManager().getFragments().size());
        app.usercenter.UserCenterFragment centre = (app.usercenter.UserCenterFragment) settings.getChildFragmentManager().getFragments().get(0);
        assertNotNull(centre.getView());
        assertEquals(rows, centre.getSettingItems().size());
        com.quaralia.app.widget.ChooseOrderTest.draw(byt.getWindow().getDecorView(), "byt-main");
    }

    @Test
    public void openBytRegionWithoutTabsAnswersThatTheRegionDidNotOpen() throws Exception {
        AppHost.launch();
        openPage();
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        String platform = service.locator.ServiceLocator.getService(com.quaralia.platform.service.providers.ICommonInfoProvider.class).getPlatformRestUrl();
        // With no tablist the call still answers, but with code 0, and no activity is started.
        JsonObject refused = call("EpointJSBridge://BZTEJSApi:21/openBYTRegion?{\"platformurl\":\"" + platform + "\"}");
        assertNotNull("the page gets an answer", refused);
        assertEquals(0, refused.get("code").getAsInt());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
