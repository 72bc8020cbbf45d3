package multimedia.cache.query;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageOriginalQuery;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageQueryResult;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageSourceCutQuery;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageThumbnailQuery;
import com.alipay.xmedia.cache.api.disk.model.FileCacheModel;
import com.alipay.xmedia.cache.biz.CacheService;

import java.io.File;

import multimedia.cache.api.ImageQueryService;

/**
 * Answers whether an image is at hand: a local file as it is, else the disk cache entry of the
 * path (the original) or of the path at the asked size (thumbnails and cuts).
 */
public enum DefaultImageQueryService implements ImageQueryService {
    INS;

    @Override
    public APImageQueryResult<APImageOriginalQuery> queryOriginal(APImageOriginalQuery query) {
        return find(query, query.path, query.path);
    }

    @Override
    public APImageQueryResult<APImageThumbnailQuery> queryThumbnail(APImageThumbnailQuery query) {
        return find(query, query.path, query.path + "_" + query.width + "x" + query.height);
    }

    @Override
    public APImageQueryResult<APImageSourceCutQuery> querySourceCut(APImageSourceCutQuery query) {
        return find(query, query.path, query.path + "_cut_" + query.width + "x" + query.height);
    }

    private static <T> APImageQueryResult<T> find(T query, String path, String cacheKey) {
        APImageQueryResult<T> result = new APImageQueryResult<>();
        result.query = query;
        if (path == null || path.isEmpty()) {
            return result;
        }
        if (new File(path).isFile()) {
            result.path = path;
        } else {
            FileCacheModel model = CacheService.getIns().getDiskCache().get(cacheKey, null);
            result.path = model == null ? null : model.path;
        }
        result.success = result.path != null;
        return result;
    }
}
