/*
 * Declares the disk side of the image cache, where entries are addressed by string keys that map
 * to file paths. Entries can be written from bitmaps, raw bytes or existing files, some with a
 * time-to-live. They can be read back as files, FileCacheModel records or bitmaps.
 */
package multimedia.cache.api;

import android.graphics.Bitmap;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.cache.api.disk.DiskCache;
import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;

import java.io.File;

import multimedia.cache.model.CacheRequest;

@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface DiskCacheStore {

	String getPath(String key);

	FileCacheModel get(String key, DiskCache.QueryFilter filter);

	String genPathByKey(String key);

	boolean saveImageCache(Bitmap bitmap, String ext, CacheImageOptions imageOptions, String key);

	String saveIntoCache(byte[] data, String type);

	/**
	 * The time-to-live here is an int, while saveBytesWithTtl takes a long ttl, so callers convert
	 * between the two.
	 */
	boolean saveFileEntry(CacheRequest cq, String key, int timeToLive, String ext, long ts);

	String getKeyHash(String encodedImageCacheKey);

	boolean appendAliasKey(String key, String ext);

	boolean saveBytesWithTtl(CacheRequest cq, byte[] bytesData, String key, long ttl, String ext);

	boolean saveBytesEntry(CacheRequest cq, byte[] bytesData, String key);

	File getCacheFile(CacheRequest cq);

	Bitmap getBitmapByKey(CacheRequest cq, String key);

	Bitmap getCachedBitmap(CacheRequest cq);

	int getEntryType(String bytesCacheKey);

	boolean update(String key, String key2);

    boolean removeCacheEntry(CacheRequest cacheRequest, String key, int timeToLive, String ext);
}
