/*
 * Chooses which URL download task handles an image request when the AFTS switch is on for the
 * request's business type. createTask checks the local-only flag and that switch, then either
 * defers to the base class or calls createAftsTask. createAftsTask derives an integer network type
 * from the URL, its host and several configuration checks, and hands that type, the request and
 * the handler to UrlTaskFactory. normalizeUrl maps a host through the configured resolver before
 * the host-support and blacklist checks.
 */
package app.image.uniLink;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;

import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import app.image.task.ImageDownloadTask;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.image.urlTask.UrlTaskFactory;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadDecider;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageUtils;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageAftsDispatchTask extends ImageUniLinkBaseTask {

    public ImageAftsDispatchTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
    }

    /**
     * 自适应域名管理URL转换
     */
    public static String normalizeUrl(String url) {
        // Falls back to the input when the resolver yields null or an empty string, so callers get
        // either the resolved value or the original argument.
        String newurl = ImageConfigManager.getInstance().resolveUrl(url);
        if (TextUtils.isEmpty(newurl)) {
            return url;
        }
        return newurl;
    }

    @Override
    public ImageDownloadTask createTask() {
        // Local-only requests, and business types whose switch is off, keep the base class
        // behaviour.
        if (!request.isLocalOnly() && ImageConfigManager.getInstance().getAftsLinkConf().isAftsImageSwitchOn(request.bizInfo.getBizType())) {
            return createAftsTask();
        }
        return super.createTask();
    }

    /**
     * 处理 afts 流量分发
     */
    public final ImageDownloadTask createAftsTask() {
        // Defaults to 2. AFTS links whose host passes the support check keep this value, and so do
        // non-AFTS links that need no crop.
        int netType = 2;
        if (ImageUtils.isAftsLink(request.url)) {
            String domain = ImageUtils.extractHost(request.url);
            if (!TextUtils.isEmpty(domain)) {
                // A special host or an extractable AFTS id returns a type 2 task at once, skipping
                // the support, blacklist and direct-download checks.
                if (ImageConfigManager.getInstance().isAftsSpecialUrl(domain)) {
                    //特殊URL优先级最高
                    netType = 2;
                    return UrlTaskFactory.create(netType, request, handler).build();
                }
                boolean afts_id_opt = ImageConfigManager.getInstance().getAftsLinkConf().checkExtractAftsId(request.url, request.bizInfo.getBizType());
                if (afts_id_opt) {
                    netType = 2;
                    return UrlTaskFactory.create(netType, request, handler).build();
                }
            }

            // Also reached when the host is empty. Only an unsupported host leads to type 7
            // (blacklisted), then 8 (direct download), then 1, checked in that order.
            boolean fallback_switch = ImageConfigManager.getInstance().getAftsLinkConf().checkAftsSupportHost(normalizeUrl(domain), request.bizInfo.getBizType(), request.url);
            if (!fallback_switch) { //不支持 fallBack
                boolean blocked = ImageConfigManager.getInstance().getBlackListConfig().isBlocked(normalizeUrl(domain), request.bizInfo.getBizType(), request.url);
                if (blocked) {
                    netType = 7;
                } else {
                    if (DownloadDecider.isDirectDownload(request.url, request.bizInfo.getBizType(), request)) {
                        netType = 8;
                    } else {
                        netType = 1;
                    }
                }
            }
        } else if (isCropRequired()) {
            // A non-AFTS URL gets type 3 only when cropping is required; for example, a non-AFTS
            // URL without a crop builds a type 2 task.
            netType = 3;
        }

        return UrlTaskFactory.create(netType, request, handler).build();
    }
}
