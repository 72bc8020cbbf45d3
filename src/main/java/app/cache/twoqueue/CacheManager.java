/*
 * Acts as a lazily created single entry point to the image cache layer. getInstance builds one
 * CacheManager, whose constructor touches the default cache group, and its accessors hand out the
 * shared drawable, GIF, disk, query, policy and maintenance services. The image memory store is
 * created on the first call to getMemoryCache, and isMemoryCacheReady reports whether that has
 * happened.
 */
package app.cache.twoqueue;

import android.graphics.drawable.Drawable;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.drawable.APMGifDrawable;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.cache.api.disk.DiskCache;
import com.alipay.xmedia.cache.biz.CacheService;
import multimedia.cache.api.CacheGroup;
import multimedia.cache.api.CacheMaintenance;
import multimedia.cache.api.CachePolicy;
import multimedia.cache.api.DiskCacheStore;
import multimedia.cache.api.ImageCacheStore;
import multimedia.cache.api.ImageQueryService;
import multimedia.cache.api.MemoryCache;
import multimedia.cache.maintenance.DefaultCacheMaintenance;
import multimedia.cache.policy.DefaultCachePolicy;
import multimedia.cache.query.DefaultImageQueryService;

/**
 * 管理缓存单元
 */
@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class CacheManager{
	public volatile ImageCacheStore memoryCache = null;

	/**
	 * Volatile so the double-checked locking in getInstance does not publish a half-built manager
	 * to another thread.
	 */
	public static volatile CacheManager instance = null;

	/**
	 * The current time is appended once at class load, so the salt differs on each process start.
	 */
	public static final String cacheKeySalt = "x6q,.dwun#"+System.currentTimeMillis();

	/**
	 * 默认构造
	 */
	public CacheManager() {
		// Forces the default cache settings to exist before any accessor is used.
		CacheGroupHolder.getGroup();//initial cache settings
	}

	/**
	 * 获取单例实例
	 * @return
	 */
	public static CacheManager getInstance() {
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 清空内存缓存: the cache group's bitmaps, the drawables and the GIFs.
	 */
	public static void clear() {
		// Only these three memory caches are emptied; the store from getMemoryCache and the disk
		// caches are left as they are.
		CacheGroupHolder.getGroup().releaseAll();
		getDrawableCache().clear();
		getGifCache().clear();
	}

	/**
	 * 内存缓存的维护实例。
	 * @return
	 */
	public static CacheMaintenance getCacheMaintenance(){
		return DefaultCacheMaintenance.INS;
	}

	/**
	 * 缓存策略实例。
	 * @return
	 */
	public static CachePolicy getCachePolicy(){
		return DefaultCachePolicy.INS;
	}

	/**
	 * Drawable类缓存服务
	 * @return
	 */
	public static MemoryCache<Drawable> getDrawableCache(){
		return DrawableCache.getInstance();
	}

	/**
	 *GIF类缓存服务
	 */
	public static MemoryCache<APMGifDrawable> getGifCache(){
		return GifCache.getInstance();
	}

	/**
	 * 图片查询服务实例
	 * @return
	 */
	public static ImageQueryService getImageQueryService() {
		return DefaultImageQueryService.INS;
	}

	/**
	 * 磁盘缓存存储实例
	 * @return
	 */
	public static DiskCacheStore getDiskCacheStore() {
		return DiskCacheStoreImpl.getInstance();
	}

	/**
	 * 获取缓存
	 * @return
	 */
	public ImageCacheStore getMemoryCache() {
		if(memoryCache==null){
			// Same double-checked pattern as getInstance, but per manager and on its own lock
			// object.
			synchronized(lock){
				if(memoryCache==null){
					memoryCache = new ImageCacheStoreImpl();
				}
			}
		}
		return memoryCache;
	}

	/**
	 * 获取原始缓存服务
	 * @return CacheService
	 */
	public CacheService getCacheService(){
		return CacheService.getIns();
	}

	/**
	 * 获取磁盘缓存实例
	 * @return
	 */
	public DiskCache getDiskCache2(){
		return getCacheService().getDiskCache();
	}

	/**
	 * 默认CacheGroup
	 * @return
	 */
	public CacheGroup getCacheSettings(){
		return CacheGroupHolder.getGroup();
	}

	/**
	 * Field initializers run before the constructor body, so this lock already exists when
	 * getMemoryCache synchronizes on it.
	 */
	public Object lock = new Object();


	/**
	 * 内存缓存是否已经准备好。
	 * @return
	 */
	public boolean isMemoryCacheReady(){
		return memoryCache!=null;
	}
}
