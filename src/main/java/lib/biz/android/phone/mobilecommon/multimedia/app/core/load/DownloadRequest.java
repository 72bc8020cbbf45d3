package lib.biz.android.phone.mobilecommon.multimedia.app.core.load;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;

import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;

/**
 * Where a downloaded image goes (a view, or nothing) and under which cache key.
 */
public class DownloadRequest<T> {
    public final T target;
    public final ImageRequest.CacheKey cacheKey;

    public DownloadRequest(T target, ImageRequest.CacheKey cacheKey) {
        this.target = target;
        this.cacheKey = cacheKey;
    }

    public CutScaleType getCutScaleType() {
        return cacheKey == null ? CutScaleType.NONE : cacheKey.cutScaleType;
    }
}
