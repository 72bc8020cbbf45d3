package app.image.load;

import android.text.TextUtils;

import lib.biz.android.phone.mobilecommon.multimedia.app.core.ImageRequest;

/**
 * Reads request details that several image tasks need.
 */
public class RequestUtils {

    /** The biz that asked for the image; "default" when it named none. */
    public static String getBizId(ImageRequest request) {
        String biz = request.options == null ? null : request.options.getBizType();
        return TextUtils.isEmpty(biz) ? "default" : biz;
    }
}
