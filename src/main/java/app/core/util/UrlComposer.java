package app.core.util;

import android.net.Uri;

import java.util.Map;

/** A django download url: the host's endpoint with the file id and the request's parameters. */
public final class UrlComposer {
    private UrlComposer() {
    }

    /** Without useCache a time parameter keeps caches along the way from answering. */
    public static String compose(String fileId, boolean useCache, Map<String, String> params, String hostUrl) {
        Uri.Builder builder = Uri.parse(hostUrl).buildUpon().appendQueryParameter("fileIds", fileId);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        if (!useCache) {
            builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis()));
        }
        return builder.build().toString();
    }
}
