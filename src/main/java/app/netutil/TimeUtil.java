package app.netutil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Times the certificate code stores as "yyyyMMddHHmmss".
 */
public final class TimeUtil {

    /** A stored time holds for 24 hours. */
    static final long VALID_MILLIS = 24L * 60 * 60 * 1000;

    private TimeUtil() {
    }

    /** True once 24 hours have passed since the stamp, or when the stamp cannot be read. */
    public static boolean isExpired(String stamp) {
        try {
            long at = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).parse(stamp).getTime();
            return System.currentTimeMillis() - at >= VALID_MILLIS;
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }
}
