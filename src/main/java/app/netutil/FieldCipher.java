package app.netutil;

import android.text.TextUtils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

import app.config2.ConfigLoader2;

/**
 * Encrypts personal fields (name, id number, phone) for the certificate server: SM4 with PKCS7
 * padding under the 16-byte key given as hex by the "field_key" setting, the result in Base64.
 */
public final class FieldCipher {

    private static FieldCipher instance;

    private FieldCipher() {
    }

    public static synchronized FieldCipher getInstance() {
        if (instance == null) {
            instance = new FieldCipher();
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        String keyHex = ConfigLoader2.getInstance().getProperty("field_key");
        if (TextUtils.isEmpty(keyHex) || keyHex.length() != 32) {
            throw new IllegalStateException("field_key must be 32 hex digits");
        }
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(true, new KeyParameter(Hex.decode(keyHex)));
        byte[] in = plain.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        n += cipher.doFinal(out, n);
        return Base64Util.bytesToString(out, n);
    }
}
