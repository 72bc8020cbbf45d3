package lib.frame.core.security;

/**
 * Keys of settings kept per account.
 */
public class SignatureUtil {

    /** the key of the incoming-call setting of loginId */
    public static String comingCallKey(String loginId) {
        return (loginId == null ? "" : loginId) + "_comingcall";
    }
}
