package app.cert.apply;

import android.app.Application;

import com.renlelio.mkey.sof.entity.AppInfo;
import com.renlelio.mkey.sof.entity.PinResultVo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.mkey.bridge.MKeyManager;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.sof.api.PinService;
import server.BackendServer;

import static app.config2.ResultCode.SAR_OK;
import static app.config2.ResultCode.SAR_PIN_LOCKED;
import static app.config2.ResultCode.SAR_PIN_VERIFY_FAILED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * PIN: the PIN set with alice's CSR is checked by CertPinManager; each wrong PIN uses
 * up one of six tries (the message tells the tries left), the right one restores them, and the sixth wrong one in a row locks the
 * PIN, the right one included, for 24 hours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertPinManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void pinChecksCountDownToTheLock() throws Exception {
        CertManagerTest.issue();
        PinService pins = ServiceLocator.getProvider().getPinService();
        for (int i = 0; i < 5; i++) {
            PinResultVo wrong = pins.getPinResult("654321", 0);
            assertEquals(SAR_PIN_VERIFY_FAILED.getCode(), wrong.getResultCode());
            // the tries left, as the key store counts them, fall with each wrong PIN
            assertTrue(wrong.getResultDesc(), wrong.getResultDesc().endsWith("还可输入" + (5 - i) + "次"));
        }
        PinResultVo right = pins.getPinResult(CertManagerTest.PIN, 0);
        assertEquals(SAR_OK.getCode(), right.getResultCode());
        assertEquals(6, right.getRemainRetryCount().intValue());
        for (int i = 0; i < 5; i++) {
            pins.getPinResult("654321", 0);
        }
        assertEquals(SAR_PIN_LOCKED.getCode(), pins.getPinResult("654321", 0).getResultCode());
        assertEquals(SAR_PIN_LOCKED.getCode(), pins.getPinResult(CertManagerTest.PIN, 0).getResultCode());

        // 25 hours on (the device's clock, here the lock time it stored moved back): the lock lifts
        MKeyManager store = ServiceLocator.getProvider().getMKeyManager();
        AppInfo app = store.getAppInfo(((CertPinManager) pins).appId);
        app.setPinLockTimeST(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date(System.currentTimeMillis() - 25 * 3600_000L)));
        store.updateApp(app);
        PinResultVo lifted = pins.getPinResult(CertManagerTest.PIN, 0);
        assertEquals(lifted.getResultDesc(), SAR_OK.getCode(), lifted.getResultCode());
        assertEquals(6, lifted.getRemainRetryCount().intValue());
    }
}
