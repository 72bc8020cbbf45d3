/*
 * Encrypts and decrypts byte arrays with a key derived from appKey, env and the version given at
 * construction. initSign sets appKey and env, which feed the key in both directions, so both sides
 * must use the same three values.
 */
package app.network.resource.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RPC body encryption (mgss): AES-128-GCM; the key is the first 16 bytes of
 * SHA-256("mgss:" + appKey + ":" + env + ":" + version); the output is the 12-byte IV followed by
 * the cipher text.
 */
public class SelfEncryptor {
    private final int version;
    private String appKey = "";
    private String env = "";

    public SelfEncryptor() {
        this(0);
    }

    public SelfEncryptor(int version) {
        this.version = version;
    }

    public void initSign(String appKey, String env) {
        // Null becomes empty text, so the hashed string never contains the word null.
        this.appKey = appKey == null ? "" : appKey;
        this.env = env == null ? "" : env;
    }

    private SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("mgss:" + appKey + ":" + env + ":" + version).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        // A new random IV on each call means that encrypting the same bytes twice gives different
        // output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte GCM tag, so a 5-byte input gives 21 bytes here and 33 bytes
        // of output once the IV is added.
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        if (data == null || data.length < 12) {
            throw new GeneralSecurityException("short mgss data");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, 12));
        // Takes the IV from the first 12 bytes and the rest as cipher text plus tag; a wrong key
        // or altered data makes doFinal throw instead of returning bytes.
        return cipher.doFinal(data, 12, data.length - 12);
    }
}
