package app.transport.http;

/**
 * A failed transport call: code is the HTTP status, or 0 when no answer came.
 */
public class TransportException extends Exception {
    private final int code;

    public TransportException(int code, String message) {
        super(message);
        this.code = code;
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
