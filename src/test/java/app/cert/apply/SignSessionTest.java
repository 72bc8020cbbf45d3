package app.cert.apply;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config2.LastResult;

import static app.config2.ResultCode.SAR_IN_DATA_ERR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Sign and verify (cert job 7): SignWithServerClient refuses empty data before PIN or key work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignSessionTest {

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
