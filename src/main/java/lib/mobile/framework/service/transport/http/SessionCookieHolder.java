package lib.mobile.framework.service.transport.http;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The session cookies (name to value) that the last session-opening response set, by host. */
public class SessionCookieHolder {
    private static final Map<String, Map<String, String>> SESSIONS = new HashMap<>();

    /** Keeps a copy, so the caller may clear its map afterwards. */
    public static synchronized void setSessionCookies(String host, Map<String, String> cookies) {
        SESSIONS.put(host, new LinkedHashMap<>(cookies));
    }

    public static synchronized void clear() {
        SESSIONS.clear();
    }
}
