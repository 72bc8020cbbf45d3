/*
 * Walks each sign-in route of the login pages against the in-process backend. Pages are opened
 * with AppHost.open and driven through their bindings or presenters, and the next started Intent
 * shows where they lead. setUp sets the non-platform app type before AppHost.launch; tests that
 * need the platform type change it and launch again. A success is checked by assertMain. A failure
 * shows as the page staying open, an error view turning visible, or no Intent arriving. Codes come
 * from the backend Store or its REST endpoints, so each page gets values the server accepts.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quaralia.app.AppHost;
import com.quaralia.valvirio.features.main.WplMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import server.Store;

import static com.quaralia.app.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 2, 3, 4: signing in on the login pages against the backend — by account and password after
 * the privacy consent, by password, by an SMS code, and a new device verified by SMS or by the app
 * code of a trusted device — each ending on the main page; a wrong password or code keeps the user
 * on the page; the SMS countdown lasts at least 30 s. Another app's auto-login link with a real code
 * restarts the launch, whose account page exchanges the code and opens main; on the platform type
 * the SMS validate page signs in by phone; the account page offers a forced update.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        // these are the login pages of an app that is not the platform's own: the server says so
        server.Store.APP_SWITCHES.put("wpl_key_app_type", "0");
        AppHost.launch();
    }

    @org.junit.After
    public void closePages() {
        AppHost.closePages();
    }

    /**
     * A sign-in counts only if the main page opens with fromlogin 1. A null Intent fails with its
     * own message instead of a NullPointerException.
     */
    private static void assertMain(Intent next) {
        assertNotNull("the main page opens", next);
        assertEquals(WplMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromlogin", 0));
    }

    @Test
    public void rightPasswordOpensTheMainPage() throws Exception {
        LoginPasswordActivity page = open(LoginPasswordActivity.class, new Intent().putExtra("loginid", "demo"));
        page.binding.passwordInput.setText("Demo@123");
        page.doLogin();
        assertMain(AppHost.next(15000));
    }

    @Test
    public void accountPageAsksForConsentThenSignsIn() throws Exception {
        LoginAccountActivity page = open(LoginAccountActivity.class, new Intent());
        page.binding.etAccount.setText("demo");
        page.attemptLogin();
        // The account is filled but the password is empty, so attemptLogin shows the error text
        // instead of sending.
        assertEquals("an empty password is not sent", View.VISIBLE, page.binding.tvError.getVisibility());
        page.binding.etPassword.setText("Demo@123");
        page.attemptLogin();
        // The second attempt opens the privacy-consent popup; the sign-in goes on only after its
        // confirm button is clicked.
        android.widget.PopupWindow consent = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(consent.isShowing());
        consent.getContentView().findViewById(com.quaralia.app.R.id.btn_confirm).performClick();
        Intent main = AppHost.next(15000);
        assertMain(main);
        // fromaccount marks the main page as reached from the account page.
        assertTrue(main.getBooleanExtra("fromaccount", false));
    }

    @Test
    public void wrongPasswordKeepsTheUserOnThePage() throws Exception {
        LoginPasswordActivity page = open(LoginPasswordActivity.class, new Intent().putExtra("loginid", "alice"));
        // A blank password counts as empty, so the presenter never starts logging in.
        page.binding.passwordInput.setText("   ");
        page.doLogin();
        assertFalse("an empty password is not sent", page.presenter.isLogining());
        page.binding.passwordInput.setText("Wrong@123");
        page.doLogin();
        // isLogining is true while the request is out. Polling until it drops waits for the
        // server's answer, and a 300 ms wait with no next page then shows the user stayed.
        assertTrue(page.presenter.isLogining());
        AppHost.until(() -> !page.presenter.isLogining());
        assertFalse(page.presenter.isLogining());
        assertNull(AppHost.next(300));
    }

    @Test
    public void smsCodeSignsInByPhone() throws Exception {
        LoginSmsInputActivity input = open(LoginSmsInputActivity.class, new Intent());
        input.binding.phoneEdit.setText("13800000000");
        assertTrue(input.binding.nextButton.isEnabled());
        input.binding.nextButton.performClick();
        Intent validate = AppHost.next(15000);
        assertEquals(LoginSmsValidateActivity.class.getName(), validate.getComponent().getClassName());

        LoginSmsValidateActivity page = open(LoginSmsValidateActivity.class, validate);
        // 000000 is refused, so the error tip turns visible; the real code is then typed into the
        // same view.
        page.binding.verifyCodeView.resetContent(page, "000000");
        AppHost.until(() -> page.binding.codeErrorTipText.getVisibility() == View.VISIBLE);
        assertEquals("a wrong code shows the error", View.VISIBLE, page.binding.codeErrorTipText.getVisibility());
        page.binding.verifyCodeView.resetContent(page, Store.lastSmsCode("13800000000"));
        assertMain(AppHost.next(15000));
    }

    @Test
    public void theSmsWaitRunsFromTheCodeJustSent() throws Exception {
        LoginSmsInputActivity input = open(LoginSmsInputActivity.class, new Intent());
        input.binding.phoneEdit.setText("13500000000");
        input.binding.nextButton.performClick();
        LoginSmsValidateActivity page = open(LoginSmsValidateActivity.class, AppHost.next(15000));
        // smsTimeLag gives the seconds left before another code may be sent to that number. With a
        // 60 s wait, a value above 50 and at most 60 shows the count started at the send just
        // made.
        Integer left = page.presenter.smsTimeLag("13500000000");
        assertNotNull("the wait left from the send time", left);
        assertTrue(String.valueOf(left), left > 50 && left <= 60);
    }

    @Test
    public void newDeviceVerifiedBySmsOpensTheMainPage() throws Exception {
        LoginDeviceCheckActivity check = open(LoginDeviceCheckActivity.class, new Intent().putExtra("loginid", "alice")
                .putExtra("pwd", "Alice@123").putExtra("phone", "13900000000").putExtra("isphone", true));
        // The SMS icon selects SMS verification, and the validate page receives the login id from
        // the check page.
        check.onVerifyWaySelected(com.quaralia.app.R.mipmap.img_verify_icon_sms);
        Intent validate = AppHost.next(15000);
        assertEquals(LoginSmsValidateActivity.class.getName(), validate.getComponent().getClassName());
        assertEquals("alice", validate.getStringExtra("loginid"));

        LoginSmsValidateActivity page = open(LoginSmsValidateActivity.class, validate);
        page.binding.verifyCodeView.resetContent(page, Store.lastSmsCode("13900000000"));
        assertMain(AppHost.next(15000));
    }

    @Test
    public void closingTheAppCodePageClosesTheDeviceCheckToo() throws Exception {
        LoginDeviceCheckActivity check = open(LoginDeviceCheckActivity.class, new Intent().putExtra("loginid", "wang")
                .putExtra("pwd", "Wang@1234"));
        check.onVerifyWaySelected(com.quaralia.app.R.mipmap.img_verify_icon_code);
        Intent codeIntent = AppHost.next(15000);
        LoginDeviceCodeActivity page = open(LoginDeviceCodeActivity.class, codeIntent);
        // The nav bar's back icon finishes the code page. Its result code is then passed to the
        // check page by hand with receiveResult, which is expected to finish the check page too.
        page.pageControl.getNavBar().getViewHolder().navIcon.performClick();
        assertTrue(page.isFinishing());
        shadowOf(check).receiveResult(codeIntent, shadowOf(page).getResultCode(), null);
        assertTrue("the device check closes with the code page", check.isFinishing());
    }

    /** Signs in on the account page after the privacy consent; the next page asked for. */
    private static Intent signInOnTheAccountPage(String loginId, String password) throws Exception {
        // a sign-in within 2 s of the last one gets its answer again (TokenPresenter.resultTimeout)
        Thread.sleep(2100);
        LoginAccountActivity page = open(LoginAccountActivity.class, new Intent());
        page.binding.etAccount.setText(loginId);
        page.binding.etPassword.setText(password);
        page.attemptLogin();
        // The consent popup must be confirmed; without that the sign-in is not sent and no next
        // page arrives.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.quaralia.app.R.id.btn_confirm).performClick();
        return AppHost.next(15000);
    }

    @Test
    public void untrustedDeviceIsTrustedByAppCodeThenSignsInStraightToMain() throws Exception {
        // wang's one trusted device is another phone: this device is asked to verify itself
        Intent checkIntent = signInOnTheAccountPage("wang", "Wang@1234");
        assertNotNull("the device check opens", checkIntent);
        assertEquals(LoginDeviceCheckActivity.class.getName(), checkIntent.getComponent().getClassName());
        assertEquals("wang", checkIntent.getStringExtra("loginid"));

        LoginDeviceCheckActivity check = open(LoginDeviceCheckActivity.class, checkIntent);
        check.onVerifyWaySelected(com.quaralia.app.R.mipmap.img_verify_icon_code);
        Intent codeIntent = AppHost.next(15000);
        assertEquals(LoginDeviceCodeActivity.class.getName(), codeIntent.getComponent().getClassName());

        LoginDeviceCodeActivity page = open(LoginDeviceCodeActivity.class, codeIntent);
        // A refused code makes errorText visible; the device code the backend reports for the
        // trusted device then passes.
        page.binding.verifyCodeView.resetContent(page, "000000");
        AppHost.until(() -> page.binding.errorText.getVisibility() == View.VISIBLE);
        assertEquals("a wrong code shows the error", View.VISIBLE, page.binding.errorText.getVisibility());
        // the code that wang's trusted phone shows
        String code = app.core.net.RetrofitFactory
                .getService(BackendServer.base(), com.quaralia.app.restapi.ISystemApi.class)
                .getDeviceCode("{\"loginid\":\"wang\"}").blockingFirst().getCustom().get("devicecode").getAsString();
        page.binding.verifyCodeView.resetContent(page, code);
        assertMain(AppHost.next(15000));

        // the next sign-in from this device goes straight to the main page
        assertMain(signInOnTheAccountPage("wang", "Wang@1234"));
    }

    @Test
    public void smsCountdownLastsAtLeastThirtySeconds() throws Exception {
        LoginSmsValidateActivity page = open(LoginSmsValidateActivity.class, new Intent().putExtra("phone", "13700000000"));
        // With the default parameters, the platform countdown is 60 s.
        assertEquals(60, page.presenter.smsTimeLagPlat());
        // the server's app parameters give a shorter wait, which the next launch loads
        Store.setSmsInterval(10);
        try {
            AppHost.launch();
            // The server now gives 10 s, yet the countdown reads 30, so shorter intervals are
            // raised to 30.
            assertEquals(30, page.presenter.smsTimeLagPlat());
        } finally {
            // Restored in finally so that the store's shared interval does not leak into other
            // tests, even when the assertion fails.
            Store.setSmsInterval(60);
        }
    }

    /** An auth code of the user's, as another app signed in as that user gets one from the server. */
    private static String authCode(String loginId, String password) throws Exception {
        // Signs in over plain HTTP as another client would: the access_token under custom from
        // mobilelogin is exchanged at the oauth2 authcode endpoint, with client_id valvirio, for
        // the code under custom.
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();
        okhttp3.Request login = new okhttp3.Request.Builder().url(BackendServer.base() + "rest/mobile/frame/mobileappclient/mobilelogin")
                .post(new okhttp3.FormBody.Builder().add("params", "{\"loginid\":\"" + loginId + "\",\"password\":\"" + password + "\"}").build()).build();
        String token;
        // try-with-resources closes each response once its body has been read.
        try (okhttp3.Response response = client.newCall(login).execute()) {
            token = com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("custom").get("access_token").getAsString();
        }
        okhttp3.Request code = new okhttp3.Request.Builder().url(BackendServer.base() + "rest/oauth2/authcode")
                .post(new okhttp3.FormBody.Builder().add("access_token", token).add("client_id", "valvirio").build()).build();
        try (okhttp3.Response response = client.newCall(code).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("custom").get("code").getAsString();
        }
    }

    @Test
    public void anotherAppsAutoLoginCodeSignsInThroughTheAccountPage() throws Exception {
        String code = authCode("demo", "Demo@123");
        // The deep link carries the code in authcode; the protocol page restarts the launch rather
        // than signing in itself.
        open(com.quaralia.valvirio.features.mutualpull.WplProtocolAnalysisActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("valvirioauth://open/action/autologin?authcode=" + code)));
        Intent restart = AppHost.next(5000);
        assertNotNull("the launch restarts", restart);
        assertEquals(com.quaralia.valvirio.features.init.WplInitActivity.class.getName(), restart.getComponent().getClassName());

        // The relaunch leads to the account page, which, opened with that Intent, exchanges the
        // code and opens main without any typing.
        Intent account = AppHost.launch();
        assertEquals(LoginAccountActivity.class.getName(), account.getComponent().getClassName());
        open(LoginAccountActivity.class, account);
        assertMain(AppHost.next(15000));
    }

    @Test
    public void platformSmsValidatePageSignsInByPhone() throws Exception {
        Store.APP_SWITCHES.put("wpl_key_app_type", "1");
        // A new launch after the switch makes the pages take the platform type.
        AppHost.launch();
        LoginSmsInputActivity input = open(LoginSmsInputActivity.class, new Intent());
        input.binding.phoneEdit.setText("13800000000");
        input.binding.nextButton.performClick();
        Intent validate = AppHost.next(15000);
        assertEquals(LoginSmsValidateActivity.class.getName(), validate.getComponent().getClassName());
        LoginSmsValidateActivity page = open(LoginSmsValidateActivity.class, validate);
        // The platform page shows the number with the +86- prefix, masked to its first three and
        // last four digits.
        assertEquals("+86-138****0000", page.binding.mobileNumText.getText().toString());
        page.binding.verifyCodeView.resetContent(page, Store.lastSmsCode("13800000000"));
        assertMain(AppHost.next(15000));
    }

    @Test
    public void theAccountPageOffersAForcedUpdate() throws Exception {
        // true marks the release as forced.
        Store.publishRelease("8.4.0", true, "重要安全更新。");
        // as the launch opens it (WplInitActivity.goLogin)
        open(LoginAccountActivity.class, new Intent().putExtra("needCheckUpdate", true));
        AppHost.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("the update is offered", offer);
        assertEquals("重要安全更新。", String.valueOf(shadowOf(offer).getMessage()));
        // Not cancelable, so back or a touch outside cannot dismiss it.
        assertFalse("a forced update cannot be put off", shadowOf(offer).isCancelable());
    }

    @Test
    public void theForcedUpdateStaysAfterItsConfirmButton() throws Exception {
        Store.publishRelease("8.4.0", true, "重要安全更新。");
        open(LoginAccountActivity.class, new Intent().putExtra("needCheckUpdate", true));
        AppHost.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog offer = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming and then idling the looper lets any dismissal run; the forced offer must
        // still be showing afterwards.
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the forced update is still offered", offer.isShowing());
    }
}
