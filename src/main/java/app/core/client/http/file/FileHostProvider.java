package app.core.client.http.file;

import app.url.UrlUtils;

/** The django file endpoint on the download host that the manifest names (mmdpgw.url). */
public final class FileHostProvider {
    private FileHostProvider() {
    }

    public static String getHost() {
        return UrlUtils.getDownloadHost() + "/rest/1.0/file";
    }
}
