package app.core.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** The bytes of trace-id fields: a string as UTF-8, a long as eight big-endian bytes. */
public final class ByteEncoder {
    private ByteEncoder() {
    }

    public static byte[] encodeString(String value) {
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] encodeLong(long value) {
        return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
    }
}
