/*
 * A request is built with either a ResponseCallback, which gets the envelope handling, or a raw
 * Retrofit callback, which bypasses it. call() enqueues once, and handle() checks in turn the HTTP
 * status, the JSON shape and the status code, then parses custom for the callback.
 */
package com.quaralia.core.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.core.callback.ResponseCallback;
import app.event.MessageEvent;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one platform call and reads the envelope {"status": {"code", "text"}, "custom": ...}: code 1
 * (or 200) hands custom to onResponse, parsed into the type that the callback names; any other
 * code, an HTTP error or a network failure goes to onFailure. An HTTP 401 also posts event 257
 * (token expired) unless token refresh is switched off for this request.
 */
public class SimpleRequest<T> {

    /** Whether network clients log request and response bodies. */
    public static boolean NEED_LOG = false;

    private final Call<ResponseBody> call;
    private final ResponseCallback<T> callback;
    private final Callback<ResponseBody> rawCallback;
    /**
     * Controls only the 401 event; a 401 still ends in onFailure either way.
     */
    private boolean autoRefreshToken = true;

    public SimpleRequest(Call<ResponseBody> call, ResponseCallback<T> callback) {
        this.call = call;
        this.callback = callback;
        this.rawCallback = null;
    }

    /** The caller reads the raw response itself. */
    public SimpleRequest(Call<ResponseBody> call, Callback<ResponseBody> rawCallback) {
        this.call = call;
        this.callback = null;
        this.rawCallback = rawCallback;
    }

    /**
     * Returns this so it can be chained before call().
     */
    public SimpleRequest<T> setAutoRefreshToken(boolean autoRefreshToken) {
        this.autoRefreshToken = autoRefreshToken;
        return this;
    }

    public void call() {
        if (rawCallback != null) {
            // The raw callback path skips envelope parsing and the 401 event.
            call.enqueue(rawCallback);
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                handle(response);
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                // Network failures report code -1 and the throwable's message, which can be null,
                // with no JSON.
                fail(-1, t.getMessage(), null);
            }
        });
    }

    private void handle(Response<ResponseBody> response) {
        // The event is posted before parsing and handling goes on, so the callback still gets its
        // onFailure.
        if (response.code() == 401 && autoRefreshToken) {
            EventBus.getDefault().post(new MessageEvent(257));
        }
        // Error responses are read too, so onFailure can receive the server's JSON error body.
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        JsonObject json = null;
        try {
            if (body != null) {
                // string() consumes the body; text that is not a JSON object, or fails to parse,
                // leaves json null.
                JsonElement element = JsonParser.parseString(body.string());
                if (element.isJsonObject()) {
                    json = element.getAsJsonObject();
                }
            }
        } catch (Exception e) {
            json = null;
        }
        if (!response.isSuccessful()) {
            fail(response.code(), response.message(), json);
            return;
        }
        if (json == null || !json.has("status") || !json.get("status").isJsonObject()) {
            fail(-1, "", json);
            return;
        }
        JsonObject status = json.getAsJsonObject("status");
        // A missing code becomes -1, which fails below; a missing or JSON-null text becomes empty.
        int code = status.has("code") ? status.get("code").getAsInt() : -1;
        String text = status.has("text") && !status.get("text").isJsonNull() ? status.get("text").getAsString() : "";
        if (code != 1 && code != 200) {
            fail(code, text, json);
            return;
        }
        // custom may be absent; parse then hands the callback null as a success.
        JsonElement custom = json.get("custom");
        if (callback != null) {
            callback.onResponse(parse(custom));
        }
    }

    @SuppressWarnings("unchecked")
    private T parse(JsonElement custom) {
        if (custom == null || custom.isJsonNull()) {
            return null;
        }
        // Example: an anonymous ResponseCallback<List<Item>> yields List<Item>, which Gson parses;
        // a class that inherits the interface through a superclass declares none here and takes
        // the JsonObject path.
        Type type = callbackType();
        if (type == null || type == JsonObject.class) {
            // On the JsonObject path a custom that is an array or a primitive becomes null.
            return custom.isJsonObject() ? (T) custom.getAsJsonObject() : null;
        }
        return new Gson().fromJson(custom, type);
    }

    /** The type argument of ResponseCallback that the callback's class declares, if it declares one. */
    private Type callbackType() {
        // Only interfaces that the callback's own class lists directly are checked.
        for (Type t : callback.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                return ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        return null;
    }

    private void fail(int code, String text, JsonObject json) {
        if (callback != null) {
            callback.onFailure(code, text, json);
        }
    }
}
