package app.cert.apply;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.renlelio.mkey.sof.activity.InputPinActivity;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.impl.SM2SignatureWithoutPinCacheImpl;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import app.config2.LastResult;
import server.BackendServer;

import static app.config2.ResultCode.SAR_IN_DATA_ERR;
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign and verify: with alice's issued certificate, the signing handle (the
 * SignWithServerClient that ServiceProvider gives, confirming each signature with the CA) makes a
 * P1 signature that verifies (BouncyCastle too, against her certificate), and a changed text does
 * not, and P7 signatures, attached carrying the text and her whole certificate, and detached, that
 * BouncyCastle verifies; the cached no-PIN handle's P7 of bytes carries them; SignWithServerClient
 * refuses empty data before PIN or key work.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignSessionTest {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void p1AndP7SignaturesVerify() throws Exception {
        CertManagerTest.Host host = CertManagerTest.issue();
        String cert = host.certs.exportUserCert();
        SignatureWithPin signer = MKeyFactory.getMKeyWithPinInstance().getSignatureInstance("A1", "alice", "SM2_1", "SM3_SM2");

        SignResultVo p1 = signer.signData("hello", CertManagerTest.PIN);
        assertEquals(SAR_OK.getCode(), p1.getResultCode());
        assertTrue(signer.verifySignedData(p1.getSignData(), "hello", cert));
        assertFalse(signer.verifySignedData(p1.getSignData(), "hellO", cert));
        // the bare DER signature, which a standard verifier takes against the issued certificate
        Signature sm2 = Signature.getInstance("SM3withSM2", BC);
        sm2.initVerify(new JcaX509CertificateConverter().setProvider(BC).getCertificate(CertManagerTest.certificate(cert)));
        sm2.update("hello".getBytes(StandardCharsets.UTF_8));
        assertTrue(sm2.verify(Base64.getDecoder().decode(p1.getSignData())));

        // P7 attached: the signed data carries the text and the whole certificate, and verifies
        String p7 = signer.signDataByP7("hello", CertManagerTest.PIN);
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(p7));
        X509CertificateHolder carried = (X509CertificateHolder) cms.getCertificates().getMatches(null).iterator().next();
        assertEquals(cert, Base64.getEncoder().encodeToString(carried.getEncoded()));
        assertEquals("hello", new String((byte[]) cms.getSignedContent().getContent(), StandardCharsets.UTF_8));
        assertTrue(signer.verifySignedDataByP7(p7));
        assertTrue(verifiesByBouncyCastle(cms, carried));
        // a longer text (300 bytes, whose Base64 runs past 312 characters) comes back whole and verifies
        assertTrue(signer.verifySignedDataByP7(signer.signDataByP7("hello world ".repeat(25), CertManagerTest.PIN)));

        // P7 detached: the text goes beside it
        String p7De = signer.signDataByP7De("hello", CertManagerTest.PIN);
        CMSSignedData detached = new CMSSignedData(new CMSProcessableByteArray("hello".getBytes(StandardCharsets.UTF_8)), Base64.getDecoder().decode(p7De));
        assertTrue(verifiesByBouncyCastle(detached, carried));
    }

    /** The page that the cached no-PIN handle answers. */
    static class Signed extends CertManagerTest.Host implements SignDataCallBack {
        SignResultVo signed;

        @Override
        public void signDataCallBack(SignResultVo r) {
            signed = r;
            if (done != null) done.countDown();
        }
    }

    @Test
    public void theNoPinHandlesP7OfBytesCarriesThem() throws Exception {
        // a holder of its own: issuing alice again replaces her key but is refused a second certificate
        Signed host = new Signed();
        CertManagerTest.issue(host, "bob");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MKeyFactory.getMKeyWithPinInstance().setContext(screen).getSignatureInstance("A1", "bob", "SM2_1", "SM3_SM2");
        new SM2SignatureWithoutPinCacheImpl().setContext(host).signDataByP7WithByte("hello".getBytes(StandardCharsets.UTF_8));
        // the PIN is asked in the SDK's popup unless it is still cached
        Intent asked = shadowOf(screen).getNextStartedActivity();
        if (asked != null) {
            InputPinActivity popup = Robolectric.buildActivity(InputPinActivity.class, asked).setup().get();
            ((EditText) popup.root.getChildAt(1)).setText(CertManagerTest.PIN);
            CertManagerTest.step(host, popup.root.getChildAt(2)::performClick);
        }
        assertEquals(SAR_OK.getCode(), host.signed.getResultCode());
        CMSSignedData cms = new CMSSignedData(Base64.getDecoder().decode(host.signed.getSignData()));
        assertNotNull("attached, the bytes go inside", cms.getSignedContent());
        assertEquals("hello", new String((byte[]) cms.getSignedContent().getContent(), StandardCharsets.UTF_8));
    }

    @Test
    public void aPlainVerificationAfterAFailedP7OneVerifiesThePlainText() throws Exception {
        CertManagerTest.Host host = CertManagerTest.issue(new CertManagerTest.Host(), "carol");
        String cert = host.certs.exportUserCert();
        SignatureWithPin signer = MKeyFactory.getMKeyWithPinInstance().getSignatureInstance("A1", "carol", "SM2_1", "SM3_SM2");
        SignResultVo p1 = signer.signData("hello", CertManagerTest.PIN);
        assertFalse(signer.verifySignedDataByP7("not base64!"));
        assertTrue(signer.verifySignedData(p1.getSignData(), "hello", cert));
    }

    private static boolean verifiesByBouncyCastle(CMSSignedData cms, X509CertificateHolder cert) throws Exception {
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(cert));
    }

    @Test
    public void emptyDataIsRefused() {
        SignWithServerClient session = new SignWithServerClient(RuntimeEnvironment.getApplication());
        session.signWithKeyPacket("dev", "con", "alice", 1L, "app", 2L, "SM2_1", "SM3_SM2");
        assertEquals(SAR_IN_DATA_ERR.getCode(), session.signData("", "123456").getResultCode());
        assertEquals(SAR_IN_DATA_ERR.getCode(), session.signDataByP7("", "123456").getResultCode());
        assertFalse(session.verifySignedDataByP7(""));
        assertEquals(SAR_IN_DATA_ERR.getCode(), LastResult.code);
    }
}
