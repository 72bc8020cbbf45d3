/*
 * Lists the load failures that put a page in its error state, each paired with the number it
 * arrives as.
 */
package app.lib.web.storage;

import android.webkit.WebViewClient;

/**
 * The load failures that a page turns into its error state: the WebViewClient errors that
 * ErrorMessages names, and HTTP 404.
 */
public enum ErrorCode {
    HOST_LOOKUP(WebViewClient.ERROR_HOST_LOOKUP),
    UNKNOWN(WebViewClient.ERROR_UNKNOWN),
    CONNECT(WebViewClient.ERROR_CONNECT),
    FAILED_SSL_HANDSHAKE(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE),
    IO(WebViewClient.ERROR_IO),
    AUTHENTICATION(WebViewClient.ERROR_AUTHENTICATION),
    UNSUPPORTED_AUTH_SCHEME(WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME),
    BAD_URL(WebViewClient.ERROR_BAD_URL),
    FILE(WebViewClient.ERROR_FILE),
    FILE_NOT_FOUND(WebViewClient.ERROR_FILE_NOT_FOUND),
    PROXY_AUTHENTICATION(WebViewClient.ERROR_PROXY_AUTHENTICATION),
    REDIRECT_LOOP(WebViewClient.ERROR_REDIRECT_LOOP),
    TIMEOUT(WebViewClient.ERROR_TIMEOUT),
    UNSUPPORTED_SCHEME(WebViewClient.ERROR_UNSUPPORTED_SCHEME),
    TOO_MANY_REQUESTS(WebViewClient.ERROR_TOO_MANY_REQUESTS),
    /**
     * An HTTP status rather than a WebViewClient constant; those constants are negative, so 404
     * cannot clash with them.
     */
    HTTP_NOT_FOUND(404);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    /**
     * The number to match against an error code reported by the WebView or against an HTTP status.
     */
    public int code() {
        return code;
    }
}
