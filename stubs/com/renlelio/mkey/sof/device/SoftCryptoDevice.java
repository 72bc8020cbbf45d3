package com.renlelio.mkey.sof.device;

import android.util.Base64;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.util.HashMap;
import java.util.Map;

import app.mkey.bridge.SofCryptoApi;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// The soft key device behind SofCryptoApi. Each method does what the app's key logic means by it at
// its call sites (the interface's names are not those meanings). Applications carry a user PIN:
// a random master key, wrapped under a PIN-derived SM4 key, protects every private key of the
// application's containers; PIN failures count down to a lock. Handles are the numbers the
// callers pass: binding a name to a handle makes later calls on that handle act on it.
// Results of variable length are DER and written into the caller's array, as much as fits.
// Two-party (threshold) SM2 steps are not done by this device and answer SAR_NOTSUPPORTYETERR.
public class SoftCryptoDevice implements SofCryptoApi {
    public static final int SAR_OK = 0;
    public static final int SAR_FAIL = 0x0A000001;
    public static final int SAR_NOTSUPPORTYETERR = 0x0A000003;
    public static final int SAR_INVALIDPARAMERR = 0x0A000006;
    public static final int SAR_KEYNOTFOUNTERR = 0x0A00001B;
    public static final int SAR_PIN_INCORRECT = 0x0A000024;
    public static final int SAR_PIN_LOCKED = 0x0A000025;
    public static final int SAR_PIN_INVALID = 0x0A000026;
    public static final int SAR_USER_NOT_LOGGED_IN = 0x0A00002D;
    public static final int SAR_APPLICATION_EXISTS = 0x0A00002C;
    public static final int SAR_APPLICATION_NOT_EXISTS = 0x0A00002E;
    public static final int SAR_CONTAINER_EXISTS = 0x0A000030;
    public static final int SAR_CONTAINER_NOT_EXISTS = 0x0A000031;

    /** A device application: its PIN record. */
    static class DevApp {
        String salt;
        String verifier;
        String wrappedMaster;
        int retryMax;
        int retryLeft;
    }

    /** A container's keys (private keys wrapped by the application's master key) and certificates. */
    static class DevContainer {
        String signAlg;
        String signPub;
        String signPriv;
        String encPub;
        String encPriv;
        String signCert;
        String encCert;
    }

    private static class HashSession {
        int algorithm;
        byte[] prefix;
    }

    private final SoftKeyStore store;
    private final Map<Long, String> appHandles = new HashMap<>();
    private final Map<Long, String[]> containerHandles = new HashMap<>();
    private final Map<Long, HashSession> hashes = new HashMap<>();
    private final Map<String, byte[]> unlocked = new HashMap<>();

    public SoftCryptoDevice(SoftKeyStore store) {
        this.store = store;
    }

    // ---- records
    private DevApp app(String name) {
        return name == null ? null : store.read("dev.app:" + name, DevApp.class);
    }

    private void saveApp(String name, DevApp app) {
        store.write("dev.app:" + name, app);
    }

    private DevContainer container(String[] key) {
        return key == null ? null : store.read("dev.con:" + key[0] + "|" + key[1], DevContainer.class);
    }

    private void saveContainer(String[] key, DevContainer c) {
        store.write("dev.con:" + key[0] + "|" + key[1], c);
    }

    private static byte[] b64(String s) {
        return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
    }

    private static String b64(byte[] b) {
        return b == null ? null : Base64.encodeToString(b, Base64.NO_WRAP);
    }

    private static byte[] head(byte[] data, int length) {
        byte[] out = new byte[Math.max(0, Math.min(length, data.length))];
        System.arraycopy(data, 0, out, 0, out.length);
        return out;
    }

    // ---- PIN
    private byte[] verifier(DevApp app, String pin) {
        byte[] salt = b64(app.salt);
        byte[] input = new byte[salt.length + pin.getBytes().length];
        System.arraycopy(salt, 0, input, 0, salt.length);
        System.arraycopy(pin.getBytes(), 0, input, salt.length, pin.getBytes().length);
        return SoftCrypto.sm3(input);
    }

    /** Checks the PIN, counting failures; on success the application's master key is open. */
    private synchronized int checkPin(String appName, String pin) {
        DevApp app = app(appName);
        if (app == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        if (app.verifier == null) {
            return SAR_PIN_INVALID;
        }
        if (app.retryLeft <= 0) {
            return SAR_PIN_LOCKED;
        }
        if (pin == null || !MessageDigest.isEqual(verifier(app, pin), b64(app.verifier))) {
            app.retryLeft--;
            saveApp(appName, app);
            unlocked.remove(appName);
            return app.retryLeft <= 0 ? SAR_PIN_LOCKED : SAR_PIN_INCORRECT;
        }
        try {
            byte[] master = SoftCrypto.sm4Decrypt(SoftCrypto.pinKey(pin, b64(app.salt)), b64(app.wrappedMaster));
            unlocked.put(appName, master);
        } catch (Exception e) {
            return SAR_FAIL;
        }
        app.retryLeft = app.retryMax;
        saveApp(appName, app);
        return SAR_OK;
    }

    private synchronized int setUserPin(String appName, DevApp app, byte[] master, String newPin) {
        try {
            app.salt = b64(SoftCrypto.random(16));
            app.verifier = b64(verifier(app, newPin));
            app.wrappedMaster = b64(SoftCrypto.sm4Encrypt(SoftCrypto.pinKey(newPin, b64(app.salt)), master));
            app.retryLeft = app.retryMax;
            saveApp(appName, app);
            unlocked.put(appName, master);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** The master key of the container's application: opened with the PIN when one is given. */
    private byte[] master(String[] key, String pin) {
        if (key == null) {
            return null;
        }
        if (pin != null && checkPin(key[0], pin) != SAR_OK) {
            return null;
        }
        return unlocked.get(key[0]);
    }

    private PrivateKey privateKey(String[] key, String pin, boolean sign) throws Exception {
        DevContainer c = container(key);
        byte[] master = master(key, pin);
        if (c == null || master == null) {
            return null;
        }
        String wrapped = sign || c.encPriv == null ? c.signPriv : c.encPriv;
        return wrapped == null ? null : SoftCrypto.privateKey(SoftCrypto.sm4Decrypt(master, b64(wrapped)));
    }

    /** The signing key of the container on the handle, opened by the PIN; null if that fails. */
    public PrivateKey signingKey(Long containerHandle, String pin) {
        try {
            return privateKey(containerHandles.get(containerHandle), pin, true);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- applications
    /** Creates an application (handle bound to it); its user PIN is set later. */
    @Override
    public synchronized int openSession(String appName, String adminPin, int retryTimes, int rights, Long appHandle) {
        if (app(appName) != null) {
            appHandles.put(appHandle, appName);
            return SAR_APPLICATION_EXISTS;
        }
        DevApp app = new DevApp();
        app.retryMax = retryTimes > 0 ? retryTimes : 6;
        app.retryLeft = app.retryMax;
        saveApp(appName, app);
        appHandles.put(appHandle, appName);
        return SAR_OK;
    }

    /** Opens an application: binds the handle to it. */
    @Override
    public synchronized int getDeviceHandle(String appName, Long appHandle) {
        if (app(appName) == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        appHandles.put(appHandle, appName);
        return SAR_OK;
    }

    /** Deletes an application with its containers. */
    @Override
    public synchronized int getVersion(String appName) {
        if (app(appName) == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        for (String name : store.keys("dev.con:" + appName + "|")) {
            store.put("dev.con:" + appName + "|" + name, null);
        }
        store.put("dev.app:" + appName, null);
        unlocked.remove(appName);
        return SAR_OK;
    }

    /** Lists the applications' names into the array. */
    @Override
    public int listDevices(String[] names) {
        int i = 0;
        for (String name : store.keys("dev.app:")) {
            if (names == null || i >= names.length) {
                break;
            }
            names[i++] = name;
        }
        return SAR_OK;
    }

    /** Lists the containers of the application into the array. */
    @Override
    public int listKeys(Long appHandle, String[] names) {
        String appName = appHandles.get(appHandle);
        if (appName == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        int i = 0;
        for (String name : store.keys("dev.con:" + appName + "|")) {
            if (names == null || i >= names.length) {
                break;
            }
            names[i++] = name;
        }
        return SAR_OK;
    }

    /** Device authentication: the soft device is always present. */
    @Override
    public int login(String devAuth, String sessionIds, String machineCode) {
        return SAR_OK;
    }

    /** Verifies the user PIN. */
    @Override
    public int closeSession(Long appHandle, String pin, Integer retry) {
        return checkPin(appHandles.get(appHandle), pin);
    }

    /** Sets the user PIN the first time (any old value), or changes it after checking the old one. */
    @Override
    public synchronized int renameContainer(Long appHandle, String oldPin, String newPin, Integer retry) {
        String appName = appHandles.get(appHandle);
        DevApp app = app(appName);
        if (app == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        if (newPin == null || newPin.isEmpty()) {
            return SAR_PIN_INVALID;
        }
        if (app.verifier == null) {
            return setUserPin(appName, app, SoftCrypto.random(16), newPin);
        }
        int checked = checkPin(appName, oldPin);
        if (checked != SAR_OK) {
            return checked;
        }
        return setUserPin(appName, app(appName), unlocked.get(appName), newPin);
    }

    /** PIN information; the retries left cannot travel back through the Integer. */
    @Override
    public int allocateBuffer(Long appHandle, Integer maxRetry, Integer retryLeft) {
        return app(appHandles.get(appHandle)) == null ? SAR_APPLICATION_NOT_EXISTS : SAR_OK;
    }

    /** Unlocks a locked PIN once its lock time is over: the retries start again. */
    @Override
    public synchronized int getKeyLength(Long appHandle, Integer retry) {
        String appName = appHandles.get(appHandle);
        DevApp app = app(appName);
        if (app == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        app.retryLeft = app.retryMax;
        saveApp(appName, app);
        return SAR_OK;
    }

    // ---- containers
    /** Creates a container in the application and binds the handle to it. */
    @Override
    public synchronized int copyKey(Long appHandle, String containerName, Long containerHandle) {
        String appName = appHandles.get(appHandle);
        if (appName == null) {
            return SAR_APPLICATION_NOT_EXISTS;
        }
        String[] key = {appName, containerName};
        containerHandles.put(containerHandle, key);
        if (container(key) != null) {
            return SAR_CONTAINER_EXISTS;
        }
        saveContainer(key, new DevContainer());
        return SAR_OK;
    }

    /** Opens a container and binds the handle to it. */
    @Override
    public synchronized int moveKey(Long appHandle, String containerName, Long containerHandle) {
        String appName = appHandles.get(appHandle);
        String[] key = {appName, containerName};
        if (appName == null || container(key) == null) {
            return SAR_CONTAINER_NOT_EXISTS;
        }
        containerHandles.put(containerHandle, key);
        return SAR_OK;
    }

    /** Deletes a container. */
    @Override
    public synchronized int getKeyInfo(Long appHandle, String containerName) {
        String appName = appHandles.get(appHandle);
        if (appName == null || container(new String[]{appName, containerName}) == null) {
            return SAR_CONTAINER_NOT_EXISTS;
        }
        store.put("dev.con:" + appName + "|" + containerName, null);
        return SAR_OK;
    }

    @Override
    public synchronized int releaseHandle(Long handle) {
        hashes.remove(handle);
        return SAR_OK;
    }

    // ---- keys
    private int generate(Long containerHandle, boolean rsa, int bits, byte[] publicKeyOut) {
        String[] key = containerHandles.get(containerHandle);
        DevContainer c = container(key);
        if (c == null) {
            return SAR_CONTAINER_NOT_EXISTS;
        }
        byte[] master = unlocked.get(key[0]);
        if (master == null) {
            return SAR_USER_NOT_LOGGED_IN;
        }
        try {
            KeyPair pair = rsa ? SoftCrypto.generateRsa(bits) : SoftCrypto.generateSm2();
            c.signAlg = rsa ? "RSA" : "SM2";
            c.signPub = b64(pair.getPublic().getEncoded());
            c.signPriv = b64(SoftCrypto.sm4Encrypt(master, pair.getPrivate().getEncoded()));
            c.signCert = null;
            saveContainer(key, c);
            SoftCrypto.copyInto(pair.getPublic().getEncoded(), publicKeyOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** Generates the container's SM2 signing key pair; its public key (DER) goes to the array. */
    @Override
    public int generateKey(Long containerHandle, String subjectDn, byte[] publicKeyOut, Integer length) {
        return generate(containerHandle, false, 0, publicKeyOut);
    }

    /** Generates the container's RSA signing key pair of the given bits; its public key goes to the array. */
    @Override
    public int loadKeyFile(Long containerHandle, String subjectDn, int bits, byte[] publicKeyOut, Integer length) {
        return generate(containerHandle, true, bits, publicKeyOut);
    }

    private int exportPublic(Long containerHandle, boolean sign, byte[] out) {
        DevContainer c = container(containerHandles.get(containerHandle));
        if (c == null) {
            return SAR_CONTAINER_NOT_EXISTS;
        }
        String pub = sign || c.encPub == null ? c.signPub : c.encPub;
        if (pub == null) {
            return SAR_KEYNOTFOUNTERR;
        }
        SoftCrypto.copyInto(b64(pub), out);
        return SAR_OK;
    }

    /** Exports the container's SM2 public key (signing when the flag is set, else encryption). */
    @Override
    public int setUsage(Long containerHandle, boolean sign, byte[] out, Integer length) {
        return exportPublic(containerHandle, sign, out);
    }

    /** Exports the container's RSA public key (signing when the flag is set, else encryption). */
    @Override
    public int setAuthState(Long containerHandle, boolean sign, byte[] out, Integer length) {
        return exportPublic(containerHandle, sign, out);
    }

    /**
     * Imports the encryption key pair that the CA sends as an envelope to the signing key:
     * SEQUENCE { OCTET STRING sm4Key encrypted to the signing public key, OCTET STRING
     * SM4-CBC(IV || PKCS#8 private key) }.
     */
    private int importEnvelope(Long containerHandle, String pin, byte[] envelope, int length) {
        String[] key = containerHandles.get(containerHandle);
        try {
            PrivateKey signKey = privateKey(key, pin, true);
            if (signKey == null) {
                return key == null ? SAR_CONTAINER_NOT_EXISTS : SAR_PIN_INCORRECT;
            }
            ASN1Sequence seq = ASN1Sequence.getInstance(SoftCrypto.firstObject(head(envelope, length)));
            byte[] wrappedKey = ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets();
            byte[] body = ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets();
            byte[] sm4Key = signKey instanceof RSAKey ? SoftCrypto.rsaDecrypt(signKey, wrappedKey) : SoftCrypto.sm2Decrypt(signKey, wrappedKey);
            PrivateKey encKey = SoftCrypto.privateKey(SoftCrypto.sm4Decrypt(sm4Key, body));
            DevContainer c = container(key);
            c.encPriv = b64(SoftCrypto.sm4Encrypt(unlocked.get(key[0]), encKey.getEncoded()));
            saveContainer(key, c);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_INVALIDPARAMERR;
        }
    }

    /** Imports the encryption key envelope (P7 form) and the exchange certificate. */
    @Override
    public int encryptBlock(Long containerHandle, String pin, byte[] envelope, int envelopeLength, byte[] exchangeCert, int certLength, int symAlg) {
        int result = importEnvelope(containerHandle, pin, envelope, envelopeLength);
        if (result == SAR_OK && exchangeCert != null) {
            result = setLogEnabled(containerHandle, false, exchangeCert, certLength);
        }
        return result;
    }

    /** Imports the encryption key envelope (GM form). */
    @Override
    public int deleteKey(Long containerHandle, String pin, byte[] envelope, int length) {
        return importEnvelope(containerHandle, pin, envelope, length);
    }

    /** Imports the encryption key envelope with the PIN already verified; two-party keys are not held here. */
    @Override
    public int importKeyPair(Long containerHandle, String certType, int threshold, byte[] envelope, int length, byte[] localKey, byte[] caKey, Integer keyLength) {
        if (threshold != 0) {
            return SAR_NOTSUPPORTYETERR;
        }
        return importEnvelope(containerHandle, null, envelope, length);
    }

    // ---- certificates
    /** Imports a certificate: the signing one when the flag is set, else the encryption one. */
    @Override
    public synchronized int setLogEnabled(Long containerHandle, boolean sign, byte[] cert, int length) {
        String[] key = containerHandles.get(containerHandle);
        DevContainer c = container(key);
        if (c == null) {
            return SAR_CONTAINER_NOT_EXISTS;
        }
        try {
            byte[] der = SoftCrypto.firstObject(head(cert, length));
            PublicKey certKey = new org.bouncycastle.cert.X509CertificateHolder(der).getSubjectPublicKeyInfo() == null ? null
                    : SoftCrypto.publicKey(new org.bouncycastle.cert.X509CertificateHolder(der).getSubjectPublicKeyInfo().getEncoded());
            if (sign) {
                if (c.signPub != null && !java.util.Arrays.equals(certKey.getEncoded(), b64(c.signPub))) {
                    return SAR_INVALIDPARAMERR;
                }
                c.signCert = b64(der);
            } else {
                c.encCert = b64(der);
                c.encPub = b64(certKey.getEncoded());
            }
            saveContainer(key, c);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_INVALIDPARAMERR;
        }
    }

    /** Exports a certificate (DER): the signing one when the flag is set, else the encryption one. */
    @Override
    public int setPolicy(Long containerHandle, boolean sign, byte[] out, Integer length) {
        DevContainer c = container(containerHandles.get(containerHandle));
        if (c == null) {
            return SAR_CONTAINER_NOT_EXISTS;
        }
        String cert = sign ? c.signCert : c.encCert;
        if (cert == null) {
            return SAR_KEYNOTFOUNTERR;
        }
        SoftCrypto.copyInto(b64(cert), out);
        return SAR_OK;
    }

    // ---- hashing
    /** Starts a hash on the handle: SM3 with the signer's Z (public key and id) for algorithm 1, else SHA-256. */
    @Override
    public synchronized int deriveKey(int algorithm, byte[] publicKey, int publicKeyLength, byte[] userId, int userIdLength, Long hashHandle) {
        HashSession session = new HashSession();
        session.algorithm = algorithm;
        session.prefix = new byte[0];
        if (algorithm == 1 && publicKey != null) {
            try {
                PublicKey key = SoftCrypto.publicKey(head(publicKey, publicKeyLength));
                byte[] id = userId == null ? SoftCrypto.DEFAULT_USER_ID : head(userId, userIdLength);
                session.prefix = SoftCrypto.sm2Z(SoftCrypto.point(key), id);
            } catch (Exception notAKey) {
                session.prefix = new byte[0];
            }
        }
        hashes.put(hashHandle, session);
        return SAR_OK;
    }

    /** Hashes the data on the handle's hash; the 32-byte digest goes to the array. */
    @Override
    public synchronized int loadKeyBlob(Long hashHandle, byte[] data, int length, byte[] digestOut, Integer digestLength) {
        HashSession session = hashes.get(hashHandle);
        if (session == null) {
            return SAR_INVALIDPARAMERR;
        }
        byte[] input = head(data, length);
        byte[] all = new byte[session.prefix.length + input.length];
        System.arraycopy(session.prefix, 0, all, 0, session.prefix.length);
        System.arraycopy(input, 0, all, session.prefix.length, input.length);
        SoftCrypto.copyInto(session.algorithm == 1 ? SoftCrypto.sm3(all) : SoftCrypto.sha256(all), digestOut);
        return SAR_OK;
    }

    // ---- signing and verifying
    /** SM2 signature (DER) of a digest with the container's signing key, opened by the PIN. */
    @Override
    public int computeMac(Long containerHandle, String pin, byte[] digest, int digestLength, byte[] signatureOut, Integer signatureLength) {
        try {
            PrivateKey key = privateKey(containerHandles.get(containerHandle), pin, true);
            if (key == null) {
                return SAR_PIN_INCORRECT;
            }
            SoftCrypto.copyInto(SoftCrypto.sm2SignDigest(key, head(digest, Math.min(32, digestLength))), signatureOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** RSA signature of a SHA-256 digest with the container's signing key, opened by the PIN. */
    @Override
    public int unwrapKey(Long containerHandle, String pin, byte[] digest, int digestLength, byte[] signatureOut, Integer signatureLength) {
        try {
            PrivateKey key = privateKey(containerHandles.get(containerHandle), pin, true);
            if (key == null) {
                return SAR_PIN_INCORRECT;
            }
            SoftCrypto.copyInto(SoftCrypto.rsaSignDigest(key, head(digest, Math.min(32, digestLength))), signatureOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** Verifies an SM2 signature of a digest against a public key. */
    @Override
    public int decryptBlock(byte[] publicKey, int publicKeyLength, byte[] digest, int digestLength, byte[] signature, int signatureLength) {
        try {
            PublicKey key = SoftCrypto.publicKey(head(publicKey, publicKeyLength));
            return SoftCrypto.sm2VerifyDigest(key, head(digest, Math.min(32, digestLength)), head(signature, signatureLength)) ? SAR_OK : SAR_FAIL;
        } catch (Exception e) {
            return SAR_INVALIDPARAMERR;
        }
    }

    /** Verifies an RSA signature of a SHA-256 digest against a public key. */
    @Override
    public int verifySignature(byte[] publicKey, int publicKeyLength, byte[] digest, int digestLength, byte[] signature, int signatureLength) {
        try {
            PublicKey key = SoftCrypto.publicKey(head(publicKey, publicKeyLength));
            return SoftCrypto.rsaVerifyDigest(key, head(digest, Math.min(32, digestLength)), head(signature, signatureLength)) ? SAR_OK : SAR_FAIL;
        } catch (Exception e) {
            return SAR_INVALIDPARAMERR;
        }
    }

    // ---- encrypting and decrypting
    /** SM2 encryption (C1C3C2) of the data to a public key. */
    @Override
    public int hashData(byte[] publicKey, int publicKeyLength, byte[] data, int dataLength, byte[] cipherOut, Integer cipherLength) {
        try {
            SoftCrypto.copyInto(SoftCrypto.sm2Encrypt(SoftCrypto.publicKey(head(publicKey, publicKeyLength)), head(data, dataLength)), cipherOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** RSA (PKCS#1 v1.5) encryption of the data to a public key. */
    @Override
    public int verifyBlock(byte[] publicKey, int publicKeyLength, byte[] data, int dataLength, byte[] cipherOut, Integer cipherLength) {
        try {
            SoftCrypto.copyInto(SoftCrypto.rsaEncrypt(SoftCrypto.publicKey(head(publicKey, publicKeyLength)), head(data, dataLength)), cipherOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** SM2 decryption with the container's encryption key (else its signing key), opened by the PIN. */
    @Override
    public int signRaw(Long containerHandle, String pin, byte[] cipher, int cipherLength, byte[] plainOut, Integer plainLength) {
        try {
            PrivateKey key = privateKey(containerHandles.get(containerHandle), pin, false);
            if (key == null) {
                return SAR_PIN_INCORRECT;
            }
            SoftCrypto.copyInto(SoftCrypto.sm2DecryptPadded(key, head(cipher, cipherLength)), plainOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    /** RSA decryption with the container's encryption key (else its signing key), opened by the PIN. */
    @Override
    public int exportKey(Long containerHandle, String pin, byte[] cipher, int cipherLength, byte[] plainOut, Integer plainLength) {
        try {
            String[] key = containerHandles.get(containerHandle);
            DevContainer c = container(key);
            if (c != null && "THRESHOLD".equals(c.signAlg)) {
                return SAR_NOTSUPPORTYETERR;
            }
            PrivateKey privateKey = privateKey(key, pin, false);
            if (privateKey == null) {
                return SAR_PIN_INCORRECT;
            }
            SoftCrypto.copyInto(SoftCrypto.rsaDecrypt(privateKey, head(cipher, cipherLength)), plainOut);
            return SAR_OK;
        } catch (Exception e) {
            return SAR_FAIL;
        }
    }

    // ---- two-party SM2 and unused entries
    @Override
    public int wrapKey(Long handle, String pin, byte[] p1, int p1Length, byte[] out, Integer outLength) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int exportPublicKey(Long handle, String keyName, byte[] data, int length, byte[] cert, Integer certLength) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int signDigest(Long handle, String pin, byte[] digest, int digestLength, byte[] out, Integer outLength) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int transformData(Long handle, String pin, byte[] s2, int s2Length, byte[] s3, int s3Length, byte[] r, int rLength, byte[] out, Integer outLength) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int decryptStream(Long handle, String pin, byte[] cipher, int cipherLength, byte[] t2, int t2Length, byte[] out, Integer outLength) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int encryptStream(Long handle, String plainKeyData, byte[] signData, int dataLength, byte[] encryptedData, int encryptedDataLength, byte[] certPin, Integer encryptAlgorithm) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int encryptEnvelope(Long handle, String plainKeyData, byte[] signData, Integer dataLength, byte[] userRsaCertKey, Integer userRsaCertKeyLength) {
        return SAR_NOTSUPPORTYETERR;
    }

    @Override
    public int convertData(Long handle, String keyName, byte[] inputData, int inputDataLength, byte[] outputData, Integer outputDataLength) {
        return SAR_NOTSUPPORTYETERR;
    }
}
