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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** start 6: authorising another app — its name and logo by app key, then an auth code for the signed-in user. */
public class AuthServiceTest {
    private static AuthService auth;
    private static LoginService login;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BackendServer.base() + "rest/mobile/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        auth = retrofit.create(AuthService.class);
        login = retrofit.create(LoginService.class);
    }

    @Test
    public void appIsNamedAndTheSignedInUserGetsACode() {
        BaseData<WplAuthAppInfoBean> app = auth.getAppInfoByAppKey("{\"appkey\":\"valvirio\"}").blockingFirst();
        assertEquals(1, app.getStatus().getCode());
        assertFalse(app.getCustom().getAppName().isEmpty());

        String token = login.mobileLogin("{\"loginid\":\"demo\",\"password\":\"Demo@123\"}").blockingFirst()
                .getCustom().get("access_token").getAsString();
        BaseData<JsonObject> code = auth.getUserAuthCode("{\"appkey\":\"valvirio\",\"access_token\":\"" + token + "\"}").blockingFirst();
        assertEquals(1, code.getStatus().getCode());
        assertFalse(code.getCustom().get("code").getAsString().isEmpty());
    }

    @Test
    public void unknownAppOrNoSignInIsRefused() {
        assertNotEquals(1, auth.getAppInfoByAppKey("{\"appkey\":\"no-such-app\"}").blockingFirst().getStatus().getCode());
        try {
            BaseData<JsonObject> reply = auth.getUserAuthCode("{\"appkey\":\"valvirio\"}").blockingFirst();
            assertNotEquals(1, reply.getStatus().getCode());
        } catch (RuntimeException refused) {
            // answered 401
        }
    }
}
