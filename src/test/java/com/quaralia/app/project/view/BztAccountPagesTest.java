/*
 * Exercises the work area's account pages against the backend at BackendServer.base(). Each test
 * signs in or launches through AppHost, navigates with PageRouter and builds the activity
 * Robolectric recorded as started. It then drives the page's views and polls with await until a
 * toast, dialog, started intent or config value appears. Server state is set directly through
 * Store: adding a user, reading the last SMS code, publishing a release. ConfigStore entries are
 * blanked so that only the page under test can fill them again. Started activities are read from
 * one queue that each read empties, so the order of navigation and reads matters.
 */
package com.quaralia.app.project.view;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.app.AppHost;
import com.quaralia.pagerouter.core.PageRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Supplier;

import app.common.ConfigStore;
import app.contact.fragment.NoDataFragment;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import server.BackendServer;
import server.Store;
import com.quaralia.app.v820.main.set_password.SetPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * /activity/editPassword refuses a wrong old password with the server's message, then changes it
 * (modifypwd) and the new password signs in; /activity/verificationCode sends the SMS code, checks it and
 * opens the set-password page; the guide fetches the platform parameters and goes on to the main page, or,
 * without a session, to the work area's login (/activity/loginaccount/new); /activity/initstatus's retry loads them
 * and goes on to that login; the about page shows the manifest's version and offers only a newer release, forced when it is.
 */
@RunWith(RobolectricTestRunner.class)
public class BztAccountPagesTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** Signs in through the launch. */
    private static void signedIn(String mobile, String password) throws InterruptedException {
        // A null from AppHost.signIn stops the test here rather than later, on a page that needs a
        // session.
        assertNotNull(AppHost.signIn(mobile, password));
    }

    /** The password login's answer, as the server gives it to anyone who asks. */
    private static JsonObject signIn(String loginId, String password) throws Exception {
        // Sends the login outside the app as a form field named params holding a JSON object, so
        // the answer shows the server's own view of the password.
        String params = "{\"loginid\":\"" + loginId + "\",\"password\":\"" + password + "\"}";
        Request request = new Request.Builder().url(BackendServer.base() + "rest/mobile/frame/mobileappclient/mobilelogin")
                .post(new FormBody.Builder().add("params", params).build()).build();
        // The response is closed by try-with-resources. Its body is read once and parsed; callers
        // read status.code from it, expecting 1 once the new password is accepted.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Polls up to 100 rounds. Each round sleeps 100 ms of real time, advances the main looper by
     * 200 ms so posted and delayed work runs, then asks the probe. A null from the probe means not
     * yet; the first non-null value is returned, or null after about 10 s.
     */
    private static <T> T await(Supplier<T> probe) throws InterruptedException {
        T found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            found = probe.get();
        }
        return found;
    }

    @Test
    public void wrongOldPasswordIsRefusedThenThePasswordChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a user of its own: the password it changes is not demo's, which the other tests sign in with
        Store.addUser("lin", "Lin@2026", "林", "13700000000", "ou-002");
        signedIn("13700000000", "Lin@2026");

        PageRouter.getsInstance().build("/activity/editPassword").navigation(app);
        BztEditPasswordActivity page = Robolectric.buildActivity(BztEditPasswordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page.binding.etOldPwd.setText("Wrong@123");
        page.binding.etNewPwd.setText("weak");
        page.binding.etConfirmPwd.setText("weak");
        // The weak new password is refused on the page before any request, so its toast is there
        // right after the click without waiting.
        page.binding.btnSubmit.performClick();
        assertEquals("密码须为8-16位，包含字母和数字", ShadowToast.getTextOfLatestToast());
        page.binding.etNewPwd.setText("Newpass123");
        page.binding.etConfirmPwd.setText("Newpass123");
        // With a valid new password the request reaches the server. Its refusal arrives
        // asynchronously, so the toast is awaited.
        page.binding.btnSubmit.performClick();
        assertEquals("原密码错误", await(ShadowToast::getTextOfLatestToast));

        // Only the old password changes here; the new and confirm fields still hold Newpass123.
        page.binding.etOldPwd.setText("Lin@2026");
        page.binding.btnSubmit.performClick();
        // The probe returns the dialog only while it is showing, so a dialog that was already
        // dismissed does not count.
        Dialog done = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        assertNotNull("the success dialog", done);
        assertEquals("密码修改成功，请重新登录", shadowOf((android.app.AlertDialog) done).getMessage().toString());
        assertEquals("提示", shadowOf((android.app.AlertDialog) done).getTitle().toString());
        // Checks from outside the app that the server now accepts the new password for this user.
        assertEquals(1, signIn("lin", "Newpass123").getAsJsonObject("status").get("code").getAsInt());
    }

    @Test
    public void smsCodeIsCheckedThenTheSetPasswordPageOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedIn("13800000000", "Demo@123");

        PageRouter.getsInstance().build("/activity/verificationCode").navigation(app);
        BztVerificationCodeActivity page = Robolectric.buildActivity(BztVerificationCodeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        page.binding.btnSendCode.performClick();
        // Store.lastSmsCode is null until the server has recorded a code for the number, which
        // makes it an await probe.
        String code = await(() -> Store.lastSmsCode("13800000000"));
        assertNotNull("the SMS code was sent", code);
        // a wrong code is answered as wrong
        page.binding.etCode.setText(code.equals("000000") ? "111111" : "000000");
        page.binding.btnNext.performClick();
        // The probe turns the toast match into a non-null value, so await stops as soon as the
        // refusal shows. The assertEquals after it reports the toast actually seen if it never
        // did.
        await(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        page.binding.etCode.setText(code);
        page.binding.btnNext.performClick();
        // The route's own intent was already taken when the page was built, so this is the page
        // opened after the correct code.
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guideFetchesTheConfigAndGoesOnToTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signedIn("13800000000", "Demo@123");
        // the address goes, so that the guide's own fetch is what brings it back
        ConfigStore.INSTANCE.putString("oauth-rest-url", "");
        // "/activity/guideActivity/new" stands in for the base guide route
        BztGuideActivity guide = open("/activity/guideActivity", BztGuideActivity.class);
        guide.startLogin();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        // fromlogin is 0 on this path, against 1 after a password login in BztLoginTest. The
        // default of -1 tells a missing extra apart.
        assertEquals(0, next.getIntExtra("fromlogin", -1));
        // The guide's fetch wrote back the REST address, the server base plus rest/.
        assertEquals(BackendServer.base() + "rest/", ConfigStore.INSTANCE.getString("oauth-rest-url"));
        assertTrue(guide.isFinishing());
    }

    /** Opens the page that the route names, checking that the route leads to it. */
    private static <T extends android.app.Activity> T open(String path, Class<T> page) {
        Application app = RuntimeEnvironment.getApplication();
        PageRouter.getsInstance().build(path).withBoolean("isInitData", true).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void guideWithoutASessionGoesToTheWorkAreaLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A launch without signedIn leaves no session, which is the case this test needs.
        AppHost.launch();
        BztGuideActivity guide = open("/activity/guideActivity", BztGuideActivity.class);
        guide.goView.performClick();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(BztLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login is asked to check for updates, as when the launch opens it in BztLoginTest.
        assertTrue(next.getBooleanExtra("needCheckUpdate", false));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideWhoseParametersFailGoesToTheInitStatusPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.launch();
        // an app key that the server does not know: its parameter request fails
        ConfigStore.INSTANCE.putString("config_app_key", "no-such-app");
        BztGuideActivity guide = open("/activity/guideActivity", BztGuideActivity.class);
        guide.goView.performClick();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(BztInitStatusActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void initStatusRetryLoadsTheParametersThenOpensTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.launch();
        // the setting goes, so that the retry's load is what brings it back
        ConfigStore.INSTANCE.putString("sms-expire-time", "");
        BztInitStatusActivity page = open("/activity/initstatus", BztInitStatusActivity.class);
        // The status page's first fragment is a NoDataFragment whose text carries the retry as a
        // ClickableSpan. The test calls that span's onClick with the text view instead of clicking
        // at a position.
        NoDataFragment status = (NoDataFragment) page.getSupportFragmentManager().getFragments().get(0);
        Spanned retry = (Spanned) status.binding.tvStatus.getText();
        retry.getSpans(0, retry.length(), ClickableSpan.class)[0].onClick(status.binding.tvStatus);
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(BztLoginActivity.class.getName(), next.getComponent().getClassName());
        // The value blanked above is back, so the retry's load stored it.
        assertEquals("60", ConfigStore.INSTANCE.getString("sms-expire-time"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndOffersOnlyANewerReleaseForcedWhenItIs() throws Exception {
        AppHost.launch();
        BztAboutActivity page = open("/activity/aboutActivity", BztAboutActivity.class);
        assertEquals("V8.3.0", page.binding.tvVersion.getText().toString());
        // no release newer than this one
        page.binding.updateButton.performClick();
        // With no newer release, the check shows latestLayout and leaves updateLayout hidden.
        await(() -> page.binding.latestLayout.getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.VISIBLE, page.binding.latestLayout.getVisibility());
        assertEquals(View.GONE, page.binding.updateLayout.getVisibility());

        // Release 8.4.0 is marked forced and is newer than the V8.3.0 shown, so the same button
        // now finds an update.
        Store.publishRelease("8.4.0", true, "重要安全更新。");
        page.binding.updateButton.performClick();
        // The probe waits for updateLayout to show, then takes the latest dialog as the offer,
        // cast to AlertDialog.
        android.app.AlertDialog offer = await(() -> page.binding.updateLayout.getVisibility() == View.VISIBLE
                ? (android.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the update is offered", offer);
        // Only the end of the title is checked, so any text before the version may change.
        assertTrue(String.valueOf(shadowOf(offer).getTitle()).endsWith(" 8.4.0"));
        assertEquals("重要安全更新。", String.valueOf(shadowOf(offer).getMessage()));
        // A forced release's dialog cannot be dismissed, and its negative button is hidden.
        assertFalse("a forced update cannot be put off", shadowOf(offer).isCancelable());
        assertEquals(View.GONE, offer.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
