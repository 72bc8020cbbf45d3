/*
 * Drives certificate issuance and the SDK's input checks against the local BackendServer's CA.
 * Host is both the Context given to the SDK and the receiver of each callback: it stores every
 * result and counts down the latch that step sets before each call. issue runs initialize, opening
 * the container, the CSR and the apply in that order, each waiting for its callback before the
 * next. Tests that feed bad input read the host's fields straight after the call, so those answers
 * come synchronously.
 */
package app.cert.apply;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config2.LastResult;
import base.frame.cert.sdk.helper.CertSdk;
import server.BackendServer;

import static app.config2.ResultCode.SAR_CERT_NOT_EXIST;
import static app.config2.ResultCode.SAR_IN_DATA_ERR;
import static app.config2.ResultCode.SAR_IN_DATA_LEN_ERR;
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * CertManager through CertSdk, as the app calls it: a CSR and the CA's certificate
 * applied for and saved against stubs/server's CA; the CSR and the save
 * refuse bad input through their callbacks before any key or server work; reading a certificate
 * from a container that holds none gives null and SAR_CERT_NOT_EXIST; delay and status
 * changes check the month, the status value and the container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertManagerTest {

    /**
     * A six-digit PIN; csrRefusesAShortPin uses a five-digit one to get the length error.
     */
    static final String PIN = "123456";

    /**
     * One object is the SDK's context and every callback it calls, each storing its result in a
     * field for the test to read.
     */
    static class Host extends ContextWrapper implements GenUserCSRCallBack, SaveCertCallBack, DelayCertCallBack,
            InitializeCallBack, ApplyUserCertCallBack {
        /**
         * Replaced by step before each call; the callbacks that check it for null can also be
         * reached without step.
         */
        CountDownLatch done;
        GenCSRResultVo csr;
        ResultVo saved;
        ApplyCertResultVo delayed;
        ApplyCertResultVo applied;
        ResultVo started;
        /**
         * The container's certificate operations, set by issue and used to export the issued
         * certificate.
         */
        CertOperWithPin certs;

        @Override
        public void initializeCallBack(ResultVo r) {
            started = r;
            done.countDown();
        }

        @Override
        public void applyUserCertCallBack(ApplyCertResultVo r) {
            applied = r;
            done.countDown();
        }

        /**
         * Wraps the Robolectric application so the SDK gets a working Context.
         */
        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void genUserCSRCallBack(GenCSRResultVo r) {
            csr = r;
            if (done != null) done.countDown();
        }

        @Override
        public void saveCertCallBack(ResultVo r) {
            saved = r;
            if (done != null) done.countDown();
        }

        @Override
        public void delayCertCallBack(ApplyCertResultVo r) {
            delayed = r;
            if (done != null) done.countDown();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; the CA that signs the requests runs here.
        BackendServer.start();
    }

    /** Runs one step of the SDK and waits for its callback on the host. */
    static void step(Host host, Runnable call) throws InterruptedException {
        // A fresh latch is set before the call so a callback that fires during call.run() is still
        // counted.
        host.done = new CountDownLatch(1);
        call.run();
        // Waits up to 30 s in 20 ms slices, idling the main looper; on timeout it returns and the
        // test's assertions report the failure.
        long end = System.currentTimeMillis() + 30000;
        while (host.done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            host.done.await(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * alice's SM2 certificate as the app gets it: the SDK starts (online state check), her
     * container is opened, a CSR is made under the PIN, and the CA's certificate is applied for
     * and saved into the container.
     */
    static Host issue() throws InterruptedException {
        return issue(new Host(), "alice");
    }

    /** The same for the holder named cn, reporting to the given host. */
    static Host issue(Host host, String cn) throws InterruptedException {
        MKeyWithPin key = MKeyFactory.getMKeyWithPinInstance().setContext(host);
        step(host, () -> key.initialize("alice", "B001", "token"));
        // Initialization must succeed before the container is opened; the result description
        // becomes the failure message.
        assertEquals(host.started.getResultDesc(), SAR_OK.getCode(), host.started.getResultCode());
        // The container "A1" is opened for the holder named cn, and kept on the host for later
        // exports.
        host.certs = key.getCertOperInstance("A1", cn, "SM2_1", 256, false);
        User user = new User();
        user.setUserName(cn);
        user.setMobile("13800000000");
        CertSdk sdk = CertSdk.getInstance().setContext(host);
        // The CSR is generated under the PIN before the apply, which relies on it.
        step(host, () -> sdk.genUserCSR(user, PIN));
        step(host, () -> sdk.applyUserCert(user, PIN, 12, PIN));
        return host;
    }

    /** The certificate at the head of an exported buffer. */
    static X509CertificateHolder certificate(String exported) throws Exception {
        // ASN1InputStream reads only the first DER object, so anything after the certificate in
        // the buffer is left unread.
        return new X509CertificateHolder(Certificate.getInstance(new ASN1InputStream(Base64.getDecoder().decode(exported)).readObject()));
    }

    @Test
    public void csrThenApplyThenSaveTheCasCertificate() throws Exception {
        Host host = issue();
        assertEquals(SAR_OK.getCode(), host.csr.getResultCode());
        // The CSR comes back as Base64 DER; its subject must hold the holder's name and country.
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getDecoder().decode(host.csr.getCsr()));
        assertEquals("CN=alice,C=CN", csr.getSubject().toString());

        assertEquals(SAR_OK.getCode(), host.applied.getResultCode());
        X509CertificateHolder cert = certificate(host.certs.exportUserCert());
        // The issuer is the CA's name and the subject the holder's, so the exported certificate is
        // the one the CA signed.
        assertEquals("CN=Local CA,C=CN", cert.getIssuer().toString());
        assertEquals("CN=alice,C=CN", cert.getSubject().toString());

        // saved through CertSdk as the JS API's saveCert does, under the PIN
        step(host, () -> CertSdk.getInstance().saveCert(host.applied.getSignCert(), "", new EncKeyInfo(), "1", PIN));
        // The save under the PIN must report success.
        assertEquals(SAR_OK.getCode(), host.saved.getResultCode());
    }

    @Test
    public void csrRefusesAShortPin() {
        Host host = new Host();
        User user = new User();
        user.setUserName("alice");
        // No step is used: the five-digit PIN is refused inside the call, so the result is already
        // on the host afterwards.
        CertSdk.getInstance().setContext(host).genUserCSR(user, "12345");
        assertEquals(SAR_IN_DATA_LEN_ERR.getCode(), host.csr.getResultCode());
        // A refused request gives no CSR at all.
        assertNull(host.csr.getCsr());
    }

    @Test
    public void saveRefusesAnEmptySignCertificate() {
        Host host = new Host();
        CertManager certs = new CertManager(host);
        // The manager is given these values before the save, so the empty certificate is the only
        // bad input.
        certs.importEnterpriseCertificate("SN1", "token", "alice", "A1", "alice", "app", 209L, "con", 214L, "SM2_1", 256, false);
        // An empty sign certificate must be refused with SAR_IN_DATA_ERR, again before the call
        // returns.
        certs.saveCertWithKeyPair("", "", new EncKeyInfo(), "1", "123456", host);
        assertEquals(SAR_IN_DATA_ERR.getCode(), host.saved.getResultCode());
    }

    @Test
    public void exportWithoutCertificateGivesNull() {
        CertManager certs = new CertManager(new Host());
        // A fresh manager's container holds no certificate, so the export gives null and the
        // static last-result code is set to SAR_CERT_NOT_EXIST.
        assertNull(certs.exportUserCert());
        assertEquals(SAR_CERT_NOT_EXIST.getCode(), LastResult.code);
        assertNull(certs.exportExChangeUserCert());
    }

    @Test
    public void delayAndStatusCheckMonthStatusAndContainer() {
        Host host = new Host();
        // A month of -1 is refused with SAR_IN_DATA_ERR.
        CertSdk.getInstance().setContext(host).delayCert(-1, "alice");
        assertEquals(SAR_IN_DATA_ERR.getCode(), host.delayed.getResultCode());

        CertManager certs = new CertManager(host);
        certs.importEnterpriseCertificate("SN1", "token", "alice", "A1", "alice", "app", 209L, "con", 214L, "SM2_1", 256, false);
        ResultVo[] status = new ResultVo[1];
        // The status callback is read straight after the call; a status value of 9 must not
        // succeed.
        certs.updateCertStatus(9L, "id", r -> status[0] = r);
        assertNotEquals(SAR_OK.getCode(), status[0].getResultCode());
        certs.updateCertStatus(1L, "id", r -> status[0] = r);
        // A status of 1 gets past the value check but the container holds no certificate, giving
        // SAR_CERT_NOT_EXIST.
        assertEquals(SAR_CERT_NOT_EXIST.getCode(), status[0].getResultCode());
    }
}
