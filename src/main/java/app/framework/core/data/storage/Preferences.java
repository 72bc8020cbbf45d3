package app.framework.core.data.storage;

import java.util.concurrent.ConcurrentHashMap;

/** Settings that the token requests read at run time (the OAuth server address). */
public class Preferences {
    private static final Preferences INSTANCE = new Preferences();
    private final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static Preferences getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public String get(String key) {
        return values.get(key);
    }
}
