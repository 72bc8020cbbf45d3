/*
 * Static helpers over android.util.Base64, with NO_WRAP for encoding and DEFAULT for decoding; a
 * null input gives null rather than an exception.
 */
package app.netutil;

import android.util.Base64;

/**
 * Base64 for the certificate server's payloads and key material (no line breaks).
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static String bytesToString(byte[] data, int length) {
        return bytesToStringRange(data, 0, length);
    }

    public static String bytesToStringRange(byte[] data, int offset, int length) {
        if (data == null) {
            return null;
        }
        // length is cut to the bytes left after offset, so 10 bytes with offset 4 and length 100
        // encodes the last 6.
        return Base64.encodeToString(data, offset, Math.min(length, data.length - offset), Base64.NO_WRAP);
    }

    public static String bytesToStringGb(byte[] data) {
        return data == null ? null : bytesToString(data, data.length);
    }

    public static String encode(byte[] data) {
        return bytesToStringGb(data);
    }

    public static String encode(byte[] data, int length) {
        return bytesToString(data, length);
    }

    public static byte[] stringToBytes(String text) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return text == null ? null : Base64.decode(text, Base64.DEFAULT);
    }

    public static byte[] decode(String text) {
        return stringToBytes(text);
    }
}
