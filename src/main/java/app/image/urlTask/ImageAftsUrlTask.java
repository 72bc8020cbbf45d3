/*
 * Downloads an AFTS image over the network with builder type 1 and saves it to a disk-cache path
 * derived from the request's cache key. The constructor flags the request as an AFTS task,
 * prepares it, and then may replace its task id with the cache key. changeTaskId runs after
 * prepare and reads request.cacheKey, so the order of those calls matters.
 */
package app.image.urlTask;

import com.alipay.mobile.framework.MpaasClassInfo;

import app.cache.twoqueue.CacheManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.DownloadListener;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloadBuilder;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloader;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageLogger;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageUtils;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product",Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageAftsUrlTask extends ImageUrlBaseTask {

    public static final ImageLogger LOG = ImageLogger.getLogger("ImageAftsUrlTask");

    @Override
    public NetDownloader createNetDownloader(String savepath) {
        LOG.info("createNetDownloader savepath=" + savepath);
        NetDownloadBuilder builder = NetDownloadBuilder.create(1, request, savepath);
        builder.setListener(new DownloadListener(listener));
        return builder.build();
    }

    @Override
    public boolean isAftsEnabled() {
        return request.aftsEnabled;
    }

    @Override
    public String getCachePath() {
        // Dereferences request.cacheKey directly, so it must be non-null when the cache path is
        // requested.
        return CacheManager.getDiskCacheStore().genPathByKey(request.cacheKey.getKey());
    }

    public ImageAftsUrlTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
        setTag("ImageAftsUrlTask");
        // The flag is set before prepare(), so preparation runs with the request already marked as
        // an AFTS task.
        this.request.aftsTask = true;
        this.request.prepare();
        changeTaskId();
    }

    public final void changeTaskId() {

        // Only AFTS links with the config option on get the cache key as their task id. Other
        // requests keep their existing id, unlike in ImageAliUrlTask, which always overwrites it.
        if (ImageUtils.isAftsLink(request.url) && ImageConfigManager.getInstance().getAftsLinkConf().checkChangeAtfsTaskId()) {
            request.taskId = request.cacheKey.getKey();
            LOG.info("changeTaskId taskid=" + request.taskId);
        }
    }
}
