/*
 * Handles the non-AFTS network path: its downloader uses builder type 7 and writes to a disk-cache
 * path keyed by the request's cache key. The constructor always replaces the request's task id
 * with that key, so the task id and the cache file come from the same key.
 */
package app.image.urlTask;

import com.alipay.mobile.framework.MpaasClassInfo;

import app.cache.twoqueue.CacheManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.DownloadListener;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloadBuilder;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloader;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageLogger;

/**
 * 非afts链路 任务
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product",Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageAliUrlTask extends ImageUrlBaseTask {

    public static final ImageLogger LOG = ImageLogger.getLogger("ImageAliUrlTask");

    @Override
    public NetDownloader createNetDownloader(String savepath) {
        LOG.info("createNetDownloader savepath=" + savepath);
        // ImageAftsFallbackUrlTask overrides this to use builder type 8 while keeping this cache
        // path and task id.
        NetDownloadBuilder builder = NetDownloadBuilder.create(7, request, savepath);
        builder.setListener(new DownloadListener(listener));
        return builder.build();
    }

    @Override
    public String getCachePath() {
        return CacheManager.getDiskCacheStore().genPathByKey(request.cacheKey.getKey());
    }

    public ImageAliUrlTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
        setTag("ImageAliUrlTask");
        changeTaskId();
    }

    public final void changeTaskId() {

        // Runs unconditionally, unlike the AFTS task's version, and needs request.cacheKey to be
        // non-null because it is read directly.
        request.taskId = request.cacheKey.getKey();

        LOG.info("changeTaskId taskid=" + request.taskId);
    }
}
