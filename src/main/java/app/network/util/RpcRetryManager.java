/*
 * Process-wide set of retryable operation names, filled by addRetryable, emptied by
 * removeRetryable and queried by isRetryable.
 */
package app.network.util;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Operations the gateway marked retryable (Retryable2: 1), until it marks them otherwise.
 */
public final class RpcRetryManager {
    private static final RpcRetryManager INSTANCE = new RpcRetryManager();
    /**
     * Synchronized so several threads can add, remove and check names at the same time; null names
     * are never stored.
     */
    private final Set<String> retryable = Collections.synchronizedSet(new HashSet<>());

    private RpcRetryManager() {
    }

    public static RpcRetryManager getInstance() {
        return INSTANCE;
    }

    public boolean isRetryable(String operation, Context context) {
        // A null operation is never retryable.
        return operation != null && retryable.contains(operation);
    }

    public void addRetryable(String operation) {
        if (operation != null) {
            retryable.add(operation);
        }
    }

    public void removeRetryable(String operation) {
        if (operation != null) {
            retryable.remove(operation);
        }
    }
}
