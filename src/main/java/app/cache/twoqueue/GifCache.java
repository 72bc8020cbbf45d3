/*
 * Holds decoded GIF drawables in memory for the media cache. They are backed by one process-wide
 * LRU cache that the MemoryCache calls forward to, all except setTimeout.
 */
package app.cache.twoqueue;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.drawable.APMGifDrawable;
import com.alipay.mobile.framework.MpaasClassInfo;
import multimedia.cache.api.MemoryCache;

/**
 * GIF类内存缓存
 */
@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class GifCache implements MemoryCache<APMGifDrawable> {
	public static final GifCache INSTANCE = new GifCache();
	public final LruCache<APMGifDrawable> lruCache = new LruCache<APMGifDrawable>(5, 300000L);

	public static GifCache getInstance() {
		return INSTANCE;
	}

	@Override
	public void trim() {
		// Trimming empties the whole cache, the same as clear.
		lruCache.clear();
	}

	@Override
	public void setMaxSize(int maxSize) {
		lruCache.resize(maxSize);
	}

	@Override
	public void setTimeout(long timeout) {
		throw new UnsupportedOperationException("暂不支持此操作");
	}

	@Override
	public APMGifDrawable get(String key) {
		return lruCache.get(key);
	}

	@Override
	public boolean putIfAbsent(String key, APMGifDrawable value) {
		// Returns whatever the LRU cache's put reports.
		return lruCache.put(key, value);
	}

	@Override
	public APMGifDrawable put(String key, APMGifDrawable value) {
		// Removed first so the previous drawable can be returned; the new one then takes the key.
		APMGifDrawable old = lruCache.remove(key);
		lruCache.put(key, value);
		return old;
	}

	@Override
	public void clear() {
		lruCache.clear();
	}
}
