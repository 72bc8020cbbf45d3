/*
 * Keeps drawables in one shared LRU cache behind the MemoryCache interface. Both trim and clear
 * empty it, setMaxSize resizes it, and setTimeout is rejected.
 */
package app.cache.twoqueue;

import android.graphics.drawable.Drawable;

import com.alipay.mobile.framework.MpaasClassInfo;
import multimedia.cache.api.MemoryCache;

/**
 * Drawable类内存缓存
 */
@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class DrawableCache implements MemoryCache<Drawable> {
	public static final DrawableCache INSTANCE = new DrawableCache();
	public final LruCache<Drawable> lruCache = new LruCache<Drawable>(15, 300000L);

	/**
	 * 同一对象。
	 * @return
     */
	public static DrawableCache getInstance() {
		return INSTANCE;
	}

	@Override
	public void trim() {
		lruCache.clear();
	}

	@Override
	public void setMaxSize(int maxSize) {
		lruCache.resize(maxSize);
	}

	@Override
	public void setTimeout(long timeout) {
		// Always throws, so callers cannot change the timeout at runtime.
		throw new UnsupportedOperationException("暂不支持此操作");
	}

	@Override
	public Drawable get(String key) {
		return lruCache.get(key);
	}

	@Override
	public boolean putIfAbsent(String key, Drawable value) {
		return lruCache.put(key, value);
	}

	@Override
	public Drawable put(String key, Drawable value) {
		// Removing first lets the following store replace an existing entry, and the removed
		// drawable is returned to the caller.
		Drawable old = lruCache.remove(key);
		lruCache.put(key, value);
		return old;
	}

	@Override
	public void clear() {
		lruCache.clear();
	}
}
