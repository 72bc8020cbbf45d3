/*
 * Runs TokenManager's refresh against the local BackendServer, once with a signed-in session and
 * twice with a refresh token the server rejects. Relogin and Reply each count a latch down when
 * their callback arrives, and await idles the main looper while it waits so callbacks posted to
 * the main thread get to run. The server starts once for the class, while each test launches or
 * signs in and then closes its pages afterwards.
 */
package app.auth2;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tokens: TokenManager refreshes the token that it stores (through ICommonInfoProvider) at the backend's rest/oauth2/token
 * (the new token's expiry saved as an absolute time); a refresh the server answers 401 posts the
 * relogin event 257.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

    /**
     * EventBus subscriber that records the type of the event it receives and releases the waiting
     * test.
     */
    public static class Relogin {
        final CountDownLatch posted = new CountDownLatch(1);
        int type;

        @Subscribe
        public void on(MessageEvent event) {
            type = event.type;
            posted.countDown();
        }
    }

    /**
     * Collects a refresh outcome: a response keeps the token, a failure keeps its code, and either
     * one releases the latch.
     */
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
        // Started once for the class; every test talks to this server.
        BackendServer.start();
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /**
     * Waits up to 20 s in 20 ms slices, idling the main looper between them; on timeout it returns
     * quietly and the assertions that follow fail.
     */
    private static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void refreshGivesANewTokenWithItsExpiry() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        // The stored token is read before the refresh so the new access token can be compared with
        // it.
        JSONObject old = ServiceLocator.getService(ICommonInfoProvider.class).getToken();

        Reply reply = new Reply();
        TokenManager.getInstance().refreshToken(true, reply);
        await(reply.done);
        assertNotEquals(old.getString("access_token"), reply.token.get("access_token").getAsString());
        // expires_since1970 is an absolute time in milliseconds, so it must lie after the current
        // time.
        assertTrue(reply.token.get("expires_since1970").getAsLong() > System.currentTimeMillis());
        // The refresh also updates TokenManager's own tokenBean, which must no longer count as
        // expired.
        assertFalse(TokenManager.getInstance().isExpires(TokenManager.getInstance().tokenBean));
    }

    @Test
    public void refusedRefreshPostsRelogin() throws Exception {
        AppHost.launch();
        // a stored token that the server does not know
        ServiceLocator.getService(ICommonInfoProvider.class).setToken(new JSONObject("{\"refresh_token\":\"unknown\"}"));
        // The subscriber is registered before the refresh so the event cannot be posted before
        // anyone listens.
        Relogin relogin = new Relogin();
        EventBus.getDefault().register(relogin);
        try {
            TokenManager.getInstance().refreshToken(true, new Reply());
            await(relogin.posted);
            assertEquals(257, relogin.type);
            // Once the refusal is handled, the in-progress flag must be cleared again.
            assertFalse(TokenManager.getInstance().isGettingToken);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus for later
            // tests.
            EventBus.getDefault().unregister(relogin);
        }
    }

    @Test
    public void refusedRefreshAlsoAnswersTheCaller() throws Exception {
        AppHost.launch();
        ServiceLocator.getService(ICommonInfoProvider.class).setToken(new JSONObject("{\"refresh_token\":\"unknown\"}"));
        Reply reply = new Reply();
        TokenManager.getInstance().refreshToken(true, reply);
        await(reply.done);
        // The server's 401 must reach the caller's onFailure as the failure code, alongside the
        // relogin event.
        assertEquals(401, reply.failure);
    }
}
