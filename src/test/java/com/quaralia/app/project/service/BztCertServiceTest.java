/*
 * Drives BztCertHelper calls end to end under Robolectric. Each helper call starts BztCertService
 * with an intent; serve picks that intent out of the started services, runs the service by hand
 * and pumps the main looper until the helper's callback fills an AtomicReference. The tests cover
 * a short PIN, a CSR before any container is open, a successful initialize followed by CSR
 * generation, and the mapping of SDK error codes to work-area messages. Name order runs aShortPin
 * and csrBefore before initializeThenCsr, which opens the container, and sdkErrors last.
 */
package com.quaralia.app.project.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.app.AppHost;
import com.quaralia.workarea.bzt.util.BztCertHelper;
import com.quaralia.workarea.bzt.util.BztCertUtil;
import com.renlelio.mkey.sof.entity.GenCSRResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.factory.MKeyFactory;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static app.config2.ResultCode.SAR_IN_DATA_LEN_ERR;
import static app.config2.ResultCode.SAR_NOT_INITIALIZE;
import static app.config2.ResultCode.SAR_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** BztCertHelper starts BztCertService with one action; the key SDK's result comes back to the helper's callback. */
@RunWith(RobolectricTestRunner.class)
// the process keeps the SDK's opened container, so the checks before one run before it is opened
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BztCertServiceTest {

    /**
     * Runs before every test, so each test sees AppHost.device() applied again, whatever order the
     * name sort gives.
     */
    @Before
    public void device() {
        AppHost.device();
    }

    /** Runs the service for the intent that the helper started, as Android would, and waits for the callback. */
    private static <T> T serve(AtomicReference<T> result) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService hands back started intents one at a time and removes each one. The
        // loop therefore discards any earlier intents until it reaches the one aimed at
        // BztCertService.
        Intent started = shadowOf(app).getNextStartedService();
        // the key SDK starts its own log service on the way
        while (started != null && !BztCertService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Null here means the helper never started BztCertService, so the test fails before it
        // waits.
        assertNotNull(started);
        // Robolectric does not run started services by itself. Creating the service and calling
        // startCommand with flags 0 and start id 1 replays what the system would do with that
        // intent.
        Robolectric.buildService(BztCertService.class, started).create().startCommand(0, 1);
        // Waits at most 300 rounds of 20 ms each, about 6 s of real time; idling the main looper
        // lets callbacks posted to it run. Returns null if no result arrived by then.
        for (int i = 0; i < 300 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void initializeThenCsrComeBackThroughTheHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<ResultVo> init = new AtomicReference<>();
        // The Kotlin callback must return Unit; it only stores the result for serve to read.
        BztCertHelper.INSTANCE.initialize(app, "alice", "B001", "token", r -> { init.set(r); return Unit.INSTANCE; });
        assertEquals(SAR_OK.getCode(), serve(init).getResultCode());

        // Opens the SDK's container directly, which genUserCSR below needs; once opened it stays
        // for the rest of the process.
        MKeyFactory.getMKeyWithPinInstance().getCertOperInstance("A1", "alice", "SM2_1", 256, false);
        User user = new User();
        user.setUserName("alice");
        user.setMobile("13800000000");
        AtomicReference<GenCSRResultVo> csr = new AtomicReference<>();
        BztCertHelper.INSTANCE.genUserCSR(app, user, "123456", r -> { csr.set(r); return Unit.INSTANCE; });
        GenCSRResultVo vo = serve(csr);
        assertEquals(SAR_OK.getCode(), vo.getResultCode());
        // The CSR comes back as Base64-encoded DER. Bouncy Castle parses it here, checking that
        // the subject is built from the user name with country CN.
        assertEquals("CN=alice,C=CN", new PKCS10CertificationRequest(Base64.getDecoder().decode(vo.getCsr())).getSubject().toString());
    }

    /** A CSR asked for before any container is open comes back as the SDK's error, the service alive. */
    @Test
    public void csrBeforeAnyContainerAnswersAnError() throws Exception {
        User user = new User();
        user.setUserName("alice");
        user.setMobile("13800000000");
        AtomicReference<GenCSRResultVo> csr = new AtomicReference<>();
        BztCertHelper.INSTANCE.genUserCSR(RuntimeEnvironment.getApplication(), user, "123456", r -> { csr.set(r); return Unit.INSTANCE; });
        GenCSRResultVo vo = serve(csr);
        assertEquals(SAR_NOT_INITIALIZE.getCode(), vo.getResultCode());
        assertNull(vo.getCsr());
    }

    /** The key SDK's error codes become the work area's CY codes with the operation's number. */
    @Test
    public void sdkErrorsBecomeWorkAreaCodes() {
        // In the first and third cases the passed message "x" is replaced by fixed text after the
        // code, and the third has neither code nor operation. In the PIN case the passed message
        // is kept.
        assertEquals("CY200107，证书操作失败，请联系客服", BztCertUtil.INSTANCE.getErrorMessage("b000001", "x", "genUserCSR"));
        assertEquals("CY204301，PIN码错误", BztCertUtil.INSTANCE.getErrorMessage("b00002c", "PIN码错误", "getCertOperInstance"));
        assertEquals("CY208633，证书操作失败，请联系客服", BztCertUtil.INSTANCE.getErrorMessage(null, "x", null));
    }

    @Test
    public void aShortPinIsRefusedThroughTheCallback() throws Exception {
        User user = new User();
        user.setUserName("alice");
        AtomicReference<GenCSRResultVo> csr = new AtomicReference<>();
        // A five-digit PIN, one digit shorter than the one that succeeds, still gets an answer
        // through the callback: the data-length error and no CSR.
        BztCertHelper.INSTANCE.genUserCSR(RuntimeEnvironment.getApplication(), user, "12345", r -> { csr.set(r); return Unit.INSTANCE; });
        GenCSRResultVo vo = serve(csr);
        assertNotNull(vo);
        assertEquals(SAR_IN_DATA_LEN_ERR.getCode(), vo.getResultCode());
        assertNull(vo.getCsr());
    }
}
