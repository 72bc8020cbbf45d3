package app.network.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What is recorded about one resource task: its statistics, extra items for the log, when it
 * started and its time limit in milliseconds.
 */
public class TaskMonitor {
    public final Map<String, String> extMap = new ConcurrentHashMap<>();
    private final Map<String, String> stats = new ConcurrentHashMap<>();
    public long taskStartTime = System.currentTimeMillis();
    public int timeout;

    public Map<String, String> getStats() {
        return stats;
    }
}
