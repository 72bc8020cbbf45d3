package lib.frame.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Per-user storage keys: a key derived from the login id (its MD5 in hex), so stored settings do not
 * carry the id itself.
 */
public class CertUtil {

    public static String userKey(String loginId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(loginId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(loginId);
        }
    }
}
