/*
 * Process-wide map from key to parsed RpcAttr. put parses the raw string once, and a later put
 * under the same key replaces the earlier attribute.
 */
package app.rpc.http.attr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Server attributes by "AppId_operation", for the life of the process. */
public final class RpcAttrStore {
    private static final RpcAttrStore INSTANCE = new RpcAttrStore();
    private final Map<String, RpcAttr> attrs = new ConcurrentHashMap<>();

    private RpcAttrStore() {
    }

    public static RpcAttrStore getInstance() {
        return INSTANCE;
    }

    public RpcAttr get(String key) {
        return key == null ? null : attrs.get(key);
    }

    public void put(String key, String value) {
        // Null keys and values are dropped, since ConcurrentHashMap rejects nulls.
        if (key != null && value != null) {
            attrs.put(key, new RpcAttr(value));
        }
    }
}
