/*
 * Checks the SDK's entry points from the outside in: initialize with an empty business user name,
 * key handles asked for with bad inputs and then before any initialize has succeeded, and last a
 * PIN change through CertSdk on an issued certificate. Every test works on the one SDK of the
 * process, so the outcome depends on the fixed method order. Host is both the Android context
 * handed to the SDK and the initialize callback, and it keeps the last result it was given.
 */
package app.cert.apply;

import android.app.Application;
import android.content.ContextWrapper;

import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import base.frame.cert.sdk.helper.CertSdk;
import server.BackendServer;

import static app.config2.ResultCode.SAR_IN_DATA_ERR;
import static app.config2.ResultCode.SAR_IN_DATA_LEN_ERR;
import static app.config2.ResultCode.SAR_NOT_INITIALIZE;
import static app.config2.ResultCode.SAR_OK;
import static app.config2.ResultCode.SAR_PIN_VERIFY_FAILED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SDK start and reset and the PIN change as the app reaches them through
 * MKeyWithPin and CertSdk: inputs are checked first, nothing opens before initialize succeeded, and
 * CertSdk changes the PIN of the initialised SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// the PIN change initialises the process's one SDK, so it runs after the uninitialised checks
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SofMkeyLogicImplTest {

    /**
     * Runs once for the whole class, not before each test, so all three tests share one running
     * backend.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /**
     * Wraps the Robolectric application so it can go wherever a context is wanted, and stores each
     * initialize callback in result, which stays null until a callback arrives.
     */
    static class Host extends ContextWrapper implements InitializeCallBack {
        ResultVo result;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void initializeCallBack(ResultVo r) {
            result = r;
        }
    }

    @Test
    public void initializeRefusesAnEmptyBusinessUserName() {
        Host host = new Host();
        MKeyFactory.getMKeyWithPinInstance().setContext(host).initialize("", "B001", "token");
        // The result is read right after initialize returns, so the refusal must reach the
        // callback synchronously; if it came later, host.result would still be null here.
        assertEquals(SAR_IN_DATA_ERR.getCode(), host.result.getResultCode());
        assertTrue(host.result.getResultDesc().contains("businessUserName"));
    }

    @Test
    public void handlesCheckTheirInputsThenInitialization() {
        MKeyWithPin key = MKeyFactory.getMKeyWithPinInstance().setContext(new Host());

        assertNull(key.getCertOperInstance("", "alice", "SM2_1", 256, false));
        assertEquals(SAR_IN_DATA_ERR.getCode(), key.getLastError().getResultCode());
        // A key size of 1024 is refused as bad input while 256 passes that check, which is why 256
        // is used below to reach the next check.
        assertNull(key.getCertOperInstance("A1", "alice", "SM2_1", 1024, false));
        assertEquals(SAR_IN_DATA_ERR.getCode(), key.getLastError().getResultCode());

        // With valid inputs the call now fails on initialization, so inputs are checked before the
        // initialized state. Under NAME_ASCENDING this method sorts first (h before i before m),
        // so no initialize has succeeded yet.
        assertNull(key.getCertOperInstance("A1", "alice", "SM2_1", 256, false));
        assertEquals(SAR_NOT_INITIALIZE.getCode(), key.getLastError().getResultCode());
        assertFalse(key.deleteKey());
        assertEquals(SAR_NOT_INITIALIZE.getCode(), key.getLastError().getResultCode());
    }

    /** The app's PIN change (BztCertUtil) through CertSdk: afterwards the new PIN signs and the old one is refused. */
    @Test
    public void modifyPinThroughCertSdkChangesThePin() throws Exception {
        CertManagerTest.Host host = CertManagerTest.issue();
        CertSdk sdk = CertSdk.getInstance().setContext(host);
        // A five-character old PIN is refused on its length before any verification; the next call
        // shows the new PIN's length is checked the same way, while six characters pass.
        assertFalse(sdk.modifyPIN("12345", "654321"));
        assertEquals(SAR_IN_DATA_LEN_ERR.getCode(), sdk.getLastError().getResultCode());
        assertFalse(sdk.modifyPIN(CertManagerTest.PIN, "12345"));
        assertEquals(SAR_IN_DATA_LEN_ERR.getCode(), sdk.getLastError().getResultCode());

        assertTrue(sdk.modifyPIN(CertManagerTest.PIN, "654321"));
        // The signer comes straight from the factory with no context set on it, yet it accepts the
        // new PIN and refuses the old one, so CertSdk and the factory act on the same key.
        SignatureWithPin signer = MKeyFactory.getMKeyWithPinInstance().getSignatureInstance("A1", "alice", "SM2_1", "SM3_SM2");
        assertEquals(SAR_OK.getCode(), signer.signData("hello", "654321").getResultCode());
        assertEquals(SAR_PIN_VERIFY_FAILED.getCode(), signer.signData("hello", CertManagerTest.PIN).getResultCode());
    }
}
