/*
 * Serves cached images for a request from two tiers: a memory BitmapCache taken from the cache
 * group at construction, and the DiskCacheStoreImpl singleton. Entries are named by key(), so the
 * writes and reads of one request meet at the same entry. Reads check memory first and refill it
 * from disk on a hit. Writes go to memory, to disk, or to memory then disk, with encoding settings
 * built by options().
 */
package app.cache.twoqueue;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CacheImageOptions;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.multimedia.img.ImageInfo;
import com.alipay.xmedia.common.biz.thread.TaskService;

import multimedia.cache.api.BitmapCache;
import multimedia.cache.api.ImageCacheStore;
import multimedia.cache.model.CacheRequest;

/**
 * 图片缓存: decoded bitmaps in the group's memory cache, encoded images in the disk store, both
 * under the request's key (a layer thumbnail under the key with "_layer").
 */
@MpaasClassInfo(ExportJarName="unknown",Level="product",Product=":android-phone-mobilecommon-multimediabiz")
public class ImageCacheStoreImpl implements ImageCacheStore {
	private final BitmapCache memory = CacheGroupHolder.getGroup().getMemoryCache();
	private final DiskCacheStoreImpl disk = DiskCacheStoreImpl.getInstance();

	/**
	 * Appends "_layer" only for layer reads. A request whose disk key is "abc" is stored as "abc",
	 * and its layer thumbnail is looked up as "abc_layer".
	 */
	private static String key(CacheRequest request, boolean layer) {
		return DiskCacheStoreImpl.keyOf(request) + (layer ? "_layer" : "");
	}

	@Override
	public boolean saveBytes(CacheRequest request, byte[] bytesData, String ext, String key, long oldTimestamp) {
		// A non-null key argument takes precedence over the derived key.
		return disk.saveBytesWithTtl(request, bytesData, key != null ? key : key(request, false), 0, ext);
	}

	@Override
	public boolean saveFile(CacheRequest request, String path, int timeToLive, String ext, long oldTimestamp) {
		// The file path becomes the source request, which keeps only plugin and bizType from the
		// caller's request, while the entry still goes under the caller's key.
		CacheRequest source = new CacheRequest(path, 0, 0, 0, request.plugin, 0, request.bizType);
		return disk.saveFileEntry(source, key(request, false), timeToLive, ext, oldTimestamp);
	}

	@Override
	public boolean saveBitmap(CacheRequest request, Bitmap bitmap, String originCacheKey) {
		if (bitmap == null) return false;
		memory.put(key(request, false), bitmap);
		return true;
	}

	@Override
	public boolean saveBitmapWithKey(CacheRequest request, String ext, Bitmap bitmap, String originCacheKey, long oldTimestamp) {
		// Short-circuit: a null bitmap makes saveBitmap return false, so nothing is written to
		// disk.
		return saveBitmap(request, bitmap, originCacheKey) && disk.saveImageCache(bitmap, ext, options(null, request.quality), key(request, false));
	}

	@Override
	public boolean saveBitmapCopy(CacheRequest request, String ext, Bitmap bitmap, String originCacheKey, boolean updateMem, long oldTimestamp) {
		if (bitmap == null) return false;
		// Copies with the source config, or with ARGB_8888 when getConfig() is null, into an
		// immutable bitmap. Both tiers then hold the copy, not the caller's bitmap.
		Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
		if (updateMem) memory.put(key(request, false), copy);
		return disk.saveImageCache(copy, ext, options(null, request.quality), key(request, false));
	}

	@Override
	public Bitmap getBitmap(CacheRequest request, boolean layer) {
		String key = key(request, layer);
		Bitmap bitmap = memory.get(key);
		if (bitmap == null) {
			// A disk hit is put back into memory under the same key, so the next call is served
			// from memory.
			bitmap = disk.getBitmapByKey(request, key);
			if (bitmap != null) memory.put(key, bitmap);
		}
		return bitmap;
	}

	@Override
	public Bitmap transformBitmap(CacheRequest request, Bitmap source, String originCacheKey) {
		// A target width or height of zero or less returns the source unchanged and caches
		// nothing.
		if (source == null || request.width <= 0 || request.height <= 0) return source;
		Bitmap scaled = Bitmap.createScaledBitmap(source, request.width, request.height, true);
		// The scaled bitmap replaces the plain-key memory entry, so later getBitmap calls return
		// it.
		memory.put(key(request, false), scaled);
		return scaled;
	}

	@Override
	public boolean saveEncodedImage(CacheRequest request, String ext, Bitmap bitmap, String embedCacheKey, boolean saveOriginCacheKey, String format, int quality, ImageInfo srcImageInfo, long oldTimestamp) {
		String key = key(request, false);
		boolean saved = disk.saveImageCache(bitmap, ext, options(format, quality), key);
		// The extra copy under embedCacheKey is written only after the main save succeeded, and
		// its result is ignored.
		if (saved && saveOriginCacheKey && embedCacheKey != null) {
			disk.saveImageCache(bitmap, ext, options(format, quality), embedCacheKey);
		}
		return saved;
	}

	@Override
	public boolean saveEncodedImageAsync(CacheRequest request, String ext, Bitmap bitmap, String embedCacheKey, boolean saveOriginCacheKey, String format, int quality, ImageInfo srcImageInfo, long oldTimestamp) {
		if (bitmap == null) return false;
		// Returns true once the task is queued, not when the save finishes.
		TaskService.INS.execute(() -> saveEncodedImage(request, ext, bitmap, embedCacheKey, saveOriginCacheKey, format, quality, srcImageInfo, oldTimestamp));
		return true;
	}

	@Override
	public Bitmap loadBitmap(CacheRequest request, String originCacheKey) {
		Bitmap bitmap = getBitmap(request, false);
		// The originCacheKey fallback reads disk only and is not copied into memory.
		return bitmap != null || originCacheKey == null ? bitmap : disk.getBitmapByKey(request, originCacheKey);
	}

	@Override
	public boolean saveWithExtras(CacheRequest cq, String originalKey, Bitmap bitmap, String ext, boolean deleteOrigin, long oldTimestamp, Bundle extras) {
		boolean saved = saveBitmapWithKey(cq, ext, bitmap, originalKey, oldTimestamp);
		if (saved && deleteOrigin && originalKey != null) {
			disk.removeCacheEntry(cq, originalKey, 0, null);
		}
		return saved;
	}

	/**
	 * A null format, or a quality of 0 or less, keeps the default. For example, options(null, 80)
	 * sets only the quality, to 80.
	 */
	private static CacheImageOptions options(String format, int quality) {
		CacheImageOptions options = new CacheImageOptions();
		if (format != null) options.format = format;
		if (quality > 0) options.quality = quality;
		return options;
	}
}
