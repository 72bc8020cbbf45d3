package lib.biz.android.phone.mobilecommon.multimedia.app.core.load;

import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;

/**
 * Whether an url is fetched directly from its own host rather than through the file service.
 */
public class DownloadDecider {

    public static boolean isDirectDownload(String url, String bizType, ImageRequest request) {
        return url != null && url.startsWith("http")
                && ImageConfigManager.getInstance().getAftsLinkConf().isDirectDownload(bizType);
    }
}
