package lib.biz.android.phone.mobilecommon.multimedia.app.core;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageDownLoadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.CutScaleType;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.load.DisplayImageOptions;
import com.alipay.xmedia.common.biz.utils.MD5Utils;

import java.io.File;

/**
 * One image load: where the image comes from (a url, a local path or a cloud file id), the
 * options it is shown with, the view it goes to and who hears the result.
 */
public class ImageRequest {
    public static final int SCHEME_FILE = 0;
    public static final int SCHEME_HTTP = 1;
    public static final int SCHEME_CLOUD_ID = 2;
    public static final int SCHEME_OTHER = 3;

    public String path;
    public String url;
    public String urlString;
    public String taskId;
    public int width;
    public int height;
    public CutScaleType cutScaleType = CutScaleType.NONE;
    public DisplayImageOptions options;
    /** The biz information of the load, which the options carry. */
    public DisplayImageOptions bizInfo;
    public APImageDownLoadCallback downloadCallback;
    public APImageDownloadRsp downloadRsp = new APImageDownloadRsp();
    public CacheKey cacheKey;
    public boolean aftsEnabled;
    public boolean aftsTask;
    public int aftsType;
    private final View targetView;

    public ImageRequest(String path, DisplayImageOptions options, View targetView, APImageDownLoadCallback callback) {
        this.path = path;
        this.url = path;
        this.urlString = path;
        this.options = options != null ? options : new DisplayImageOptions();
        this.bizInfo = this.options;
        this.targetView = targetView;
        this.downloadCallback = callback;
        prepare();
        this.taskId = cacheKey.getKey();
    }

    public View getTargetView() {
        return targetView;
    }

    /** Builds the cache key from the source, the size and the cut type as they now stand. */
    public void prepare() {
        cacheKey = new CacheKey(path, width, height, cutScaleType, aftsTask);
    }

    public int getSchemeType() {
        if (TextUtils.isEmpty(path)) {
            return SCHEME_OTHER;
        }
        String scheme = Uri.parse(path).getScheme();
        if (scheme == null) {
            return path.startsWith("/") ? SCHEME_FILE : SCHEME_CLOUD_ID;
        }
        if (scheme.startsWith("http")) {
            return SCHEME_HTTP;
        }
        return "file".equals(scheme) ? SCHEME_FILE : SCHEME_OTHER;
    }

    public boolean isNetImage() {
        return getSchemeType() == SCHEME_HTTP;
    }

    /** A local file that exists; it needs no network. */
    public boolean isLocalOnly() {
        if (getSchemeType() != SCHEME_FILE) {
            return false;
        }
        String p = path.startsWith("file:") ? Uri.parse(path).getPath() : path;
        return p != null && new File(p).exists();
    }

    /** Names one image as cached, by its source, size and cut. */
    public static class CacheKey {
        private final String key;
        public final CutScaleType cutScaleType;

        public CacheKey(String source, int width, int height, CutScaleType cutScaleType, boolean afts) {
            this.cutScaleType = cutScaleType;
            // A hash, so that the key can name the image's disk cache file.
            this.key = MD5Utils.getMD5String(source + "##" + width + "x" + height + "##"
                    + cutScaleType.getValue() + (afts ? "##afts" : ""));
        }

        public String getKey() {
            return key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
