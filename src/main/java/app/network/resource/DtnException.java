package app.network.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed dtn proxy attempt: code, message, extra info (such as DTN_DOWN_REASON), whether the
 * task may be tried again, and headers to pass on with the failure.
 */
public class DtnException extends Exception {
    private final int code;
    private final String msg;
    private final boolean canRetry;
    private final Map<String, String> extMap = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();

    public DtnException(int code, String msg, boolean canRetry) {
        super(code + ": " + msg);
        this.code = code;
        this.msg = msg;
        this.canRetry = canRetry;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isCanRetry() {
        return canRetry;
    }

    public Map<String, String> getExtMap() {
        return extMap;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
