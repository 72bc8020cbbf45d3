package app.home;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.app.AppHost;

import org.json.JSONObject;

import java.util.function.BooleanSupplier;

import app.common.ConfigStore;
import lib.core.frame.common.helper.ConfigManager;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/** Part home's tests: the app set up as after its start (settings from the backend, a device id) and signed in. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** The backend, and the app's settings as system/appstartparams hands them over, pointed at it; returns the user's info provider. */
    public static ICommonInfoProvider start() throws java.io.IOException {
        BackendServer.start();
        AppHost.device();
        String b = BackendServer.base();
        ConfigManager.getInstance().setPlatformRestUrl(b + "rest/mobile/");
        String[] keys = {"business-rest-url", b + "rest/mobile/", "oauth-rest-url", b + "rest/", "message-rest-url", b + "rest/message/",
                "helpcenter_baseurl", b + "rest/", "tipsUrl", b + "rest/mobile/getcornercountlist_v7", "message-channel-id", "channel-notice"};
        for (int i = 0; i < keys.length; i += 2) ConfigStore.INSTANCE.putString(keys[i], keys[i + 1]);
        return ServiceLocator.getService(ICommonInfoProvider.class);
    }

    /** Signs demo in at the backend and hands the token and user info to the app, as the login does. */
    public static JsonObject signIn(ICommonInfoProvider info) throws Exception {
        String login = new OkHttpClient().newCall(new Request.Builder().url(BackendServer.base() + "rest/oauth2/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "demo").add("password", "Demo@123").build())
                .build()).execute().body().string();
        JsonObject token = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("custom");
        info.setToken(new JSONObject(token.toString()));
        return token;
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("await.ms", 20000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
