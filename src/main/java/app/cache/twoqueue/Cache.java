package app.cache.twoqueue;

import java.util.Map;

/**
 * A bounded in-memory key-value cache, as TwoQueuesCache implements it.
 */
public interface Cache<K, V> {

    V get(K key);

    V put(K key, V value);

    V remove(K key);

    void clear();

    int size();

    int getMaxSize();

    /** Evicts entries until at most maxSize remain. */
    void trimTo(int maxSize);

    Map<K, V> snapshot();

    void logStats();
}
