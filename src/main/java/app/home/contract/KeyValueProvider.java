/*
 * Exposes a key and a value. fetchValue takes a Context and a value and answers through a raw
 * callback.
 */
package app.home.contract;

import android.content.Context;

import app.core.callback.ResponseCallback;

public interface KeyValueProvider {
    String getKey();

    String getValue();

    void fetchValue(Context context, String value, ResponseCallback callback);
}
