package lib.mobile.framework.service.transport.util;

import java.util.Map;

/** Writes an item into a request's record; a missing record or key is left alone. */
public class DataItemUtils {

    public static void putValue(Map<String, String> container, String key, String value) {
        if (container != null && key != null) {
            container.put(key, value);
        }
    }
}
