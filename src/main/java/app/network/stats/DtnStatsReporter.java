/*
 * Logs dtn outcomes through NetLog from one shared instance, whose success counter keeps growing
 * for the life of the process.
 */
package app.network.stats;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.network.util.NetLog;

/** Logs the outcomes of dtn proxy attempts, with the running count of successes. */
public final class DtnStatsReporter {
    private static final DtnStatsReporter INSTANCE = new DtnStatsReporter();
    private final AtomicInteger successes = new AtomicInteger();

    private DtnStatsReporter() {
    }

    public static DtnStatsReporter getInstance() {
        return INSTANCE;
    }

    public void reportError(int code, String msg, Map<String, String> extMap, boolean v2) {
        // v2 picks the label, so code 1 with v2 false logs as "dtn1 error 1", then the message and
        // the extra map.
        NetLog.warn("DtnStats", "dtn" + (v2 ? "2" : "1") + " error " + code + " " + msg + " " + extMap);
    }

    public void reportSuccess(boolean v2) {
        successes.incrementAndGet();
        // The third success with v2 true logs "dtn2 success, total 3".
        NetLog.debug("DtnStats", "dtn" + (v2 ? "2" : "1") + " success, total " + successes.get());
    }
}
