package app.network.resource;

import android.text.TextUtils;

/**
 * Which requests may be sent again: those without a body, or whose body is kept in memory, and
 * that were not canceled.
 */
public final class RequestChecker {
    private RequestChecker() {
    }

    public static boolean canRetryRequest(ResourceTask task) {
        if (task == null || task.isCanceled()) {
            return false;
        }
        String method = task.getMethod();
        return TextUtils.equals(method, "GET") || TextUtils.equals(method, "HEAD") || task.getBody() != null;
    }
}
