/*
 * Tests the certificate-server client against the local BackendServer, which is started once for
 * the class. The post helper builds a parameter map and sends it synchronously with
 * NetUtils.postSync to ConfigValues.interfaceUrl plus an action name, and the tests compare the
 * result codes it returns. SofParamUtils is checked directly, without the network.
 */
package app.netutil;

import android.app.Application;

import com.renlelio.mkey.sof.entity.NetResultVo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config2.ConfigValues;
import app.config2.ResultCode;
import server.BackendServer;
import server.Store;

import static org.junit.Assert.assertEquals;

/**
 * Certificate-server client: NetUtils posts Base64 JSON to stubs/server's CA routes,
 * "0000" is success; SofParamUtils validates parameters and builds the sign string.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertServerClientTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    /**
     * pairs is read as alternating keys and values. For example ("mobile", m, "code", c) gives two
     * entries.
     */
    private static NetResultVo post(String action, String... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        return NetUtils.postSync(RuntimeEnvironment.getApplication(), ConfigValues.interfaceUrl + action, params);
    }

    @Test
    public void smsCodeIsSentAndCheckedThroughBase64Json() {
        String mobile = "13800000000";
        assertEquals("0000", post("sendSmsCode", "mobile", mobile).getResultCode());
        // Store exposes the code the server generated. The wrong-code check picks 111111 when the
        // real code is 000000 and 000000 otherwise, so it always sends a mismatch.
        String code = Store.lastSmsCode(mobile);

        // a wrong code is refused by the server and reaches the caller as its own result code
        assertEquals("1007", post("checkSmsCode", "mobile", mobile, "code", "000000".equals(code) ? "111111" : "000000").getResultCode());
        assertEquals("0000", post("checkSmsCode", "mobile", mobile, "code", code).getResultCode());
    }

    @Test
    public void unreachableServerGivesNetResponseNull() {
        // Port 1 on the loopback address is used as an unreachable server. The failure is expected
        // back as the NET_RESPONSE_NULL result code rather than as an exception.
        NetResultVo vo = NetUtils.postSync(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/none",
                new HashMap<>(Map.of("a", "b")));
        assertEquals(app.config2.NetResultCode.NET_RESPONSE_NULL.getCode(), vo.getResultCode());
    }

    @Test
    public void signStringIsSortedAndValidationRejectsEmptyAndShortPin() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("b", 2);
        params.put("a", "x");
        params.put("c", null);
        // Keys are sorted no matter the insertion order (b was added before a), and a null value
        // becomes an empty value, giving "c=".
        assertEquals("a=x&b=2&c=", SofParamUtils.toSignString(params));

        // A six-digit pin passes and an empty userCN is a data error. A five-character pin fails
        // with the length error.
        assertEquals(ResultCode.SAR_OK.getCode(), SofParamUtils.validateParams(new HashMap<>(Map.of("pin", "123456"))).getResultCode());
        assertEquals(ResultCode.SAR_IN_DATA_ERR.getCode(), SofParamUtils.validateParams(new HashMap<>(Map.of("userCN", ""))).getResultCode());
        assertEquals(ResultCode.SAR_IN_DATA_LEN_ERR.getCode(), SofParamUtils.validateParams(new HashMap<>(Map.of("pin", "12345"))).getResultCode());
    }
}
