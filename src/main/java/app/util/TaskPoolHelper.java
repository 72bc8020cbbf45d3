package app.util;

import com.alipay.xmedia.common.biz.cloud.TaskConf;

import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageUtils;

/**
 * Picks the task pool of an image download from its source: urls of blacklisted hosts share a
 * small pool, other urls the url pool, cloud file ids the django pool.
 */
public class TaskPoolHelper {

    public static String getSchedulerName(TaskConf tc, String path) {
        if (path == null || !path.startsWith("http")) {
            return "ImgDjango";
        }
        String host = ImageUtils.extractHost(path);
        if (tc.imgUrlBlackOccurs > 0 && ImageConfigManager.getInstance().getBlackListConfig().isBlocked(host, null, path)) {
            return "ImgBlackUrl";
        }
        return "ImgUrl";
    }
}
