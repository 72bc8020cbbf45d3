/*
 * Calls plugin operations by path through PluginRouter and waits on each reply's latch. One test
 * swaps the thread's context class loader during launch so that the services listing starts with a
 * class that cannot load, then checks that every named plugin is still registered. The others sign
 * in and exercise SM2 encryption, the message and contact server operations, SSO token saving and
 * refreshing, the ui operation that never answers, and the valvirio callback operation. Unknown
 * methods must fail with the exact messages asserted.
 */
package com.quaralia.plugin.router;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import com.quaralia.app.AppHost;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import plugin.manager.PluginManager;
import push.manager.PushRegistrationTest;
import server.BackendServer;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Plugin actions through PluginRouter: the start's init loads every operation
 * that META-INF/services lists, also past one that cannot be loaded; sm encrypts and decrypts with
 * SM2 for real, and the message and contact server operations answer from the backend for the
 * signed-in user; an unknown sm method is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginRouterActionsTest {

    /** Lists a missing operation ahead of the app's own services file. */
    static class BrokenFirst extends ClassLoader {
        /**
         * A temp services file listing one class name, placed ahead of the parent's resources.
         */
        private final URL broken;

        BrokenFirst(ClassLoader parent) throws IOException {
            super(parent);
            File services = Files.createTempFile("services", ".txt").toFile();
            // A new temp file is written for every instance.
            Files.writeString(services.toPath(), "plugin.operation.NoSuchOperation\n");
            broken = services.toURI().toURL();
        }

        @Override
        public Enumeration<URL> getResources(String name) throws IOException {
            List<URL> all = new ArrayList<>();
            // Only the plugin operation services resource gets the extra entry; every other name
            // passes through to the parent unchanged.
            if (name.equals("META-INF/services/plugin.operation.PluginOperation")) all.add(broken);
            all.addAll(Collections.list(super.getResources(name)));
            return Collections.enumeration(all);
        }
    }

    private static PushRegistrationTest.Reply call(String path, Map<String, String> params) throws InterruptedException {
        PushRegistrationTest.Reply reply = new PushRegistrationTest.Reply();
        // The Reply gets either an answer or a failure, and await blocks on its done latch until
        // one arrives.
        PluginRouter.getInstance().callByPath(RuntimeEnvironment.getApplication(), path, params, reply);
        PushRegistrationTest.await(reply.done);
        return reply;
    }

    /** demo signs in on the login page */
    private static void signIn() throws InterruptedException {
        AppHost.signIn("13800000000", "Demo@123");
    }

    @Test
    public void initLoadsEveryListedOperationPastOneThatCannotLoad() throws Exception {
        // the plugins come from this launch, not from an earlier test's (one class loader for the class)
        PluginManager.Companion.getInstance().getPlugins().clear();
        Thread thread = Thread.currentThread();
        ClassLoader own = thread.getContextClassLoader();
        // The broken loader is in place only for the launch, and finally restores the previous
        // loader even if the launch throws.
        thread.setContextClassLoader(new BrokenFirst(own));
        try {
            AppHost.launch();
        } finally {
            thread.setContextClassLoader(own);
        }
        // Nine plugins must be registered despite the unloadable entry listed first.
        for (String plugin : new String[]{"ui", "sso", "sm", "contact", "message", "speech", "dailyrecords", "ejs", "valvirio"}) {
            assertTrue(plugin, PluginManager.Companion.getInstance().hasPlugin(plugin));
        }
        // the message plugin's local operation answers no method
        assertEquals("-1 unknown method: getStatus", call("message.provider.localOperation", Map.of("method", "getStatus")).failure);
    }

    @Test
    public void smEncryptsAndDecryptsWithSm2AndRefusesAnUnknownMethod() throws Exception {
        signIn();
        PushRegistrationTest.Reply sealed = call("sm.provider.operation", Map.of("method", "encryptSM2", "plaintext", "你好 sm2"));
        String cipher = sealed.answer.get("result").getAsString();
        // The ciphertext must be longer than 2 * (65 + 32) = 194 characters.
        assertTrue(cipher.length() > 2 * (65 + 32));
        PushRegistrationTest.Reply opened = call("sm.provider.operation", Map.of("method", "decryptSM2", "ciphertext", cipher));
        assertEquals("你好 sm2", opened.answer.get("result").getAsString());

        // An unknown sm method fails in the same form, naming rot13.
        assertEquals("-1 unknown method: rot13", call("sm.provider.operation", Map.of("method", "rot13")).failure);
    }

    @Test
    public void serverOperationsAnswerForTheSignedInUser() throws Exception {
        signIn();
        PushRegistrationTest.Reply status = call("message.provider.serverOperation", Map.of("method", "getStatus"));
        assertNull(status.failure);
        // The server status answer must include an unreadcount field.
        assertTrue(status.answer.has("unreadcount"));

        PushRegistrationTest.Reply user = call("contact.provider.serverOperation", Map.of("method", "getuserinfo", "loginid", "demo"));
        JsonObject info = user.answer;
        assertEquals("demo", info.get("loginid").getAsString());

    }

    @Test
    public void ssoSavesAndGivesBackTheToken() throws Exception {
        signIn();
        String token = "{\"access_token\":\"sso-saved\",\"refresh_token\":\"r1\",\"expires_in\":7200}";
        // The token is passed as a JSON string under smslogintoken; getToken then returns its
        // access_token.
        PushRegistrationTest.Reply saved = call("sso.provider.localOperation", Map.of("method", "saveToken", "smslogintoken", token));
        assertNull(saved.failure);
        PushRegistrationTest.Reply got = call("sso.provider.localOperation", Map.of("method", "getToken"));
        assertNull(got.failure);
        assertEquals("sso-saved", got.answer.get("access_token").getAsString());

        // A token JSON with no fields is refused with "-1 token is empty".
        assertEquals("-1 token is empty", call("sso.provider.localOperation", Map.of("method", "saveToken", "smslogintoken", "{}")).failure);
    }

    @Test
    public void ssoServerRefreshesTheTokenAndKeepsTheNewOne() throws Exception {
        signIn();
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        String before = info.getToken().optString("access_token");
        // a refresh within 2 s of the sign-in gets the sign-in's answer (TokenPresenter.resultTimeout)
        Thread.sleep(2100);
        // isforce "1" asks for a forced refresh; the new access_token must differ from the one
        // before and must be the one the provider now holds.
        PushRegistrationTest.Reply refreshed = call("sso.provider.serverOperation", Map.of("method", "refreshToken", "isforce", "1"));
        assertNull(refreshed.failure);
        String after = refreshed.answer.get("access_token").getAsString();
        assertNotEquals(before, after);
        assertEquals(after, info.getToken().optString("access_token"));
    }

    @Test
    public void tokenPresenterRefreshesTheLiveTokenAndTheOldOneIsRefused() throws Exception {
        signIn();
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        String before = info.getToken().optString("access_token");
        // a refresh within 2 s of the sign-in gets the sign-in's answer (TokenPresenter.resultTimeout)
        Thread.sleep(2100);
        AppHost.Reply refreshed = new AppHost.Reply();
        app.auth2.TokenPresenter.getInstance().refreshToken(true, refreshed);
        assertNull(refreshed.await().error);
        String after = refreshed.result.get("access_token").getAsString();
        assertNotEquals(before, after);
        assertEquals(after, info.getToken().optString("access_token"));
        // The old token is sent as a Bearer header to the backend's getuserinfo, which must answer
        // 401 after the refresh.
        okhttp3.Request old = new okhttp3.Request.Builder().url(BackendServer.base() + "rest/mobile/contact/getuserinfo")
                .header("Authorization", "Bearer " + before).post(new okhttp3.FormBody.Builder().build()).build();
        try (okhttp3.Response refused = new okhttp3.OkHttpClient().newCall(old).execute()) {
            assertEquals(401, refused.code());
        }
    }

    @Test
    public void uiOperationIsReachedAndAnswersNothing() throws Exception {
        signIn();
        // The latest toast and dialog are recorded so that, after the call, the test can show none
        // was added.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // syncCall throws, and the thrown exception must be a TimeoutException because the ui
        // operation gives no answer.
        Exception none = assertThrows(Exception.class, () -> PluginRouter.getInstance().syncCall(RuntimeEnvironment.getApplication(),
                "ui", "provider", "operation", Map.of("method", "showToast", "message", "hi"), null));
        assertTrue(none instanceof TimeoutException);
        assertSame(toast, ShadowToast.getLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // With empty params, the four-part path ui.provider.toast fails with a message that ends
        // in ".null".
        assertEquals("-1 invalid plugin: ui.provider.toast.null", call("ui.provider.toast", Map.of()).failure);
    }

    @Test
    public void valvirioCallbackAnswersTheUserInfoAndSavesTheToken() throws Exception {
        signIn();
        PushRegistrationTest.Reply user = call("valvirio.provider.callbackOperation", Map.of("method", "getUserInfo"));
        // getUserInfo answers the signed-in user, whose loginid is demo.
        assertEquals("demo", user.answer.get("loginid").getAsString());

        String token = "{\"access_token\":\"cb-saved\",\"refresh_token\":\"r2\",\"expires_in\":7200}";
        // saveToken here takes the JSON under the key token, and the common info provider then
        // returns its access_token.
        assertNull(call("valvirio.provider.callbackOperation", Map.of("method", "saveToken", "token", token)).failure);
        assertEquals("cb-saved", ServiceLocator.getService(ICommonInfoProvider.class).getToken().optString("access_token"));
        assertEquals("-1 unknown method logout", call("valvirio.provider.callbackOperation", Map.of("method", "logout")).failure);
    }
}
