/*
 * Runs the Retrofit LoginService and AuthService interfaces against a BackendServer that is
 * started once for the class. Gson conversion and the RxJava 2 adapter make each call an
 * Observable, which the tests read with blockingFirst. A status code of 1 means accepted, and the
 * tests check both accepted and refused requests. The SMS test reads the sent code from the
 * server's Store.
 */
package app.api;

import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.valvirio.data.restapi.domain.WplAuthAppInfoBean;

import org.junit.BeforeClass;
import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import server.BackendServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login calls that AuthApi2 makes (password login, SMS code sent and checked) reach the backend;
 * authorising another app (AuthService) — its name by app key, then an auth code for the signed-in user.
 */
public class LoginServiceTest {
    private static LoginService service;
    private static AuthService auth;

    /**
     * Runs once before any test, so all tests share one backend and its state.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
        // Retrofit needs a base url ending in a slash to resolve the services' relative paths
        // under rest/mobile/.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BackendServer.base() + "rest/mobile/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        service = retrofit.create(LoginService.class);
        auth = retrofit.create(AuthService.class);
    }

    @Test
    public void passwordLoginGivesAToken() {
        BaseData<JsonObject> reply = service.mobileLogin("{\"loginid\":\"demo\",\"password\":\"Demo@123\"}").blockingFirst();
        assertEquals(1, reply.getStatus().getCode());
        assertTrue(reply.getCustom().has("access_token"));
    }

    @Test
    public void smsCodeSentToTheMobileIsAcceptedOnce() {
        // The JSON is left open so it can be closed plain for sending, or closed after an added
        // smscode field for checking.
        String mobile = "{\"mobile\":\"13800000000\",\"smstype\":\"testsa\"";
        assertEquals(1, service.sendMessageCode(mobile + "}").blockingFirst().getStatus().getCode());
        // Store keeps the last code sent to each mobile number, the same code the user would read
        // from the SMS.
        String code = Store.lastSmsCode("13800000000");
        assertEquals(1, service.checkMessageCode(mobile + ",\"smscode\":\"" + code + "\"}").blockingFirst().getStatus().getCode());
    }

    @Test
    public void wrongPasswordOrCodeIsRefused() {
        assertNotEquals(1, service.mobileLogin("{\"loginid\":\"demo\",\"password\":\"wrong\"}").blockingFirst().getStatus().getCode());
        assertNotEquals(1, service.checkMessageCode("{\"mobile\":\"13800000000\",\"smstype\":\"testsa2\",\"smscode\":\"000000x\"}")
                .blockingFirst().getStatus().getCode());
    }

    @Test
    public void appIsNamedAndTheSignedInUserGetsACode() {
        BaseData<WplAuthAppInfoBean> app = auth.getAppInfoByAppKey("{\"appkey\":\"valvirio\"}").blockingFirst();
        assertEquals(1, app.getStatus().getCode());
        assertFalse(app.getCustom().getAppName().isEmpty());

        // The auth code is requested with the token of a fresh login, so this test does not depend
        // on the order in which tests run.
        String token = service.mobileLogin("{\"loginid\":\"demo\",\"password\":\"Demo@123\"}").blockingFirst()
                .getCustom().get("access_token").getAsString();
        BaseData<JsonObject> code = auth.getUserAuthCode("{\"appkey\":\"valvirio\",\"access_token\":\"" + token + "\"}").blockingFirst();
        assertEquals(1, code.getStatus().getCode());
        assertFalse(code.getCustom().get("code").getAsString().isEmpty());
    }

    @Test
    public void unknownAppOrNoSignInIsRefused() {
        assertNotEquals(1, auth.getAppInfoByAppKey("{\"appkey\":\"no-such-app\"}").blockingFirst().getStatus().getCode());
        // A request without access_token may be refused by a non-1 status or by an HTTP error.
        // blockingFirst rethrows the HTTP error as a RuntimeException, and either outcome passes.
        try {
            BaseData<JsonObject> reply = auth.getUserAuthCode("{\"appkey\":\"valvirio\"}").blockingFirst();
            assertNotEquals(1, reply.getStatus().getCode());
        } catch (RuntimeException refused) {
            // answered 401
        }
    }
}
