/*
 * Transfer events: long progress counts with a tag, open, a result with path and key, cancel and
 * error.
 */
package app.home.contract;

public interface TransferProgressView {
    void onProgress(long current, long total, String tag);

    void onOpen();

    void onResult(String path, String key);

    void onCancelled();

    void onError();
}
