package com.quaralia.valvirio;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.api.registry.ApiRegistry;
import app.event.MessageEvent;
import com.google.gson.JsonObject;
import com.quaralia.ec.view.ECWebFragment;
import com.quaralia.workarea.bzt.BztWebTest;
import java.util.Collections;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session's end as AppApplication hears it on the event bus — a forced logout (8199)
 * asks once, then signs out and opens the login page; no network (8449) says so. A page's sign-out
 * (personal.logout) revokes the token on the server and ends the certificate session: the next start
 * asks for sign-in, and the next user's key starts for that user (their own PIN, only their certificate), A's again after B's.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    @Test
    public void aForcedLogoutSignsOutAndOpensLoginAndNoNetworkIsToldSo() throws Exception {
        // an app that is not the platform's own, whose forced logout opens its password login: the server says so
        server.Store.APP_SWITCHES.put("wpl_key_app_type", "0");
        assertNotNull("signed in on the login page", AppHost.signIn("13800000000", "Demo@123"));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppApplication);
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        assertTrue(info.isLogin());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        idle();

        EventBus.getDefault().post(new MessageEvent(8199));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.login_expired), shadowOf(dialog).getMessage().toString());
        assertFalse("signed out at once", info.isLogin());
        // a second one while the first is shown asks nothing more
        EventBus.getDefault().post(new MessageEvent(8199));
        idle();
        assertTrue(dialog == ShadowDialog.getLatestDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = null;
        for (int i = 0; i < 100 && login == null; i++) {
            idle();
            login = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the login page opens", login);
        assertEquals("com.quaralia.app.view.LoginPasswordActivity", login.getComponent().getClassName());
        for (int i = 0; i < 100 && info.getToken().has("access_token"); i++) idle();
        assertFalse("the token is gone", info.getToken().has("access_token"));
        assertTrue(screen.isFinishing());

        // no network
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new MessageEvent(8449));
        idle();
        assertEquals(app.getString(R.string.init_non_net), ShadowToast.getTextOfLatestToast());
    }

    /** The HTTP status of an auth code asked for with the token (401 once it is revoked). */
    private static int authCodeStatus(String accessToken) throws Exception {
        Request request = new Request.Builder().url(server.BackendServer.base() + "rest/oauth2/authcode")
                .post(new FormBody.Builder().add("access_token", accessToken).build()).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /** A page's sign-out (personal.logout): the token is revoked on the server, and the login page opens. */
    private static void signedOut() throws Exception {
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        String token = info.getToken().optString("access_token");
        assertEquals(200, authCodeStatus(token));
        androidx.lifecycle.LifecycleOwner page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ApiRegistry registry = new ApiRegistry(page);
        registry.loadServiceApis(Collections.singleton("personal"));
        registry.findApi("personal").invoke("personal", "logout", new JsonObject(), r -> kotlin.Unit.INSTANCE, null);
        for (int i = 0; i < 100 && authCodeStatus(token) != 401; i++) idle();
        assertEquals("the token is revoked on the server", 401, authCodeStatus(token));
        assertFalse(info.isLogin());
        assertNotNull("the sign-out opens the login page", AppHost.next(5000));
    }

    @Test
    public void aPagesSignOutRevokesTheTokenAndTheNextStartAsksForSignIn() throws Exception {
        // user A applied for a certificate on a work-area page
        String serialA = BztWebTest.exported(BztWebTest.appliedOnAPage("13900000000", "Alice@123", "alice", "123456"), 5)
                .getSerialNumber().toString(16);
        signedOut();

        // the next start asks for sign-in; before B's page starts the key, none of A's certificates is there
        ECWebFragment pageB = BztWebTest.configuredPage("13800000000", "Demo@123");
        String answer = BztWebTest.call(pageB, "EpointJSBridge://mobileShieldNewApi:7/getCertDetailInfo?{}");
        assertTrue(answer, answer.contains("No local certificate"));
        // user B applies with B's PIN and sees only B's own certificate
        String serialB = BztWebTest.exported(BztWebTest.appliedOn(pageB, "13800000000", "demo", "654321"), 5).getSerialNumber().toString(16);
        answer = BztWebTest.call(pageB, "EpointJSBridge://mobileShieldNewApi:6/getSerialList?{}").toLowerCase();
        assertTrue(answer, answer.contains("\"data\":\"" + serialB + ",\"") && !serialA.equals(serialB));
        signedOut();

        // A again: the page's first call starts the key for A (nothing of B's), then A opens it, lists A's certificate and signs
        ECWebFragment pageA = BztWebTest.configuredPage("13900000000", "Alice@123");
        answer = BztWebTest.call(pageA, "EpointJSBridge://mobileShieldNewApi:2/getSerialList?{}").toLowerCase();
        assertTrue(answer, answer.contains("\"code\":1") && !answer.contains(serialB));
        String open = "{\"certApplyNO\":\"A-alice\",\"userCN\":\"alice\",\"algorithm\":\"SM2_1\",";
        answer = BztWebTest.call(pageA, "EpointJSBridge://mobileShieldNewApi:3/getCertOperInstance?" + open + "\"algKeyLen\":\"256\",\"isDouble\":\"0\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        answer = BztWebTest.call(pageA, "EpointJSBridge://mobileShieldNewApi:4/getSerialList?{}").toLowerCase();
        assertTrue(answer, answer.contains("\"data\":\"" + serialA + ",\""));
        answer = BztWebTest.call(pageA, "EpointJSBridge://mobileShieldNewApi:5/getSignatureInstance?" + open + "\"signAlg\":\"SM3_SM2\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        answer = BztWebTest.call(pageA, "EpointJSBridge://mobileShieldNewApi:6/signData?{\"inputData\":\"aGVsbG8=\",\"pin\":\"123456\"}");
        assertTrue(answer, answer.contains("\"code\":1") && answer.contains("signData"));
    }
}
