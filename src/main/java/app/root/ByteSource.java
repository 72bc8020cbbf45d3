package app.root;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.common.AppContext;

/**
 * The bytes that name this app in trace ids: the first four bytes of the MD5 of its package name.
 */
public final class ByteSource {

    private ByteSource() {
    }

    public static byte[] getBytes() throws NoSuchAlgorithmException {
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest(AppContext.getApplication().getPackageName().getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[4];
        System.arraycopy(md5, 0, out, 0, 4);
        return out;
    }
}
