/*
 * Declares a single banner load whose result arrives through a JsonObject callback.
 */
package app.home.contract;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

public interface BannerView {
    void loadBanner(ResponseCallback<JsonObject> responseCallback);
}
