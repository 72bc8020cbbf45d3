package lib.biz.android.phone.mobilecommon.multimedia.app.core.net;

import android.text.TextUtils;

import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;

/**
 * Builds the downloader of one image: its route type, the url (after the adaptive domain table)
 * and the file it saves to.
 */
public class NetDownloadBuilder {
    private final int type;
    private final ImageRequest request;
    private final String savePath;
    private DownloadListener listener;

    private NetDownloadBuilder(int type, ImageRequest request, String savePath) {
        this.type = type;
        this.request = request;
        this.savePath = savePath;
    }

    public static NetDownloadBuilder create(int type, ImageRequest request, String savePath) {
        return new NetDownloadBuilder(type, request, savePath);
    }

    public NetDownloadBuilder setListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public NetDownloader build() {
        String url = ImageConfigManager.getInstance().resolveUrl(request.url);
        if (TextUtils.isEmpty(url)) {
            url = request.url;
        }
        return new NetDownloader(type, request.taskId, url, savePath, listener);
    }
}
