package app.core.client.http.image;

import app.url.UrlUtils;

/** The django image endpoint on the download host that the manifest names (mmdpgw.url). */
public final class ImageHostProvider {
    private ImageHostProvider() {
    }

    public static String getHost() {
        return UrlUtils.getDownloadHost() + "/rest/1.0/image";
    }
}
