/*
 * Puts one video download into the log under the tag MediaDownload, with every argument as a
 * key=value pair.
 */
package multimedia.report;

import log.core.Logger2;

/** Reports failed media downloads to the log. */
public final class DownloadReporter {

    private DownloadReporter() {
    }

    /**
     * size is an Object, so any value prints through string concatenation, and null prints as
     * "null".
     */
    public static void reportVideoDownload(int code, Object size, int costMillis, String id, String url,
                                           int netType, String msg, String bizType, boolean fromNetwork,
                                           long elapsedMillis) {
        Logger2.log("MediaDownload", "video id=" + id + " code=" + code + " msg=" + msg + " size=" + size
                + " biz=" + bizType + " url=" + url + " net=" + netType + " network=" + fromNetwork
                + " cost=" + costMillis + "ms elapsed=" + elapsedMillis + "ms");
    }
}
