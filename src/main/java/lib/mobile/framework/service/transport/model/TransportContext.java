package lib.mobile.framework.service.transport.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** What one request records about itself while it runs (for example R_COOKIE, the cookie reset). */
public class TransportContext {
    private final Map<String, String> dataContainer = new LinkedHashMap<>();

    public Map<String, String> getDataContainer() {
        return dataContainer;
    }
}
