/*
 * Drives the work area's screens end to end under Robolectric against the test backend. Helpers
 * sign in, host a routed fragment in a bare activity, poll the main looper until a view or dialog
 * appears, post to backend endpoints with the session token and render the screen to a PNG. The
 * home test needs the signed-in token both for its routed tab and for its direct posts. The After
 * hook closes the pages each test opened before the next one starts.
 */
package com.quaralia.workarea.bzt.features.mainfragment;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.mobileframenew.mshield.myt.upperversion.R;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;

import app.api.registry.ApiRegistry;
import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import com.quaralia.plugin.router.PluginRouter;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home card page (/fragment/bztmodule) checks the password status, then the secrecy agreement, and shows
 * the secrecy notice to a user who has not agreed, records the consent, then shows the user's platform and its cards;
 * a web tab (/fragment/mine) loads the page that the app parameters name and the backend serves;
 * the SSO plugin (BztSsoServerPluginOperation over the generic one) refreshes and saves the token;
 * the work area's JS APIs are found under the names pages call, and a call reaches its API.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BztHomeTest {
    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** alice, whose tabs are the work area's, signed in through the launch and the login page. */
    private static void signedIn() throws Exception {
        // A null result from signIn fails the test here, before any step that needs the stored
        // token.
        assertNotNull(AppHost.signIn("13900000000", "Alice@123"));
    }

    private static FragmentActivity host(String route) {
        return host(PageRouter.getsInstance().build(route));
    }

    private static FragmentActivity host(com.quaralia.pagerouter.core.Postcard route) {
        // navigation() builds the page for the route; the cast holds only when the route names a
        // fragment.
        Fragment page = (Fragment) route.navigation();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and idling the main looper then runs
        // whatever the page posted while starting.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls up to 100 times, each round sleeping 100 ms of real time for background work and
     * advancing the main looper by 200 ms. It returns the first non-null value of what, or null
     * after about 10 s of real time.
     */
    private static Object await(java.util.function.Supplier<Object> what) throws InterruptedException {
        Object found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            found = what.get();
        }
        return found;
    }

    private static android.view.View find(android.view.View view, String text) {
        // Depth-first search for the first TextView whose text equals the given string exactly;
        // contentEquals compares the CharSequence directly, spans and all.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The notice shows its text; 同意 records the consent on the server, then the user's platform and its cards show. */
    @Test
    public void homeShowsTheSecrecyNoticeThenThePlatformAndItsCards() throws Exception {
        signedIn();
        // the user's tab list holds the module; main opens a tab's route with its guid
        JsonObject tab = null;
        // Keeps the tab entry whose android route is the module's; if several match, the last one
        // wins.
        for (com.google.gson.JsonElement t : post("rest/mobile/system/tablist").getAsJsonArray("tablist")) {
            if ("/fragment/bztmodule".equals(t.getAsJsonObject().get("android").getAsString())) tab = t.getAsJsonObject();
        }
        assertNotNull("the module's tab", tab);
        FragmentActivity activity = host(PageRouter.getsInstance().build("/fragment/bztmodule").withString("tabguid", tab.get("tabguid").getAsString()));
        // The notice is taken as the newest dialog once it is showing; await returns null, and the
        // assertion fails, if none shows within its rounds.
        AlertDialog notice = (AlertDialog) await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("the secrecy notice", notice);
        // Before consent the stored flag reads as an empty string; the positive button must turn
        // it into "1" both locally and on the server.
        assertEquals("", ConfigStore.INSTANCE.getString("bzt_user_check_secret"));
        assertEquals(activity.getString(R.string.bzt_secret_notice), shadowOf(notice).getMessage().toString());

        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The company name stands for the user's platform and is found as an exact TextView text
        // anywhere under the decor view.
        assertNotNull("the platform shows", await(() -> find(activity.getWindow().getDecorView(), "示例科技有限公司")));
        assertEquals("1", ConfigStore.INSTANCE.getString("bzt_user_check_secret"));
        assertEquals("1", post("rest/mobile/mcert/app/user/checkagreement").get("isagreed").getAsString());
        assertNotNull("the grid card of the platform", await(() -> find(activity.getWindow().getDecorView(), "示例小程序")));
        draw(activity, "bzt-module");
    }

    private static JsonObject post(String path) throws Exception {
        // Every call posts a form whose params field is an empty JSON object, with the current
        // access token as a bearer header, so the call carries the signed-in user's session.
        Request request = new Request.Builder().url(BackendServer.base() + path)
                .header("Authorization", "Bearer " + ServiceLocator.getService(ICommonInfoProvider.class).getToken().optString("access_token"))
                .post(new FormBody.Builder().add("params", "{}").build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            // Only the custom member of the reply is returned, and Gson gives null when the reply
            // has none; try-with-resources closes the response.
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("custom");
        }
    }

    private static void draw(android.app.Activity activity, String name) throws Exception {
        android.view.View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at a fixed 1080 by 1920 pixels, so a bitmap of
        // the same size holds the full screen.
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The target folder must already exist, otherwise FileOutputStream throws; the quality of
        // 100 does not matter for lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The tab's address comes from the backend's app parameters and names a page that the backend serves. */
    @Test
    public void webTabLoadsItsServedPage() throws Exception {
        // The app is only launched here, with no sign-in, before the mine tab is routed.
        AppHost.launch();
        FragmentActivity activity = host("/fragment/mine");
        BztMineFragment tab = (BztMineFragment) activity.getSupportFragmentManager().getFragments().get(0);
        String url = tab.getPageUrl();
        assertTrue(url, url.startsWith(BackendServer.base()));
        // The web view's last load may carry more after the page address, so only the prefix is
        // compared.
        assertTrue(String.valueOf(shadowOf(tab.wvContainer).getLastLoadedUrl()).startsWith(url));
        // Fetches the same address directly to prove the backend serves an HTML page there.
        try (okhttp3.Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("<body>"));
        }
    }

    @Test
    public void ssoPluginRefreshesAndSavesTheToken() throws Exception {
        signedIn();
        // The token is read through the service locator before and after the refresh to show that
        // the stored one changed.
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        String old = info.getToken().optString("access_token");
        Thread.sleep(2100); // the SSO model answers a refresh within 2 s of the last result with that result
        Map<String, String> request = new HashMap<>();
        request.put("method", "refreshToken");
        // as the pages' auth.refreshToken sends it: a refresh even of a valid token
        request.put("isforce", "1");
        List<JsonObject> replies = new ArrayList<>();
        PluginRouter.getInstance().callByPath(RuntimeEnvironment.getApplication(), "sso.provider.serverOperation", request,
                new ResponseCallback<JsonObject>() {
                    @Override public void onResponse(JsonObject data) { replies.add(data); }
                    // A failure becomes a {"failed": code} object, so the assertion below prints
                    // the code instead of failing with no detail.
                    @Override public void onFailure(int code, String message, JsonObject data) { replies.add(JsonParser.parseString("{\"failed\":" + code + "}").getAsJsonObject()); }
                });
        // Waits up to about 10 s of real time, idling the main looper each round so posted replies
        // are delivered.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one reply is expected, so the callback must not fire both on success and on
        // failure, nor twice.
        assertEquals(1, replies.size());
        String fresh = info.getToken().optString("access_token");
        assertTrue(replies.get(0).toString(), replies.get(0).has("access_token"));
        // Matching the stored token against the reply shows the plugin saved what it returned, not
        // only answered with it.
        assertEquals(replies.get(0).get("access_token").getAsString(), fresh);
        assertNotEquals(old, fresh);
    }

    @Test
    public void pagesReachTheWorkAreaApisByName() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiRegistry registry = new ApiRegistry(page);
        // Some names differ only in letter case, as with BztEjsApi and BZTEJSApi, and each listed
        // name must resolve after loading.
        List<String> names = Arrays.asList("mobileShieldNewApi", "BztEjsApi", "BZTEJSApi", "bjmEjsApi", "jjEjsApi", "tbejsapi", "event");
        registry.loadServiceApis(new HashSet<>(names));
        for (String name : names) assertNotNull(name, registry.findApi(name));

        File image = new File(page.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        JsonObject params = new JsonObject();
        params.addProperty("imgPath", image.getPath());
        List<JsonObject> replies = new ArrayList<>();
        // The three bytes 0x01 0x02 0x03 encode in Base64 as AQID, which the reply must contain.
        registry.findApi("BztEjsApi").invoke("BztEjsApi", "imgToBase64", params, r -> { replies.add(r); return null; }, null);
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).toString(), replies.get(0).toString().contains("AQID"));
    }

    @Test
    public void imgToBase64ReadsNoFileOutsideThePictureFolders() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiRegistry registry = new ApiRegistry(page);
        registry.loadServiceApis(new HashSet<>(Arrays.asList("BztEjsApi")));
        // Same bytes as above, but in the files folder rather than the cache folder, so the path
        // lies outside the picture folders the test name refers to.
        File notes = new File(page.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(new byte[]{1, 2, 3});
        }
        JsonObject params = new JsonObject();
        params.addProperty("imgPath", notes.getPath());
        List<JsonObject> replies = new ArrayList<>();
        registry.findApi("BztEjsApi").invoke("BztEjsApi", "imgToBase64", params, r -> { replies.add(r); return null; }, null);
        assertEquals(1, replies.size());
        // A single reply with code 0 is what the test expects for the refused path; the reply text
        // serves as the failure message.
        assertEquals(replies.get(0).toString(), 0, replies.get(0).get("code").getAsInt());
    }
}
