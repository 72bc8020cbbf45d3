package com.quaralia.valvirio.api;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;
import com.quaralia.ec.api.wrapper.ECAuthApiWrapper;
import com.quaralia.ec.api.wrapper.ECToolApiWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import app.api.AuthApi2;
import app.api.registry.ApiRegistry;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * start 11: the JS APIs of com.quaralia.valvirio.api, as a page's registry loads them (the
 * META-INF/services list of JsBridge), each answering the page's call.
 */
@RunWith(RobolectricTestRunner.class)
public class ValvirioJsApisTest {

    private static final Set<String> NAMES = new HashSet<>(Arrays.asList("auth", "login", "internallogin", "personal",
            "internalpersonal", "internalcontact", "wplutil", "portal", "util", "page", "miniH5"));

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private ApiRegistry start() throws Exception {
        AppHost.launch();
        LifecycleOwner page = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            public Lifecycle getLifecycle() { return registry; }
        };
        ApiRegistry registry = new ApiRegistry(page);
        registry.loadServiceApis(NAMES);
        return registry;
    }

    private static JsonObject await(AtomicReference<JsonObject> answer) {
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertNotNull("no answer in time", answer.get());
        return answer.get();
    }

    private static JsonObject call(ApiRegistry registry, String api, String method, String params) {
        AtomicReference<JsonObject> answer = new AtomicReference<>();
        registry.findApi(api).invoke(api, method, JsonParser.parseString(params).getAsJsonObject(), r -> {
            answer.set(r);
            return Unit.INSTANCE;
        }, null);
        return await(answer);
    }

    @Test
    public void aPageSignsInThroughTheLoginApiAndGetsAnAuthCode() throws Exception {
        ApiRegistry registry = start();
        assertEquals(NAMES, registry.getApis().keySet());
        // the valvirio wrappers win over the business ones of the same name (higher api level)
        assertTrue((Object) registry.findApi("auth") instanceof ECAuthApiWrapper);
        assertTrue((Object) registry.findApi("wplutil") instanceof ECToolApiWrapper);

        assertEquals(0, call(registry, "login", "isLogin", "{}").getAsJsonObject("result").get("isLogin").getAsInt());
        // the parameters that the server handed out at launch
        assertEquals("60", call(registry, "wplutil", "getAppParams", "{}").getAsJsonObject("result").get("sms-expire-time").getAsString());

        JsonObject token = AuthApi2.INSTANCE.loginWithPassword("demo", "Demo@123", "mobile", "0", "P", null).blockingFirst().getCustom();
        JsonObject saved = call(registry, "login", "saveToken", "{\"token\":" + token + "}");
        assertEquals(1, saved.get("code").getAsInt());
        assertEquals(1, call(registry, "login", "isLogin", "{}").getAsJsonObject("result").get("isLogin").getAsInt());
        // the personal page's info: with no IM plugin only the app's own cache is counted
        JsonObject info = call(registry, "personal", "providePersonalInfo", "{}");
        assertEquals(1, info.get("code").getAsInt());
        assertTrue(info.getAsJsonObject("result").get("cache_size").getAsString().length() > 0);

        JsonObject code = call(registry, "auth", "getUserAuthCode", "{\"appkey\":\"demoapplet\"}");
        assertEquals(1, code.get("code").getAsInt());
        assertFalse(code.getAsJsonObject("result").get("code").getAsString().isEmpty());
    }

    @Test
    public void callsThatMissWhatTheyNeedAreRefused() throws Exception {
        ApiRegistry registry = start();
        // not signed in: no auth code
        assertEquals(0, call(registry, "auth", "getUserAuthCode", "{\"appkey\":\"demoapplet\"}").get("code").getAsInt());
        // no token to keep
        assertEquals(0, call(registry, "login", "saveToken", "{}").get("code").getAsInt());
        // no portal chosen
        assertEquals(0, call(registry, "portal", "portalSelectResult", "{}").get("code").getAsInt());
    }
}
