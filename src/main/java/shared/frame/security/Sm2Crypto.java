/*
 * Two static methods read their key from ConfigStore on every call, build a Bouncy Castle
 * SM2Engine on the shared sm2p256v1 domain, and run one block through it. encrypt() pairs the
 * public point with a fresh SecureRandom. decrypt() uses the private scalar on the Base64-decoded
 * input.
 */
package shared.frame.security;

import android.util.Base64;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import app.common.ConfigStore;

/**
 * SM2 (GM/T 0003, C1C3C2) encryption of short secrets (PINs, passwords) with the key pair that the
 * settings give: "sm2-public-key" (hex, uncompressed point 04||X||Y) to encrypt, and
 * "sm2-private-key" (hex scalar) to decrypt. Cipher text travels as Base64. A missing key or bad
 * input gives an empty string.
 */
public class Sm2Crypto {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    /**
     * Built once at class load; the curve, base point, order and cofactor are the same for both
     * directions.
     */
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    public static String encrypt(String plain) {
        String publicKey = ConfigStore.INSTANCE.getString("sm2-public-key");
        // An empty plain text is still encrypted; only null is refused here, unlike decrypt(),
        // which also refuses empty input.
        if (plain == null || publicKey.isEmpty()) {
            return "";
        }
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(CURVE.getCurve().decodePoint(Hex.decode(publicKey)), DOMAIN), new SecureRandom()));
            byte[] data = plain.getBytes(StandardCharsets.UTF_8);
            // The output is the 65-byte point C1, the 32-byte SM3 hash C3, then C2 of the same
            // length as the input. So a 6-byte PIN gives 103 bytes, or 140 Base64 characters.
            return Base64.encodeToString(engine.processBlock(data, 0, data.length), Base64.NO_WRAP);
        } catch (RuntimeException | InvalidCipherTextException e) {
            return "";
        }
    }

    public static String decrypt(String cipher) {
        String privateKey = ConfigStore.INSTANCE.getString("sm2-private-key");
        if (cipher == null || cipher.isEmpty() || privateKey.isEmpty()) {
            return "";
        }
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // The key must be hex; other text throws NumberFormatException, which the catch below
            // turns into an empty result, as it does for bad Base64 or a failed hash check.
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateKey, 16), DOMAIN));
            byte[] data = Base64.decode(cipher, Base64.NO_WRAP);
            return new String(engine.processBlock(data, 0, data.length), StandardCharsets.UTF_8);
        } catch (RuntimeException | InvalidCipherTextException e) {
            return "";
        }
    }
}
