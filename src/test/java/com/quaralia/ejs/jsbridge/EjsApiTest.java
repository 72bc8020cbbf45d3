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
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.common.ConfigStore;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EJS APIs (web job 1): a page opened in EJSWebLoader calls window.ejsBridge.call("EpointJSBridge://...");
 * JSBridge finds the module by its RegisterName and the answer goes back to the page's port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EjsApiTest {

    private EJSWebLoader activity;
    private EJSWebView page;

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void openPage() {
        Application app = AppHost.device();
        ConfigStore.INSTANCE.putString("oauth-rest-url", BackendServer.base() + "rest/");
        Intent intent = new Intent(app, EJSWebLoader.class).putExtra("bean", new EJSBean(BackendServer.base() + "h5/index.html"));
        activity = Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = activity.ejsFragment.getWebView();
    }

    /** The page's call through its JS interface; the reply is the JSON the page's port receives. */
    private JsonObject call(String message) throws Exception {
        String before = shadowOf(page).getLastLoadedUrl();
        page.call(message);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String url = shadowOf(page).getLastLoadedUrl();
            if (url != null && url != before && url.startsWith("javascript:")) {
                String json = url.substring(url.indexOf('(') + 1, url.lastIndexOf(')'));
                return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("responseData");
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void runtimeAnswersThroughThePageThatHostsTheCall() throws Exception {
        JsonObject copied = call("EpointJSBridge://runtime:1/clipboard?{\"text\":\"copied\"}");
        assertEquals(1, copied.get("code").getAsInt());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        JsonObject can = call("EpointJSBridge://runtime:2/canIUse?{\"apis\":[\"auth.getToken\",\"audio.startPlay\",\"card.show\",\"nothing\"]}")
                .getAsJsonObject("result");
        assertTrue(can.get("auth.getToken").getAsBoolean());
        assertTrue(can.get("audio.startPlay").getAsBoolean());
        assertFalse(can.get("card.show").getAsBoolean());
        assertFalse(can.get("nothing").getAsBoolean());
    }

    @Test
    public void authGivesTheSignedInUserACodeForTheApp() throws Exception {
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        info.setLogin(false);
        JsonObject refused = call("EpointJSBridge://auth:3/getUserAuthCode?{\"appkey\":\"valvirio\"}");
        assertEquals(0, refused.get("code").getAsInt());
        assertEquals("未登录", refused.get("msg").getAsString());

        String login = new OkHttpClient().newCall(new Request.Builder().url(BackendServer.base() + "rest/oauth2/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "demo").add("password", "Demo@123").build())
                .build()).execute().body().string();
        info.setToken(new JSONObject(JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("custom").toString()));
        info.setLogin(true);
        JsonObject code = call("EpointJSBridge://auth:4/getUserAuthCode?{\"appkey\":\"valvirio\"}");
        assertEquals(code.toString(), 1, code.get("code").getAsInt());
        assertFalse(code.getAsJsonObject("result").get("code").getAsString().isEmpty());
    }

    @Test
    public void audioPlaysOnlyAFileThatExists() throws Exception {
        JsonObject missing = call("EpointJSBridge://audio:5/startPlay?{\"path\":\"/no/such/file.amr\"}");
        assertEquals(0, missing.get("code").getAsInt());
        assertEquals(activity.getString(com.quaralia.ejs.R.string.file_not_found), missing.get("msg").getAsString());
        assertEquals(1, call("EpointJSBridge://audio:6/stopPlay?{}").get("code").getAsInt());
    }

    @Test
    public void pageOpensTheUrlInANewEjsScreenAndUnknownApisAreRefused() throws Exception {
        assertEquals(1, call("EpointJSBridge://page:7/open?{\"pageUrl\":\"https://127.0.0.1/next.html\"}").get("code").getAsInt());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EJSWebLoader.class.getName(), next.getComponent().getClassName());
        assertEquals("https://127.0.0.1/next.html", ((EJSBean) next.getSerializableExtra("bean")).pageUrl);

        assertEquals(0, call("EpointJSBridge://page:8/open?{}").get("code").getAsInt());
        JsonObject unknown = call("EpointJSBridge://card:9/show?{}");
        assertTrue(unknown.get("msg").getAsString().contains("card.show"));
    }
}
