package app.network.util;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Failures that another attempt will not cure, by code: 1 unknown host, 2 TLS failure, 3 missing
 * file, 4 not allowed; -1 for any other failure.
 */
public final class ErrorCodes {
    private ErrorCodes() {
    }

    public static int getErrorCode(Throwable t) {
        if (t instanceof UnknownHostException) {
            return 1;
        }
        if (t instanceof SSLException) {
            return 2;
        }
        if (t instanceof FileNotFoundException) {
            return 3;
        }
        if (t instanceof SecurityException) {
            return 4;
        }
        return -1;
    }
}
