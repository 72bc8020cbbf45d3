package lib.mobile.framework.service.monitor.perf;

import lib.mobile.framework.service.transport.util.LogUtil;

/** Writes performance records to the log under the "Performance" tag. */
public class PerformanceLogger {
    private static final String TAG = "Performance";

    public static void log(PerformanceLog log) {
        if (log != null) {
            LogUtil.info(TAG, log.toString());
        }
    }
}
