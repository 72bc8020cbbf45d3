package app.mkey.local.sdk.cipher.impl;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import app.mkey.local.sdk.cipher.CertOper2;

/** AES cipher handle (PIN from the PIN screen); AES/CBC with PKCS#5 padding for a given key and IV. */
public class AesCipher extends CertOper2 {
    public static byte[] encrypt(byte[] data, byte[] iv, Key key) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, iv, key);
    }

    public static byte[] decrypt(byte[] data, byte[] iv, Key key) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, iv, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] iv, Key key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
