package app.netutil;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * The request token of the certificate server: the SM3 digest of the sign string, as lower-case
 * hex.
 */
public class CertOper {

    public byte[] encrypt(String src) {
        byte[] in = src.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    public static String toHex(byte[] digest) {
        return Hex.toHexString(digest);
    }
}
