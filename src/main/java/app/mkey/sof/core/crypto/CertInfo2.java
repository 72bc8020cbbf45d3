package app.mkey.sof.core.crypto;

import android.content.Context;

import app.cert.apply.SecureDecryptor;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.sof.api.KeyOperations;

/**
 * Asymmetric handle of an opened container: encrypts to a certificate's public key and decrypts
 * with the container's private key under the PIN, through the key operations.
 */
public abstract class CertInfo2 {
    public Context context;
    public KeyOperations keyOperations;

    /** algorithm is the AlgorithmMapper name of the container's keys (RSA, SM2_1, THRESHOLD). */
    protected CertInfo2(String algorithm) {
        keyOperations = new SecureDecryptor();
        keyOperations.importKeyPair(null, "asymmetric", null, 0L, null, 0L, algorithm);
    }

    public void init(Context context) {
        this.context = context;
    }

    public CertInfo2 setContext(Context context) {
        this.context = context;
        return this;
    }

    /** The key operations on the container that the last opened asymmetric handle works on. */
    private KeyOperations keys() {
        return ServiceLocator.getProvider().getAsymLogic().openSession(keyOperations);
    }

    /** Encrypts inputData to the public key of the Base64 certificate; Base64 cipher text. */
    public String encrypt(String certificate, String inputData) {
        return keys().encrypt(certificate, inputData);
    }

    /** Decrypts with the private key under the PIN; the plain text. */
    public String decrypt(String encData, String pin) {
        return keys().decrypt(encData, pin);
    }

    /** Decrypts with the private key under the PIN; the plain bytes in Base64. */
    public String digest(String encData, String pin) {
        return keys().digest(encData, pin);
    }
}
