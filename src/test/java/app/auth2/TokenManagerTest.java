package app.auth2;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.AppContext;
import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tokens (cert job 9): TokenManager refreshes the token that it stores (through ICommonInfoProvider) at the backend's rest/oauth2/token
 * (the new token's expiry saved as an absolute time); a refresh the server answers 401 posts the
 * relogin event 257.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TokenManagerTest {

    public static class Relogin {
        final CountDownLatch posted = new CountDownLatch(1);
        int type;

        @Subscribe
        public void on(MessageEvent event) {
            type = event.type;
            posted.countDown();
        }
    }

    static class Reply implements ResponseCallback<JsonObject> {
        final CountDownLatch done = new CountDownLatch(1);
        JsonObject token;
        int failure;

        @Override
        public void onResponse(JsonObject response) {
            token = response;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message, JsonObject body) {
            failure = code;
            done.countDown();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication());
        AppContext.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        ConfigStore.INSTANCE.putString("oauth-rest-url", BackendServer.base() + "rest/");
    }

    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void refreshGivesANewTokenWithItsExpiry() throws Exception {
        String login = new OkHttpClient().newCall(new Request.Builder().url(BackendServer.base() + "rest/oauth2/token")
                .post(new FormBody.Builder().add("grant_type", "password").add("username", "demo").add("password", "Demo@123").build())
                .build()).execute().body().string();
        JsonObject old = JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("custom");
        ServiceLocator.getService(ICommonInfoProvider.class).setToken(new JSONObject(old.toString()));

        Reply reply = new Reply();
        TokenManager.getInstance().refreshToken(true, reply);
        await(reply.done);
        assertNotEquals(old.get("access_token").getAsString(), reply.token.get("access_token").getAsString());
        assertTrue(reply.token.get("expires_since1970").getAsLong() > System.currentTimeMillis());
        assertFalse(TokenManager.getInstance().isExpires(TokenManager.getInstance().tokenBean));
    }

    @Test
    public void refusedRefreshPostsRelogin() throws Exception {
        ServiceLocator.getService(ICommonInfoProvider.class).setToken(new JSONObject("{\"refresh_token\":\"unknown\"}"));
        Relogin relogin = new Relogin();
        EventBus.getDefault().register(relogin);
        try {
            TokenManager.getInstance().refreshToken(true, new Reply());
            await(relogin.posted);
            assertEquals(257, relogin.type);
            assertFalse(TokenManager.getInstance().isGettingToken);
        } finally {
            EventBus.getDefault().unregister(relogin);
        }
    }
}
