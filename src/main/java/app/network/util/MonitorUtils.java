package app.network.util;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Writes the monitor items of a resource task. */
public final class MonitorUtils {
    /** The items that travel on to the server as request headers. */
    private static final List<String> KEYS = Arrays.asList(
            "DTN", "DTN_GROUP", "DTN_VER", "DTN_DOWN", "DTN_DOWN_REASON", "NETTUNNEL", "PROTOCOL",
            "CLONE_TYPE", "U_ERR_CODE", "PRE_U_ERR_CODE", "GM_DOWN_GRADE", "APP_ID");

    private MonitorUtils() {
    }

    /** Adds the item when it has a value and the key is not there yet. */
    public static void putValue(Map<String, String> map, String key, String value) {
        if (map != null && key != null && !TextUtils.isEmpty(value) && !map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /** Sets the item, replacing what was there. */
    public static void setValue(Map<String, String> map, String key, String value) {
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }

    /** Appends the value to what is there, separated by "|". */
    public static void addValue(Map<String, String> map, String key, String value) {
        if (map == null || key == null || TextUtils.isEmpty(value)) {
            return;
        }
        String old = map.get(key);
        map.put(key, TextUtils.isEmpty(old) ? value : old + "|" + value);
    }

    public static String getValue(Map<String, String> map, String key) {
        return map == null || key == null ? null : map.get(key);
    }

    public static void removeValue(Map<String, String> map, String key) {
        if (map != null && key != null) {
            map.remove(key);
        }
    }

    public static List<String> getAllKeys() {
        return KEYS;
    }
}
