/*
 * Sets up the media service lookup. init stores the application context, applies the default
 * ignore-check set, then binds five service interfaces to their enum singletons through AppUtils.
 * getService looks an implementation up by interface class through the same AppUtils calls, so
 * lookups that rely on these bindings belong after init.
 */
package multimedia.download;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMMultimediaImageProcessorProtocol;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMToolLocalId;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaImageServiceProtocol;
import com.alipay.android.phone.mobilecommon.multimedia.api.interf.APMultimediaVideoServiceProtocol;
import com.alipay.android.phone.mobilecommon.multimedia.api.transfer.APMFileService;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.xmedia.common.biz.utils.AppUtils;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilecommon-multimediabiz")
public class MediaServiceRegistry {
    /**
     * The type parameter ties the result to the requested interface class, so callers need no
     * cast.
     */
    public static <T> T getService(Class<T> cls) {
        return AppUtils.getMediaService(cls);
    }

    public static void init(Context context) {
        // The context is stored before any service is registered.
        AppUtils.setApplicationContext(context);
        AppUtils.addDefaultIgnoreCheckDefaultServiceSet();
        // Each binding pairs an interface class with one enum constant, so every lookup of that
        // interface shares a single instance.
        AppUtils.registerMediaService(APMToolLocalId.class, LocalIdResolver.INS);
        AppUtils.registerMediaService(APMFileService.class, FileServiceProvider.INS);
        AppUtils.registerMediaService(APMultimediaImageServiceProtocol.class, ImageServiceProvider.INS);
        AppUtils.registerMediaService(APMMultimediaImageProcessorProtocol.class, ImageProcessorProvider.INS);
        // The video service is the VideoDownloadManager singleton, whose thumbnail callbacks are
        // handled in this package.
        AppUtils.registerMediaService(APMultimediaVideoServiceProtocol.class, VideoDownloadManager.INS);
    }
}
