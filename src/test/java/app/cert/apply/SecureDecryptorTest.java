package app.cert.apply;

import android.app.Application;

import com.renlelio.mkey.sof.factory.MKeyFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import app.config2.LastResult;
import app.mkey.sof.core.crypto.CertInfo2;
import server.BackendServer;

import static app.config2.ResultCode.SAR_ASYM_ENC_FAILED;
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Encryption to a certificate: SecureDecryptor takes the public key out of the
 * Base64 certificate and SM2-encrypts (C1C3C2) on the soft device; the certificate's owner
 * decrypts it. A missing certificate, or one that does not parse, is refused with
 * SAR_ASYM_ENC_FAILED. Through the asymmetric handle of alice's issued certificate, what is
 * encrypted to it decrypts under her PIN to exactly the plain text, as text and as Base64 bytes
 * (digest), and not under a wrong PIN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureDecryptorTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void decryptsWithTheContainersKeyUnderThePin() throws Exception {
        CertManagerTest.Host host = CertManagerTest.issue();
        CertInfo2 keys = MKeyFactory.getMKeyWithPinInstance().getAsymmetricInstance("A1", "alice", "SM2_1");
        String cipher = keys.encrypt(host.certs.exportUserCert(), "hello");
        assertEquals("hello", keys.decrypt(cipher, CertManagerTest.PIN));
        // 24 bytes in: the ciphertext alone, C1 (65) C3 (32) C2 (24)
        String longer = keys.encrypt(host.certs.exportUserCert(), "twenty-four bytes of it!");
        assertEquals(65 + 32 + 24, Base64.getDecoder().decode(longer).length);
        assertEquals("twenty-four bytes of it!", keys.decrypt(longer, CertManagerTest.PIN));
        assertEquals("hello", new String(Base64.getDecoder().decode(keys.digest(cipher, CertManagerTest.PIN)), StandardCharsets.UTF_8));
        assertNull(keys.decrypt(cipher, "654321"));
    }

    @Test
    public void plainBytesEndingInAZeroByteDecryptWhole() throws Exception {
        CertManagerTest.Host host = CertManagerTest.issue(new CertManagerTest.Host(), "dave");
        CertInfo2 keys = MKeyFactory.getMKeyWithPinInstance().getAsymmetricInstance("A1", "dave", "SM2_1");
        String cipher = keys.encrypt(host.certs.exportUserCert(), "hello\u0000");
        assertEquals("hello\u0000", new String(Base64.getDecoder().decode(keys.digest(cipher, CertManagerTest.PIN)), StandardCharsets.UTF_8));
    }

    @Test
    public void encryptsToTheCertificatesKeyAndRefusesAnEmptyCertificate() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", bc);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair owner = generator.generateKeyPair();
        X500Name name = new X500Name("CN=alice");
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, owner.getPublic()).build(new JcaContentSignerBuilder("SM3withSM2").setProvider(bc).build(owner.getPrivate())).getEncoded();

        SecureDecryptor decryptor = new SecureDecryptor();
        decryptor.importKeyPair(null, "asymmetric", null, 0L, null, 0L, "SM2_1");
        String cipher = decryptor.encrypt(Base64.getEncoder().encodeToString(cert), "hello");
        assertEquals(SAR_OK.getCode(), LastResult.code);

        // C1 (65 bytes) C3 (32) C2 (the 5 plain bytes)
        byte[] bytes = Base64.getDecoder().decode(cipher);
        assertEquals(65 + 32 + 5, bytes.length);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, (ECPrivateKeyParameters) PrivateKeyFactory.createKey(owner.getPrivate().getEncoded()));
        assertEquals("hello", new String(engine.processBlock(bytes, 0, 65 + 32 + 5), StandardCharsets.UTF_8));

        assertNull(decryptor.encrypt("", "hello"));
        assertEquals(SAR_ASYM_ENC_FAILED.getCode(), LastResult.code);
        // Base64 that holds no certificate is refused the same way
        assertNull(decryptor.encrypt(Base64.getEncoder().encodeToString("hello".getBytes(StandardCharsets.UTF_8)), "hello"));
        assertEquals(SAR_ASYM_ENC_FAILED.getCode(), LastResult.code);
    }

    @Test
    public void anRsaCiphertextEndingInAZeroByteDecrypts() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", bc);
        generator.initialize(1024);
        KeyPair owner = generator.generateKeyPair();
        X500Name name = new X500Name("CN=alice");
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, owner.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").setProvider(bc).build(owner.getPrivate())).getEncoded();

        SecureDecryptor decryptor = new SecureDecryptor();
        decryptor.importKeyPair(null, "asymmetric", null, 0L, null, 0L, "RSA");
        // PKCS#1 padding is random: about one ciphertext in 256 ends in a zero byte
        byte[] bytes;
        do {
            bytes = Base64.getDecoder().decode(decryptor.encrypt(Base64.getEncoder().encodeToString(cert), "hello"));
            assertEquals(128, bytes.length);
        } while (bytes[127] != 0);
        javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding", bc);
        rsa.init(javax.crypto.Cipher.DECRYPT_MODE, owner.getPrivate());
        assertEquals("hello", new String(rsa.doFinal(bytes), StandardCharsets.UTF_8));
    }
}
