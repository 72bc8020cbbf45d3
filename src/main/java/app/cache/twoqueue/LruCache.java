/*
 * Keeps string-keyed values in an access-ordered LinkedHashMap guarded by one lock. Each get or
 * put moves an entry to the tail, so trim() evicts from the head, which holds the least recently
 * read or written entry. Entries carry their insertion time, and get drops one older than timeout.
 * An expired entry still counts toward maxSize until a get reaches it.
 */
package app.cache.twoqueue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache of at most maxSize entries keyed by string; an entry older than
 * timeout milliseconds counts as absent.
 */
public class LruCache<V> {
    private final long timeout;
    private int maxSize;
    private final LinkedHashMap<String, Entry<V>> map = new LinkedHashMap<>(16, 0.75f, true);

    private static final class Entry<V> {
        final V value;
        final long time;

        Entry(V value, long time) {
            this.value = value;
            this.time = time;
        }
    }

    public LruCache(int maxSize, long timeout) {
        this.maxSize = maxSize;
        this.timeout = timeout;
    }

    public synchronized V get(String key) {
        Entry<V> entry = map.get(key);
        if (entry == null) return null;
        // The test is strictly older: with timeout 1000, an entry stored at t=0 is still returned
        // at t=1000 and removed at t=1001.
        if (System.currentTimeMillis() - entry.time > timeout) {
            map.remove(key);
            return null;
        }
        return entry.value;
    }

    /** Stores value when key has no live entry; returns whether it was stored. */
    public synchronized boolean put(String key, V value) {
        // A key with a live entry keeps its old value and timestamp. An expired entry is removed
        // by this get and then replaced.
        if (key == null || value == null || get(key) != null) return false;
        map.put(key, new Entry<>(value, System.currentTimeMillis()));
        trim();
        return true;
    }

    public synchronized V remove(String key) {
        Entry<V> entry = map.remove(key);
        return entry == null ? null : entry.value;
    }

    public synchronized void resize(int maxSize) {
        this.maxSize = maxSize;
        trim();
    }

    public synchronized void clear() {
        map.clear();
    }

    private void trim() {
        Iterator<Map.Entry<String, Entry<V>>> it = map.entrySet().iterator();
        while (map.size() > maxSize && it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
