package lib.biz.android.phone.mobilecommon.multimedia.app.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells afts links (the file service's own download links) from other urls, and takes hosts out.
 */
public class ImageUtils {

    public static boolean isAftsLink(String url) {
        return !TextUtils.isEmpty(url) && isAftsUri(Uri.parse(url));
    }

    /** An http(s) uri whose path is the afts file service's ("/afts/..."). */
    public static boolean isAftsUri(Uri uri) {
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            return false;
        }
        String path = uri.getPath();
        return path != null && path.startsWith("/afts/");
    }

    /** The url's host, or null when it has none. */
    public static String extractHost(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
    }
}
