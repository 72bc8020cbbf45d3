package com.renlelio.mkey.sof.device;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// The soft key device's cryptography, on BouncyCastle: SM2 (GM/T 0003: sign and verify over
// e = SM3(Z || M), encrypt C1C3C2), SM3, SM4, RSA, and the PIN-derived key that wraps private keys.
// Keys travel as DER (PKCS#8 private, SubjectPublicKeyInfo public), which is self-delimiting.
public final class SoftCrypto {
    public static final Provider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(), SM2_CURVE.getG(),
            SM2_CURVE.getN(), SM2_CURVE.getH());
    private static final SecureRandom RANDOM = new SecureRandom();
    /** GM/T 0009 default signer id. */
    public static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    private SoftCrypto() {
    }

    public static KeyPair generateSm2() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        return generator.generateKeyPair();
    }

    public static KeyPair generateRsa(int bits) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", BC);
        generator.initialize(bits <= 0 ? 2048 : bits, RANDOM);
        return generator.generateKeyPair();
    }

    public static PublicKey publicKey(byte[] der) throws Exception {
        ASN1Primitive spki = ASN1Primitive.fromByteArray(firstObject(der));
        byte[] exact = spki.getEncoded();
        try {
            return KeyFactory.getInstance("EC", BC).generatePublic(new X509EncodedKeySpec(exact));
        } catch (Exception notEc) {
            return KeyFactory.getInstance("RSA", BC).generatePublic(new X509EncodedKeySpec(exact));
        }
    }

    public static PrivateKey privateKey(byte[] pkcs8) throws Exception {
        try {
            return KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (Exception notEc) {
            return KeyFactory.getInstance("RSA", BC).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        }
    }

    /** The first DER object of a buffer that may carry trailing bytes. */
    public static byte[] firstObject(byte[] buffer) throws Exception {
        return new org.bouncycastle.asn1.ASN1InputStream(buffer).readObject().getEncoded();
    }

    public static byte[] sm3(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    public static byte[] sha256(byte[] data) {
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[32];
        digest.doFinal(out, 0);
        return out;
    }

    /** Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) of GM/T 0003. */
    public static byte[] sm2Z(ECPoint publicPoint, byte[] userId) {
        SM3Digest digest = new SM3Digest();
        int bits = userId.length * 8;
        digest.update((byte) (bits >> 8 & 0xff));
        digest.update((byte) (bits & 0xff));
        digest.update(userId, 0, userId.length);
        for (byte[] part : new byte[][]{SM2_CURVE.getCurve().getA().getEncoded(), SM2_CURVE.getCurve().getB().getEncoded(),
                SM2_CURVE.getG().getAffineXCoord().getEncoded(), SM2_CURVE.getG().getAffineYCoord().getEncoded(),
                publicPoint.getAffineXCoord().getEncoded(), publicPoint.getAffineYCoord().getEncoded()}) {
            digest.update(part, 0, part.length);
        }
        byte[] z = new byte[32];
        digest.doFinal(z, 0);
        return z;
    }

    public static ECPoint point(PublicKey key) {
        return ((BCECPublicKey) key).getQ();
    }

    /** SM2 signature of the digest e, DER SEQUENCE { r, s }. */
    public static byte[] sm2SignDigest(PrivateKey key, byte[] e) throws Exception {
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger d = ((BCECPrivateKey) key).getD();
        BigInteger eInt = new BigInteger(1, e);
        while (true) {
            BigInteger k = new BigInteger(n.bitLength(), RANDOM).mod(n);
            if (k.signum() == 0) {
                continue;
            }
            BigInteger x1 = SM2_DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = eInt.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            return new DERSequence(new ASN1Integer[]{new ASN1Integer(r), new ASN1Integer(s)}).getEncoded();
        }
    }

    public static boolean sm2VerifyDigest(PublicKey key, byte[] e, byte[] signature) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(firstObject(signature));
            BigInteger r = ASN1Integer.getInstance(seq.getObjectAt(0)).getValue();
            BigInteger s = ASN1Integer.getInstance(seq.getObjectAt(1)).getValue();
            BigInteger n = SM2_DOMAIN.getN();
            if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
                return false;
            }
            BigInteger t = r.add(s).mod(n);
            if (t.signum() == 0) {
                return false;
            }
            ECPoint p = SM2_DOMAIN.getG().multiply(s).add(SM2_DOMAIN.getCurve().importPoint(point(key)).multiply(t)).normalize();
            return new BigInteger(1, e).add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
        } catch (Exception bad) {
            return false;
        }
    }

    public static byte[] sm2Encrypt(PublicKey key, byte[] plain) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(point(key), SM2_DOMAIN), RANDOM));
        return engine.processBlock(plain, 0, plain.length);
    }

    public static byte[] sm2Decrypt(PrivateKey key, byte[] cipher) throws Exception {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(((BCECPrivateKey) key).getD(), SM2_DOMAIN));
        return engine.processBlock(cipher, 0, cipher.length);
    }

    /**
     * C1C3C2 handed back in a whole output buffer, zero bytes after it (the app cannot return the
     * cipher's length through an Integer): the shortest C2 whose C3 checks.
     */
    public static byte[] sm2DecryptPadded(PrivateKey key, byte[] buffer) throws Exception {
        int end = buffer.length;
        while (end > 97 && buffer[end - 1] == 0) {
            end--;
        }
        for (; end < buffer.length; end++) {
            try {
                return sm2Decrypt(key, Arrays.copyOf(buffer, end));
            } catch (org.bouncycastle.crypto.InvalidCipherTextException shorter) {
                // C2 ended in zero bytes: one more
            }
        }
        return sm2Decrypt(key, buffer);
    }

    public static byte[] rsaEncrypt(PublicKey key, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        cipher.init(Cipher.ENCRYPT_MODE, key, RANDOM);
        return cipher.doFinal(plain);
    }

    public static byte[] rsaDecrypt(PrivateKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** PKCS#1 v1.5 signature of a SHA-256 digest. */
    public static byte[] rsaSignDigest(PrivateKey key, byte[] digest) throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA", BC);
        signature.initSign(key);
        signature.update(digestInfo(digest));
        return signature.sign();
    }

    public static boolean rsaVerifyDigest(PublicKey key, byte[] digest, byte[] sig) {
        try {
            Signature signature = Signature.getInstance("NONEwithRSA", BC);
            signature.initVerify(key);
            signature.update(digestInfo(digest));
            return signature.verify(sig);
        } catch (Exception bad) {
            return false;
        }
    }

    private static byte[] digestInfo(byte[] digest) throws Exception {
        return new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256), digest).getEncoded();
    }

    /** SM4-CBC with PKCS#7 padding; the random IV leads the output. */
    public static byte[] sm4Encrypt(byte[] key, byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public static byte[] sm4Decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/CBC/PKCS5Padding", BC);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    /** The 16-byte SM4 key that a PIN opens: PBKDF2-HMAC-SHA256 over the PIN and the app's salt. */
    public static byte[] pinKey(String pin, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        return factory.generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 10000, 128)).getEncoded();
    }

    public static byte[] random(int length) {
        byte[] out = new byte[length];
        RANDOM.nextBytes(out);
        return out;
    }

    /** Copies as much of src as fits into dst. */
    public static void copyInto(byte[] src, byte[] dst) {
        if (dst != null) {
            System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
        }
    }
}
