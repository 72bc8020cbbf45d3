/*
 * Implements a two-queue cache built from two Android LruCache instances: entries seen once go
 * into a first queue, and a second lookup moves them into a second queue that holds repeatedly
 * used entries. Both queues measure entries through weigh and report removals through onEvicted,
 * tagged 0 for the first queue and 1 for the second. The promoting flag serves as both the lock
 * and the marker that silences first-queue callbacks while an entry is being moved. Hit and miss
 * counters feed toString and logStats.
 */
package app.cache.twoqueue;

import android.annotation.SuppressLint;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class TwoQueuesCache<K, V> implements Cache<K, V> {
	public static final String TAG = "n";

	/**
	 * Set only while get pulls an entry out of the first queue, so that move is not reported as a
	 * removal.
	 */
	public final AtomicBoolean promoting = new AtomicBoolean(false);

	public int maxSize;
	public android.util.LruCache<K, V> fifo;
	public android.util.LruCache<K, V> lru;
	public int hits;
	public int misses;
	public int fifoHits;

	public TwoQueuesCache(int maxSize) {
		this(maxSize, 0.5f);
	}

	public TwoQueuesCache(int maxSize, float ratio) {
		this.maxSize = maxSize;
		// The ratio splits the capacity, e.g. maxSize 100 with ratio 0.5 gives 50 to the first
		// queue and the remaining 50 to the second.
		int firstQueueSize = (int) (maxSize * ratio);

		// Queue 0: entries seen once
		fifo = new android.util.LruCache<K, V>(firstQueueSize) {

			@Override
			protected int sizeOf(K key, V value) {
				return TwoQueuesCache.this.weigh(key, value);
			}

			@Override
			protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
				// The entry is being promoted, not discarded, so onEvicted is skipped.
				if (promoting.get()) {
					return;
				}

				TwoQueuesCache.this.onEvicted(0, evicted, key, oldValue, newValue);
			}
		};

		// Queue 1: entries promoted on a repeated access
		lru = new android.util.LruCache<K, V>(maxSize - firstQueueSize) {

			@Override
			protected int sizeOf(K key, V value) {
				return TwoQueuesCache.this.weigh(key, value);
			}

			@Override
			protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
				TwoQueuesCache.this.onEvicted(1, evicted, key, oldValue, newValue);
			}
		};
	}

	public void onEvicted(int queueId, boolean evicted, K key, V oldValue, V newValue) {
	}

	public int weigh(K key, V value) {
		throw null;
	}

	@Override
	public void logStats() {
		Logger.D(TAG, toString());
	}

	@Override
	public void trimTo(int maxSize) {
		if (this.size() > maxSize) {
			// The first queue gets whatever budget the second leaves, e.g. maxSize 80 with
			// lru.size() 50 trims the first queue to 30.
			int triTo = maxSize - lru.size();
			synchronized (promoting) {
				fifo.trimToSize(triTo);
			}

			lru.trimToSize(maxSize);
		}
	}

	@Override
	public int getMaxSize() {
		return maxSize;
	}

	@Override
	public void clear() {
		synchronized (promoting) {
			fifo.evictAll();
		}
		lru.evictAll();
	}

	@Override
	public V get(K key) {
		// Check for existing item
		V item = lru.get(key);
		if (item == null) {
			synchronized (promoting) {
				// Mark as promoting so we don't get weird values in eviction/promotion
				promoting.set(true);
				item = fifo.remove(key);
				promoting.set(false);
			}
			if (item != null) {
				// Promote to the LRU
				fifoHits++;
				// Putting into the second queue can push out its oldest entries, which are then
				// reported with queue id 1.
				lru.put(key, item);
			}
		}
		if (item != null) {
			hits++;
		} else {
			misses++;
		}
		return item;
	}

	@Override
	public V put(K key, V value) {
		V v = null;
		// Check if its in the frequent cache
		if (lru.get(key) != null) {
			v = lru.put(key, value);
		}

		// Otherwise put it in the FIFO queue
		return (v == null) ? fifo.put(key, value) : v;
	}

	@Override
	public V remove(K key) {
		// A key lives in one queue at a time after promotion, so the first non-null result is
		// returned.
		V v = fifo.remove(key);
		return (v == null) ? lru.remove(key) : v;
	}

	@Override
	public int size() {
		return fifo.size() + lru.size();
	}

	@Override
	public Map<K, V> snapshot() {
		Map<K, V> snapshot = new HashMap<K, V>();
		snapshot.putAll(fifo.snapshot());
		// Second-queue entries are added last, so they win if a key appears in both.
		snapshot.putAll(lru.snapshot());
		return snapshot;
	}

	@Override
	@SuppressLint("DefaultLocale")
	public final String toString() {
		synchronized (this) {
			int accesses = hits + misses;
			// Integer division truncates, e.g. 3 hits and 1 miss give 300 / 4 = 75.
			int hitPercent = accesses != 0 ? (100 * hits / accesses) : 0;
			return String.format("TwoQueuesCache[maxSize=%d,hits=%d<fifoHits=%d>,misses=%d,hitRate=%d%%]", maxSize, hits, fifoHits, misses,
					hitPercent);
		}
	}

}
