/*
 * Null-safe emptiness check: true for null or zero length.
 */
package app.network.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
