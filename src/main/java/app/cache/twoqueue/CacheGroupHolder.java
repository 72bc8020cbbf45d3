/*
 * Keeps one process-wide cache group of three bitmap caches, each limited by the bytes its bitmaps
 * occupy. Removing a key or releasing reaches all three caches. Disabling the group empties them,
 * and every later put stores nothing until the group is enabled again.
 */
package app.cache.twoqueue;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

import multimedia.cache.api.BitmapCache;
import multimedia.cache.api.CacheGroup;

/**
 * Holds the default cache group: named bitmap caches in memory, each a TwoQueuesCache weighed in
 * bytes. "memory" and "bitmap" share an eighth of the heap, "disk" keeps decoded disk hits.
 */
public final class CacheGroupHolder {
	private static final CacheGroup GROUP = new Group();

	private CacheGroupHolder() {
	}

	public static CacheGroup getGroup() {
		return GROUP;
	}

	static final class Group implements CacheGroup {
		private final Map<String, Bitmaps> caches = new LinkedHashMap<>();
		private volatile boolean enabled = true;

		Group() {
			// An eighth of the heap limit, kept within int. With a 256 MB limit, the 32 MB splits
			// into 16 MB for memory, 8 MB for bitmap and 8 MB for disk.
			int budget = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
			caches.put("memory", new Bitmaps(budget / 2));
			caches.put("bitmap", new Bitmaps(budget / 4));
			caches.put("disk", new Bitmaps(budget / 4));
		}

		@Override
		public BitmapCache getCacheByName(String name) {
			// Any name other than these three gives null.
			return caches.get(name);
		}

		@Override
		public BitmapCache getDiskCache() {
			return caches.get("disk");
		}

		@Override
		public BitmapCache getMemoryCache() {
			return caches.get("memory");
		}

		@Override
		public BitmapCache getBitmapCache() {
			return caches.get("bitmap");
		}

		@Override
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			if (!enabled) {
				releaseAll();
			}
		}

		@Override
		public void removeKey(String key) {
			for (Bitmaps cache : caches.values()) {
				cache.remove(key);
			}
		}

		@Override
		public void releaseAll() {
			for (Bitmaps cache : caches.values()) {
				cache.clear();
			}
		}

		/** A bitmap cache of at most maxBytes; nothing is kept while the group is disabled. */
		final class Bitmaps extends TwoQueuesCache<String, Bitmap> implements BitmapCache {
			Bitmaps(int maxBytes) {
				super(maxBytes);
			}

			@Override
			public int weigh(String key, Bitmap value) {
				// Weights are bytes, so maxBytes limits pixel memory, not the number of bitmaps.
				return value.getByteCount();
			}

			@Override
			public Bitmap put(String key, Bitmap value) {
				// A refused put returns null and stores nothing.
				return enabled && key != null && value != null ? super.put(key, value) : null;
			}

			@Override
			public boolean putIfAbsent(String key, Bitmap value) {
				if (get(key) != null) {
					return false;
				}
				put(key, value);
				// Returns false when the key already has a bitmap; otherwise it reports whether
				// the group was enabled for the put.
				return enabled;
			}

			@Override
			public void setTimeout(long timeout) {
				throw new UnsupportedOperationException("暂不支持此操作");
			}

			@Override
			public void setMaxSize(int size) {
				maxSize = size;
				trimTo(size);
			}

			@Override
			public void trim() {
				// Halves the budget: with maxSize 8 MB it evicts down to 4 MB.
				trimTo(maxSize / 2);
			}
		}
	}
}
