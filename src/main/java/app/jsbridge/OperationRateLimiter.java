package app.jsbridge;

import android.os.SystemClock;

import com.google.gson.JsonObject;

import app.core.callback.ResponseCallback;

/**
 * Keeps a page from repeating an operation too fast: a second validation within
 * {@link #MIN_INTERVAL_MS} of the last passed one fails with the page's own error text.
 */
public class OperationRateLimiter {
    static final long MIN_INTERVAL_MS = 1000;
    private static final OperationRateLimiter INSTANCE = new OperationRateLimiter();
    private long lastPassed = -MIN_INTERVAL_MS;

    public static OperationRateLimiter getInstance() {
        return INSTANCE;
    }

    public synchronized void validate(String errorInfo, ResponseCallback<JsonObject> callback) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastPassed < MIN_INTERVAL_MS) {
            if (callback != null) callback.onFailure(-1, errorInfo == null ? "" : errorInfo, null);
            return;
        }
        lastPassed = now;
        if (callback != null) callback.onResponse(null);
    }
}
