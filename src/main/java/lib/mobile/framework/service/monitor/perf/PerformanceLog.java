package lib.mobile.framework.service.monitor.perf;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One performance record of the transport layer: a category, an event, how many times it happened
 * and free-form extra parameters.
 */
public class PerformanceLog {
    private String category;
    private String event;
    private int count;
    private final Map<String, String> extParams = new LinkedHashMap<>();

    public void setCategory(String category) {
        this.category = category;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }

    @Override
    public String toString() {
        return "PerformanceLog{category=" + category + ", event=" + event + ", count=" + count
                + ", extParams=" + extParams + "}";
    }
}
