package app.network.util;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

import app.network.NetworkConfig;
import app.network.dtn.DtnV2Config;
import app.network.resource.DtnTask;
import app.network.resource.ResourceTask;

/**
 * Dtn decisions for a task, and the failure count: after three recorded failures the proxy is
 * off (NetworkConfig.isDtnEnabled) until the process restarts.
 */
public final class DtnUtils {
    public static final int MAX_FAILURES = 3;
    private static final AtomicInteger failures = new AtomicInteger();

    private DtnUtils() {
    }

    /** The version 2 config handles the task when it lists the task's host. */
    public static boolean isDtnSupported(DtnV2Config config, ResourceTask task) {
        return task != null && !TextUtils.isEmpty(task.getUrl()) && config.hosts.contains(hostOf(task));
    }

    public static boolean isDtnEnabledFor(DtnTask task) {
        return task != null && task.isDtnFlow() && NetworkConfig.isDtnEnabled();
    }

    /** The version 2 gray group, for operations that version 2 keeps gray. */
    public static String getDtnGroup(DtnV2Config config, ResourceTask task) {
        if (task == null || TextUtils.isEmpty(task.getOperationType())) {
            return null;
        }
        return config.grayOps.contains(task.getOperationType()) ? config.group : null;
    }

    public static void recordDtnFailure(boolean v2, boolean thirdParty) {
        int n = failures.incrementAndGet();
        NetLog.warn("DtnUtils", "dtn" + (v2 ? "2" : "1") + (thirdParty ? " third-party" : "") + " failure " + n);
    }

    public static int getFailureCount() {
        return failures.get();
    }

    private static String hostOf(ResourceTask task) {
        return android.net.Uri.parse(task.getUrl()).getHost();
    }
}
