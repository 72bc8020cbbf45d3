package lib.core.app.util.helper;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Small text helpers around the user's photo and phone number.
 */
public class AvatarUtil {

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * The user info's "photoexist" flag: "1" or "true" when the user has uploaded a photo.
     */
    public static boolean isPhotoExist(String photoExist) {
        return TextUtils.equals("1", photoExist) || "true".equalsIgnoreCase(photoExist);
    }

    /**
     * "13812345678" gives "138****5678"; numbers shorter than 8 digits are returned as they are.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 8) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * A storage key for a phone number or login id that does not keep the number in clear:
     * its MD5 in hex. Null counts as empty.
     */
    public static String getKey(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return text == null ? "" : text;
        }
    }
}
