/*
 * Registration is exercised end to end against the one in-process backend. Each call goes through
 * PluginRouter by path with a Reply. await pumps the Robolectric main looper until that reply
 * arrives. The outcome is checked in four places: the device number the backend stored, read by
 * reflection; the status flag in AppConfig; and the services the application started or stopped.
 * The steps share the signed-in session and the backend's stored user, so they must run in this
 * order: register, unregister, then register with a rejected token.
 */
package push.manager;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.message.service.MessageMqttService;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.plugin.router.PluginRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.callback.ResponseCallback;
import app.settings.AppConfig;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push registration as a page asks for it: "epointpush.provider.operation"
 * through PluginRouter reaches PushBridgeHandler, PushManager2 registers with TpnsPushManagerImpl
 * (the IPushManagerProvider service; the TPNS stand-in hands back a token) and sends the token as
 * the device number through "message.provider.serverOperation" to the message server, which starts
 * the MQTT message service; unregistering sends "clean" and stops it. A token the server does not
 * know is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Records whichever callback arrives, success or failure, and counts down once, so a waiter on
     * done wakes on either outcome; the field of the path not taken stays null.
     */
    public static class Reply implements ResponseCallback<JsonObject> {
        public final CountDownLatch done = new CountDownLatch(1);
        public JsonObject answer;
        public String failure;

        @Override
        public void onResponse(JsonObject response) {
            answer = response;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message, JsonObject body) {
            // Joined as code, a space, then the message, so a 401 reads "401 …" and the startsWith
            // check below can match the code.
            failure = code + " " + message;
            done.countDown();
        }
    }

    /**
     * Runs once for the whole class, before any test; every request in this class reaches this one
     * backend.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /**
     * Polls instead of blocking: Robolectric's paused main looper runs queued work only when
     * idled, so each round idles it and then waits up to 20 ms. After 15 s it returns without
     * failing, and the null answer or failure makes the asserts fail instead.
     */
    public static void await(CountDownLatch latch) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            latch.await(20, TimeUnit.MILLISECONDS);
        }
    }

    @After
    public void closePages() {
        com.quaralia.app.AppHost.closePages();
    }

    /** The device number that the backend holds for demo. */
    private static String serverDeviceNumber() throws Exception {
        // find is static, so it is invoked with a null receiver; setAccessible lets the test call
        // it and read deviceNum whatever their visibility.
        Method find = Class.forName("server.Store").getDeclaredMethod("find", String.class);
        find.setAccessible(true);
        Object user = find.invoke(null, "demo");
        Field number = user.getClass().getDeclaredField("deviceNum");
        number.setAccessible(true);
        return (String) number.get(user);
    }

    /**
     * Every call sends isreregister as "1", and blocks until the reply or the 15 s limit.
     */
    private static Reply push(String method) throws InterruptedException {
        Reply reply = new Reply();
        PluginRouter.getInstance().callByPath(RuntimeEnvironment.getApplication(), "epointpush.provider.operation",
                Map.of("method", method, "isreregister", "1"), reply);
        await(reply.done);
        return reply;
    }

    @Test
    public void registerSendsTheTokenAsDeviceNumberAndUnregisterCleansIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.quaralia.app.AppHost.signIn("13800000000", "Demo@123");

        Reply registered = push("registerPush");
        assertNull(registered.failure);
        String token = registered.answer.get("token").getAsString();
        assertFalse(token.isEmpty());
        // The message argument prints the whole answer if the numbers differ.
        assertEquals(registered.answer.toString(), token, serverDeviceNumber());
        assertEquals("1", AppConfig.getConfigValue(PushManager2.STATUS_KEY));
        // Pops the oldest service start Robolectric recorded, so the MQTT service must be the
        // first service started since the application was created.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MessageMqttService.class.getName(), started.getComponent().getClassName());

        Reply unregistered = push("unRegisterPush");
        assertNull(unregistered.failure);
        assertEquals("clean", serverDeviceNumber());
        assertEquals("0", AppConfig.getConfigValue(PushManager2.STATUS_KEY));
        assertNotNull(shadowOf(app).getNextStoppedService());

        // a token the server does not know: the device number is refused with 401
        ServiceLocator.getService(ICommonInfoProvider.class).setToken(new JSONObject("{\"access_token\":\"expired\"}"));
        Reply refused = push("registerPush");
        // String.valueOf turns a null failure into "null", so an unexpected success fails with a
        // readable message instead of a NullPointerException.
        assertTrue(String.valueOf(refused.failure), String.valueOf(refused.failure).startsWith("401"));
        // A refused registration must write nothing, leaving the value the unregister set.
        assertEquals("clean", serverDeviceNumber());
    }

}
