/*
 * Answers questions about a DtnConfig: its raw switch and group, whether the switch is exactly
 * "1", and whether a task's URL host is in the host list.
 */
package app.network.dtn;

import android.net.Uri;
import android.text.TextUtils;

import app.network.resource.ResourceTask;

/** Reads a dtn config. */
public final class DtnConfigHelper {
    private DtnConfigHelper() {
    }

    public static String getSwitch(DtnConfig config) {
        return config.switchValue;
    }

    public static String getGroup(DtnConfig config) {
        return config.group;
    }

    /** Switched on and the task's host listed. */
    public static boolean canUseDtn(DtnV2Config config, ResourceTask task) {
        return TextUtils.equals(config.switchValue, "1") && hostListed(config, task);
    }

    public static boolean isDtnAllowed(DtnConfig config) {
        return TextUtils.equals(config.switchValue, "1");
    }

    static boolean hostListed(DtnConfig config, ResourceTask task) {
        // A null task or a URL without a host gives false; the match uses equals, so it is exact
        // and case-sensitive.
        String host = task == null ? null : Uri.parse(task.getUrl()).getHost();
        return host != null && config.hosts.contains(host);
    }
}
