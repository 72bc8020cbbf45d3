package app.cert.apply;

import android.app.Application;

import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;

import org.bouncycastle.cert.X509CertificateHolder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Base64;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import base.frame.cert.sdk.helper.CertSdk;
import server.BackendServer;

import static app.cert.apply.CertManagerTest.step;
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Upkeep of an issued certificate (cert job 4): the delay reaches stubs/server's CA, which issues
 * the delayed certificate (same key, later end) that the SDK saves into the container.
 * Reading (job 5): the certificate's fields and the user's certificate list come from the
 * container's certificate, exported whole however long it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertUpkeepTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void delayReachesTheCaWhichExtendsTheCertificate() throws Exception {
        CertManagerTest.Host host = CertManagerTest.issue();
        X509CertificateHolder before = CertManagerTest.certificate(host.certs.exportUserCert());
        CertSdk sdk = CertSdk.getInstance().setContext(host);

        step(host, () -> sdk.delayCert(12, "alice"));
        assertEquals(host.delayed.getResultDesc(), SAR_OK.getCode(), host.delayed.getResultCode());
        X509CertificateHolder delayed = CertManagerTest.certificate(host.certs.exportUserCert());
        assertTrue(delayed.getNotAfter().after(before.getNotAfter()));
        assertEquals(before.getSubjectPublicKeyInfo(), delayed.getSubjectPublicKeyInfo());
    }

    static class StatusHost extends CertManagerTest.Host implements UpdateCertStatusCallBack {
        ResultVo status;

        @Override
        public void updateCertStatusCallBack(ResultVo r) {
            status = r;
            done.countDown();
        }
    }

    @Test
    public void statusChangeOnAFreshManagerReachesTheCa() throws Exception {
        StatusHost host = new StatusHost();
        CertManagerTest.issue(host, "carol");

        CertManager fresh = ServiceLocator.getProvider().getCertOperLogic().openSession(new CertManager(host));
        step(host, () -> fresh.updateCertStatus(1, "carol", host));
        assertEquals(host.status.getResultDesc(), SAR_OK.getCode(), host.status.getResultCode());
    }

    @Test
    public void readsFieldsAndListOfALongCertificate() throws Exception {
        String cn = "alice-" + "x".repeat(122);
        CertManagerTest.Host host = CertManagerTest.issue(new CertManagerTest.Host(), cn);
        byte[] exported = Base64.getDecoder().decode(host.certs.exportUserCert());
        X509CertificateHolder cert = new X509CertificateHolder(exported);
        assertTrue(exported.length > 351);

        assertEquals(cn, host.certs.getCertInfo(13));
        assertEquals("Local CA", host.certs.getCertInfo(4));
        assertEquals(cert.getSerialNumber().toString(16), host.certs.getCertInfo(3).toLowerCase());

        CertInfo listed = CertSdk.getInstance().getUserList().getCertList().get(0);
        assertEquals(host.certs.getCertInfo(3), listed.getSerial());
    }
}
