/*
 * Calls ECAppletStreamApi.fetch directly with a JSON request and a LifecycleOwner that is already
 * resumed, and stores the JsonObject passed to its callback. The fetch helper runs the main looper
 * until an answer arrives or ten seconds pass, then returns that answer. The tests cover a method
 * that is refused, a body-less POST to the test backend, and a JSON body whose content is then
 * looked up among the backend's recorded uploads.
 */
package com.quaralia.ec.api;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JS APIs, the stream family: fetch refuses a method other than GET and POST, sends
 * a POST without a body with an empty one and a JSON body as the page gave it (a page's fetch through the bridge is in AppletPageTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StreamApiFetchTest {

    private static JsonObject fetch(String json) {
        // The registry is moved to RESUMED in the instance initializer, so the owner is active
        // before fetch receives it.
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);
            { registry.setCurrentState(Lifecycle.State.RESUMED); }
            public Lifecycle getLifecycle() { return registry; }
        };
        AtomicReference<JsonObject> answer = new AtomicReference<>();
        // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE.
        new ECAppletStreamApi().fetch(owner, JsonParser.parseString(json).getAsJsonObject(), r -> {
            answer.set(r);
            return Unit.INSTANCE;
        });
        // An answer posted to the main looper runs only when Robolectric idles it. The loop
        // therefore advances the looper 50 ms at a time until an answer is set or the ten-second
        // deadline passes.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (answer.get() == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.yield();
        }
        assertNotNull("no answer in 10 s", answer.get());
        return answer.get();
    }

    @Test
    public void anUnsupportedMethodIsRefused() {
        JsonObject r = fetch("{\"url\":\"http://127.0.0.1:18089/x\",\"method\":\"PUT\"}");
        // PUT is neither GET nor POST, so the answer has code 0 and this exact message.
        assertEquals(0, r.get("code").getAsInt());
        assertEquals("method must be POST or GET", r.get("msg").getAsString());
    }

    @Test
    public void aPostWithoutABodyIsSentEmpty() {
        com.quaralia.app.AppHost.device();
        // The request has no body field; a code of 1 and the expected field in the response show
        // it was still sent.
        JsonObject r = fetch("{\"url\":\"" + server.BackendServer.base() + "system/appstartparams\",\"method\":\"POST\"}");
        assertEquals(1, r.get("code").getAsInt());
        assertTrue(r.toString(), r.toString().contains("agreementversion"));
    }

    @Test
    public void aJsonBodyIsSentAsThePageGaveIt() throws Exception {
        com.quaralia.app.AppHost.signIn("13800000000", "Demo@123");
        // The Authorization header comes from RetrofitFactory so that the backend accepts the
        // submit. The body is a JSON object, not a string.
        JsonObject r = fetch("{\"url\":\"" + server.BackendServer.base() + "rest/ejs/offline/submit\",\"method\":\"POST\",\"headers\":{"
                + "\"Content-Type\":\"application/json\",\"Authorization\":\"" + app.core.net.RetrofitFactory.getAuthorization() + "\"},"
                + "\"body\":{\"title\":\"1+1\"}}");
        assertEquals(r.toString(), 1, r.get("code").getAsInt());
        // The title "1+1" is a useful check: had the body been form-encoded on the way, the plus
        // would read as a space, and no recorded upload would match.
        assertTrue(server.UploadRoutes.uploads("offline").stream().anyMatch(u -> "1+1".equals(u.get("title").getAsString())));
    }
}
