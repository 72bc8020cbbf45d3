/*
 * Starts an image load by trying local paths first, then choosing a network task whose integer
 * type is passed to UrlTaskFactory. startTask checks the local-only flag and the per-business AFTS
 * switch, and otherwise defers to the base class. startAftsLink branches on whether the request
 * URI is an AFTS URI. For AFTS URIs it runs the special-host, id-extraction, host-support,
 * blacklist, direct-download and composite-key checks. For other URIs it tries a local file, then
 * picks a type by cut scale type and crop need. It may set request.aftsType to 1 or 2 before the
 * task is built from that same request.
 */
package app.image.uniLink;

import android.net.Uri;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;
import com.alipay.mobile.framework.MpaasClassInfo;

import lib.biz.android.phone.mobilecommon.multimedia.app.config.ImageConfigManager;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.image.urlTask.UrlTaskFactory;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadDecider;
import lib.biz.android.phone.mobilecommon.multimedia.app.core.load.DownloadRequest;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageLogger;
import lib.biz.android.phone.mobilecommon.multimedia.app.utils.ImageUtils;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class ImageUniLinkLocalTask extends ImageLinkBaseTask {
    public ImageUniLinkLocalTask(ImageRequest request, DownloadRequest downloadRequest) {
        super(request, downloadRequest);
    }

    /**
     * 自适应域名管理URL转换
     */
    public static String normalizeUrl(String url) {
        String newurl = ImageConfigManager.getInstance().resolveUrl(url);
        if (TextUtils.isEmpty(newurl)) {
            return url;
        }
        return newurl;
    }

    /**
     * 启动本地路径处理和在线任务
     */
    @Override
    public boolean startTask() {
        // A true result comes only from the local-file check; every network path returns false
        // after installing the net task.
        if (!request.isLocalOnly() && ImageConfigManager.getInstance().getAftsLinkConf().isAftsImageSwitchOn(request.bizInfo.getBizType())) {
            return startAftsLink();
        }
        return super.startTask();
    }

    /**
     * 本地任务后面，再使用分发通路分发在线任务
     * 流量分发 afts ali django origin block
     */
    private boolean startAftsLink() {

        boolean aftsUri = ImageUtils.isAftsUri(Uri.parse(request.urlString));
        // The default of 1 survives only for an AFTS URI whose host is unsupported, not
        // blacklisted, not a direct download and has no composite key.
        int netType = 1;
        if (aftsUri) {
            String domain = ImageUtils.extractHost(request.url);
            if (!TextUtils.isEmpty(domain)) {
                if (ImageConfigManager.getInstance().isAftsSpecialUrl(domain)) {
                    //特殊URL优先级最高
                    netType = 2;
                }
                else {
                    boolean afts_id_opt = ImageConfigManager.getInstance().getAftsLinkConf().checkExtractAftsId(request.url, request.bizInfo.getBizType());
                    if (afts_id_opt) {
                        netType = 2;
                    }
                }
            }

            if (netType != 2) {
                // A supported host yields type 2 and also sets aftsType to 1, whereas special
                // hosts and extracted ids leave aftsType unchanged.
                boolean fallback_switch = ImageConfigManager.getInstance().getAftsLinkConf().checkAftsSupportHost(normalizeUrl(domain), request.bizInfo.getBizType(), request.url);
                if (fallback_switch) {
                    netType = 2;
                    request.aftsType = 1;
                } else {
                    boolean blocked = ImageConfigManager.getInstance().getBlackListConfig().isBlocked(normalizeUrl(domain), request.bizInfo.getBizType(), request.url);
                    if (blocked) {
                        netType = 7;
                    } else {
                        if (DownloadDecider.isDirectDownload(request.url, request.bizInfo.getBizType(), request)) {
                            netType = 8;
                        } else {
                            // The composite key is checked last. For example, an unsupported,
                            // unblocked, non-direct URL with a composite key becomes type 2 with
                            // aftsType 2; without one it stays type 1.
                            boolean composite_opt = ImageConfigManager.getInstance().getAftsLinkConf().checkAftsCompositeKey(request.url, request.bizInfo.getBizType());
                            if (composite_opt) { //复合通路
                                netType = 2;
                                request.aftsType = 2;
                            }
                        }
                    }
                }
            }
        } else {
            // A local hit ends the load here and returns true without creating any network task.
            if (checkLocalFile()) {
                return true;
            }

            //origin get and scale
            if (CutScaleType.NONE.equals(viewTarget.getCutScaleType())) {
                if (!ImageConfigManager.getInstance().getAftsLinkConf().checkDjangoOriginalTaskOpt(request.bizInfo.getBizType())) {
                    netType = 5;
                } else {
                    netType = 2;
                }
            } else {
                if (isCropRequired()) {
                    netType = 3;
                } else {
                    netType = 2;
                }
            }
        }
        // The task is stored through setNetTask rather than returned, and false marks that no
        // local file satisfied the request.
        setNetTask(UrlTaskFactory.create(netType, request, handler).build());
        ImageLogger.log("ImageUniLinkLocalTask", "startAftsLinkNetTask cachekey=" + request.cacheKey + " ;netType=" + netType);
        return false;
    }
}
