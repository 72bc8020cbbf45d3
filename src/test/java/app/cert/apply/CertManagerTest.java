package app.cert.apply;

import android.app.Application;
import android.content.ContextWrapper;

import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.LastResult;
import base.frame.cert.sdk.helper.CertSdk;

import static app.config2.ResultCode.SAR_CERT_NOT_EXIST;
import static app.config2.ResultCode.SAR_IN_DATA_ERR;
import static app.config2.ResultCode.SAR_IN_DATA_LEN_ERR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * CertManager through CertSdk, as the app calls it: the CSR (cert job 2) and the save (job 3)
 * refuse bad input through their callbacks before any key or server work; reading a certificate
 * (job 5) from a container that holds none gives null and SAR_CERT_NOT_EXIST.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertManagerTest {

    static class Host extends ContextWrapper implements GenUserCSRCallBack, SaveCertCallBack {
        GenCSRResultVo csr;
        ResultVo saved;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void genUserCSRCallBack(GenCSRResultVo r) {
            csr = r;
        }

        @Override
        public void saveCertCallBack(ResultVo r) {
            saved = r;
        }
    }

    @Test
    public void csrRefusesAShortPin() {
        Host host = new Host();
        User user = new User();
        user.setUserName("alice");
        CertSdk.getInstance().setContext(host).genUserCSR(user, "12345");
        assertEquals(SAR_IN_DATA_LEN_ERR.getCode(), host.csr.getResultCode());
        assertNull(host.csr.getCsr());
    }

    @Test
    public void saveRefusesAnEmptySignCertificate() {
        Host host = new Host();
        CertManager certs = new CertManager(host);
        certs.importEnterpriseCertificate("SN1", "token", "alice", "A1", "alice", "app", 209L, "con", 214L, "SM2_1", 256, false);
        certs.saveCertWithKeyPair("", "", new EncKeyInfo(), "1", "123456", host);
        assertEquals(SAR_IN_DATA_ERR.getCode(), host.saved.getResultCode());
    }

    @Test
    public void exportWithoutCertificateGivesNull() {
        CertManager certs = new CertManager(new Host());
        assertNull(certs.exportUserCert());
        assertEquals(SAR_CERT_NOT_EXIST.getCode(), LastResult.code);
        assertNull(certs.exportExChangeUserCert());
    }
}
