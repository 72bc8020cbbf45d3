package lib.live.core.error.util;

/**
 * Why a liveness check stopped: a code and its message.
 */
public class LiveError {
    private final int code;
    private final String message;

    public LiveError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message != null ? message : getErrorText(code);
    }

    /** the text shown for an error code */
    public static String getErrorText(int code) {
        return "(" + code + ")";
    }
}
