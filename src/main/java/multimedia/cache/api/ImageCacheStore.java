package multimedia.cache.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.multimedia.img.ImageInfo;

import multimedia.cache.model.CacheRequest;
import multimedia.cache.util.CacheConfig;

/**
 * Cache service for image.
 */
@MpaasClassInfo(ExportJarName = "unknown",
				Level = "product",
				Product = ":android-phone-mobilecommon-multimediabiz")
public interface ImageCacheStore {
    /**
     * Interface fields are static and final, so this is read from CacheConfig once, when the
     * interface is initialized; later config changes do not reach it.
     */
    int DEFAULT_MAX_SIZE = CacheConfig.getDefaultMaxSize();

    /**
     * save bytes data into image cache.
     */
    boolean saveBytes(CacheRequest request, byte[] bytesData, String ext, String key, long oldTimestamp);

    /**
     * save file into image cache.
     */
    boolean saveFile(CacheRequest request, String path, int timeToLive, String ext, long oldTimestamp);

    /**
     * save bitmap into image cache.
     */
    boolean saveBitmap(CacheRequest request, Bitmap bitmap, String originCacheKey);

    /**
     * save bitmap and cache key into image cache.
     */
    boolean saveBitmapWithKey(CacheRequest request, String ext, Bitmap bitmap, String originCacheKey, long oldTimestamp);

    /**
     * save image copy into image cache.
     */
    boolean saveBitmapCopy(CacheRequest request, String ext, Bitmap bitmap, String originCacheKey, boolean updateMem, long oldTimestamp);

    /**
     * get bitmap from image cache.
     */
    Bitmap getBitmap(CacheRequest request, boolean layer);

    Bitmap transformBitmap(CacheRequest request, Bitmap source, String originCacheKey);

    /**
     * Takes the same arguments as saveEncodedImageAsync, so a call site can switch between the two
     * without changing its arguments.
     */
    boolean saveEncodedImage(CacheRequest request, String ext, Bitmap bitmap, String embedCacheKey, boolean saveOriginCacheKey, String format, int quality, ImageInfo srcImageInfo, long oldTimestamp);

    boolean saveEncodedImageAsync(CacheRequest request, String ext, Bitmap bitmap, String embedCacheKey, boolean saveOriginCacheKey, String format, int quality, ImageInfo srcImageInfo, long oldTimestamp);

    /**
     * load bitmap from image cache.
     */
    Bitmap loadBitmap(CacheRequest request, String originCacheKey);

	boolean saveWithExtras(CacheRequest cq, String originalKey, Bitmap bitmap, String ext, boolean deleteOrigin, long oldTimestamp, Bundle extras);

}
