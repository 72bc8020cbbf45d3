/*
 * Reuses the behaviour of ImageAliUrlTask, including its cache path and its task id taken from the
 * cache key. It builds its downloader with builder type 8 instead of 7 and reports AFTS as enabled
 * according to the request flag.
 */
package app.image.urlTask;

import com.alipay.mobile.framework.MpaasClassInfo;

import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.DownloadListener;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloadBuilder;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.net.NetDownloader;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageAftsFallbackUrlTask extends ImageAliUrlTask {
    public ImageAftsFallbackUrlTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
    }

    @Override
    public NetDownloader createNetDownloader(String savepath) {
        LOG.info("createNetDownloader savepath=" + savepath);
        // Type 8 here replaces the 7 that the parent passes to NetDownloadBuilder; savepath is
        // only logged and forwarded.
        NetDownloadBuilder builder = NetDownloadBuilder.create(
                8,
                request,
                savepath);
        builder.setListener(new DownloadListener(listener));
        return builder.build();
    }

    @Override
    public boolean isAftsEnabled() {
        // The parent does not override this, so here the answer comes from the request rather than
        // the base class.
        return request.aftsEnabled;
    }
}
