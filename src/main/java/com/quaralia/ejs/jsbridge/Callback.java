/*
 * Replies to one JS call. Every apply variant builds a Gson JsonObject; send turns it into a
 * script through JsBridgeMessenger for the call's port and posts loadUrl of that script to the
 * WebView. The WebView is held weakly, so once the page has been collected, replies are dropped.
 */
package com.quaralia.ejs.jsbridge;

import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.jsbridge2.JsBridgeMessenger;
import app.jsbridge2.JsResponseBuilder;

/**
 * 一次 JS 调用的回调：把结果按 {code, msg, result} 回给发起调用的页面端口
 */
public class Callback {
    private final WeakReference<WebView> webViewRef;
    private final String port;
    private final JsonObject requestParams;

    public Callback(WebView webView, String port, JsonObject requestParams) {
        this.webViewRef = new WeakReference<>(webView);
        this.port = port;
        this.requestParams = requestParams;
    }

    /**
     * 原样回传一个完整的响应
     */
    public void apply(JSONObject response) {
        // A null response sends an empty object; otherwise the org.json text is reparsed into
        // Gson.
        send(response == null ? new JsonObject() : JsonParser.parseString(response.toString()).getAsJsonObject());
    }

    /**
     * 按给定的 code、msg 回传，result 同 applySuccess（0 为失败，1 为成功）
     */
    public void apply(int code, String msg, Object result) {
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        data.addProperty("msg", msg == null ? "" : msg);
        JsonElement element = toJson(result);
        // A null result becomes {}, so apply(1, null, null) sends code 1, msg "" and result {}.
        data.add("result", element == null ? new JsonObject() : element);
        send(data);
    }

    public void applySuccess() {
        applySuccess(null);
    }

    /**
     * result 可为 Map、JSONObject、JSONArray、Gson 的 JsonElement 或字符串
     */
    public void applySuccess(Object result) {
        send(JsResponseBuilder.INSTANCE.success(toJson(result)));
    }

    public void applyFail(String msg) {
        send(JsResponseBuilder.INSTANCE.error(msg == null ? "" : msg));
    }

    /**
     * The checks run in order, so a JsonElement passes through unchanged and a String becomes a
     * JSON string rather than being parsed. Any other object, such as a bean, is converted by Gson
     * from its fields.
     */
    private static JsonElement toJson(Object result) {
        if (result == null) {
            return null;
        }
        if (result instanceof JsonElement) {
            return (JsonElement) result;
        }
        if (result instanceof Map) {
            // JSONObject keeps nested JSONObject values as JSON, which Gson would not
            return JsonParser.parseString(new JSONObject((Map<?, ?>) result).toString());
        }
        if (result instanceof JSONObject || result instanceof JSONArray) {
            return JsonParser.parseString(result.toString());
        }
        if (result instanceof String) {
            return new JsonPrimitive((String) result);
        }
        return new Gson().toJsonTree(result);
    }

    private void send(JsonObject data) {
        WebView webView = webViewRef.get();
        // A call without a port expects no answer; a closed page cannot take one
        if (webView == null || port == null || port.isEmpty()) {
            return;
        }
        String script = JsBridgeMessenger.INSTANCE.buildCallbackScript(port, data, null, requestParams);
        // post runs loadUrl on the WebView's thread, so replies may be sent from any thread.
        webView.post(() -> webView.loadUrl(script));
    }
}
