/*
 * Builds a short-lived signed token of the form name@signature@payload. The payload is the Base64
 * text of an expiry time two minutes ahead, in epoch seconds, and the signature is an HMAC-SHA1 of
 * that payload keyed by the password. getDefaultToken simply calls buildToken with fixed
 * arguments.
 */
package app.auth.token;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Token生成
 *
 */
public class AuthTokenUtil {

    /**
     * 获取默认Token
     *
     * @return token
     */
    public static String getDefaultToken() {
        return buildToken("emp8userext", "YOUR_HMAC_KEY");
    }

    /**
     * 生成Token：用户名@HmacSHA1签名@Base64(两分钟后的秒级时间戳)
     */
    public static String buildToken(String name, String password) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, 2);
        Date date = calendar.getTime();
        // Keeps the first ten digits of the millisecond time, which turns it into seconds:
        // 1700000000123 becomes "1700000000".
        String expirationTime = String.valueOf(date.getTime()).substring(0, 10);
        String msg;
        try {
            // trim drops the trailing newline that Base64.DEFAULT appends, so it does not end up
            // inside the signed text.
            msg = Base64.encodeToString(expirationTime.getBytes("UTF-8"), Base64.DEFAULT).trim();
            SecretKeySpec localHmacSHA1Key = new SecretKeySpec(password.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(localHmacSHA1Key);
            mac.update(msg.getBytes("UTF-8"));
            String sign = Base64.encodeToString(mac.doFinal(), Base64.DEFAULT).trim();
            // Swaps + and / for - and _ across the whole token, including the signature and
            // payload. Any = padding is left as is.
            return (name + "@" + sign + "@" + msg).replace("+", "-").replace("/", "_");
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            // On any encoding or crypto failure the result is null, so callers must check for it.
            return null;
        }
    }
}
