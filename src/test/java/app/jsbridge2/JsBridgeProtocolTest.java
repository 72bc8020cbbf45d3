/*
 * Tests JsBridgeMessenger on both sides of the bridge. parseRequest turns a page URL into an
 * ECJsRequest, and for an over-long call it reassembles the URL from chunks already stored in
 * ParamCache.cache. buildCallbackScript wraps a JsResponseBuilder reply into a javascript: URL for
 * the page. The chunk test fills the cache before it parses.
 */
package app.jsbridge2;

import android.app.Application;

import com.google.gson.JsonObject;
import com.quaralia.ec.core.bridge.domain.ECJsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The bridge protocol: a page's EpointJSBridge:// call parsed, long calls joined, replies built. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsBridgeProtocolTest {

    @Test
    public void parsesACallIntoApiMethodPortAndParams() {
        ECJsRequest request = JsBridgeMessenger.INSTANCE.parseRequest(
                "EpointJSBridge://ui:12/toast?{\"message\":\"hi\",\"success\":\"JSBridgeParamForCallback://7\"}");
        assertEquals("ui", request.getApiName());
        assertEquals("toast", request.getMethodName());
        assertEquals("12", request.getPort());
        assertEquals("hi", request.getParams().get("message").getAsString());
        assertEquals("7", request.getExtraCallbackPorts().get("success"));

        // A URL without the bridge scheme yields null, not a request.
        assertNull(JsBridgeMessenger.INSTANCE.parseRequest("https://example.test/page"));
    }

    @Test
    public void joinsALongCallFromItsChunks() {
        ParamCache.cache.put("k1", "EpointJSBridge://page:3/open?%7B%22url%22%3A%22");
        ParamCache.cache.put("k2", "a.html%22%7D");
        // The veryLongString call joins the cached chunks in the order its storageKey array names
        // them. The joined text is expected to parse as api page, method open and url "a.html".
        ECJsRequest request = JsBridgeMessenger.INSTANCE.parseRequest(
                "EpointJSBridge://veryLongString?{\"storageKey\":[\"k1\",\"k2\"]}");
        assertEquals("page", request.getApiName());
        assertEquals("open", request.getMethodName());
        assertEquals("a.html", request.getParams().get("url").getAsString());
    }

    @Test
    public void repliesGoToTheNamedCallbackOnlyWhenItIsAPlainPath() {
        JsonObject params = new JsonObject();
        params.addProperty("callbackFunc", "parent.frames[0]");
        // "parent.frames[0]" passes the plain-path check, so the script calls that frame's
        // JSBridge and carries the port "5" as responseId.
        String script = JsBridgeMessenger.INSTANCE.buildCallbackScript(
                "5", JsResponseBuilder.INSTANCE.success(null), null, params);
        assertTrue(script.startsWith("javascript:parent.frames[0].JSBridge._handleMessageFromNative("));
        assertTrue(script.contains("\"responseId\":\"5\""));

        params.addProperty("callbackFunc", "alert(1)");
        // "alert(1)" fails that check, so the script falls back to the top-level JSBridge. An
        // error reply is expected to carry code 0 and to have no result member.
        script = JsBridgeMessenger.INSTANCE.buildCallbackScript(
                "5", JsResponseBuilder.INSTANCE.error("bad"), null, params);
        assertTrue(script.startsWith("javascript:JSBridge._handleMessageFromNative("));
        assertTrue(script.contains("\"code\":0"));
        assertFalse(JsResponseBuilder.INSTANCE.error("bad").has("result"));
    }
}
