package app.cert.apply;

import android.app.Application;
import android.content.ContextWrapper;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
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
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * CertManager through CertSdk, as the app calls it: the CSR (cert job 2) and the save (job 3)
 * refuse bad input through their callbacks before any key or server work; reading a certificate
 * (job 5) from a container that holds none gives null and SAR_CERT_NOT_EXIST; delay and status
 * changes (job 4) check the month, the status value and the container.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertManagerTest {

    static class Host extends ContextWrapper implements GenUserCSRCallBack, SaveCertCallBack, DelayCertCallBack {
        GenCSRResultVo csr;
        ResultVo saved;
        ApplyCertResultVo delayed;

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

        @Override
        public void delayCertCallBack(ApplyCertResultVo r) {
            delayed = r;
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

    @Test
    public void delayAndStatusCheckMonthStatusAndContainer() {
        Host host = new Host();
        CertSdk.getInstance().setContext(host).delayCert(-1, "alice");
        assertEquals(SAR_IN_DATA_ERR.getCode(), host.delayed.getResultCode());

        CertManager certs = new CertManager(host);
        certs.importEnterpriseCertificate("SN1", "token", "alice", "A1", "alice", "app", 209L, "con", 214L, "SM2_1", 256, false);
        ResultVo[] status = new ResultVo[1];
        certs.updateCertStatus(9L, "id", r -> status[0] = r);
        assertNotEquals(SAR_OK.getCode(), status[0].getResultCode());
        certs.updateCertStatus(1L, "id", r -> status[0] = r);
        assertEquals(SAR_CERT_NOT_EXIST.getCode(), status[0].getResultCode());
    }
}
