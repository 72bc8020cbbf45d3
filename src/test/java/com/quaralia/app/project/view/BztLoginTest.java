/*
 * Tests the work area's login page as the launch opens it. open() checks that ServiceLocator
 * resolves the init provider to BztInitServiceImpl, records created activities, launches through
 * AppHost, and checks that the launcher finished and the login started with needCheckUpdate. The
 * tests then drive the page: password login with a bad account format, a wrong password and the
 * right one; SMS mode sending a code and rendering the page to a PNG; filtering and long-press
 * deleting saved accounts; and a forced token refresh after the server revoked the token, which
 * asks to sign in again and returns to the login. await pumps the main looper and takes started
 * activities one at a time.
 */
package com.quaralia.app.project.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.AppHost;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.valvirio.service.provider.IWplInitServiceProvider;
import com.quaralia.workarea.bzt.service.BztInitServiceImpl;

import service.locator.ServiceLocator;

import app.common.ConfigStore;
import lib.core.app.account.AccountStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch's init provider (ServiceLocator finds BztInitServiceImpl, which registers the workarea
 * routes, the JS APIs and the SSO actions) opens /activity/bztNewLogin for a user who is not signed in; a wrong
 * account is refused on the page,
 * then the password login gets the token through the SSO plugin and opens the main page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BztLoginTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** What the start does for a user who is not signed in: the init provider opens the work area's login. */
    private static BztLoginActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fails early if the lookup yields any other provider than BztInitServiceImpl.
        assertTrue(ServiceLocator.findService(IWplInitServiceProvider.class) instanceof BztInitServiceImpl);
        List<Activity> started = new ArrayList<>();
        // Registered before the launch so the launcher is the first activity recorded;
        // started.get(0) below depends on that order.
        app.registerActivityLifecycleCallbacks(new AppLifecycle(started));
        Intent open = AppHost.launch();
        assertEquals(BztLoginActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("needCheckUpdate", false));
        // The launcher finishing shows it handed over to the login instead of staying beneath it.
        assertTrue(started.get(0).isFinishing());

        // One second of looper time lets the page's start-up work settle before the test types.
        BztLoginActivity page = AppHost.open(BztLoginActivity.class, open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    /** The pages that start, the launcher first. */
    private static final class AppLifecycle implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> started;

        AppLifecycle(List<Activity> started) {
            this.started = started;
        }

        @Override public void onActivityCreated(Activity activity, android.os.Bundle state) { started.add(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    @Test
    public void passwordLoginOpensTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BztLoginActivity page = open();

        // A non-numeric account is refused on format before any request, so the toast is immediate
        // and no page starts.
        page.binding.accountInput.setText("demo");
        page.binding.passwordInput.setText("Demo@123");
        // The checkbox is clicked once here and stays as set for the two later attempts on the
        // same page.
        page.binding.secretCheckBox.performClick();
        page.binding.loginButton.performClick();
        assertEquals(page.getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.user_mobile_format_error),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a wrong password: the server's message shows on the page
        page.binding.accountInput.setText("13800000000");
        page.binding.passwordInput.setText("Wrong@123");
        page.binding.loginButton.performClick();
        // A null here means await ran all 150 rounds, about 15 s of real time, without any page
        // starting.
        assertNull(await(app));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        page.binding.passwordInput.setText("Demo@123");
        page.binding.loginButton.performClick();
        Intent next = await(app);
        assertNotNull("login opens the next page (toast: " + ShadowToast.getTextOfLatestToast() + ")", next);
        // fromlogin 1 marks a page opened by a login; the guide path in BztAccountPagesTest gives
        // 0.
        assertEquals(1, next.getIntExtra("fromlogin", -1));
    }

    /** The mode switch shows the code field in place of the password; the send button sends a code to the number. */
    @Test
    public void smsModeShowsTheCodeFieldAndSends() throws Exception {
        BztLoginActivity page = open();
        // isShown is true only when the view and all its parents are visible, so these checks
        // follow the whole layout.
        assertTrue(page.binding.passwordInput.isShown());
        assertTrue(!page.binding.codeInput.isShown());
        page.binding.loginModeSwitch.performClick();
        assertTrue(page.binding.codeInput.isShown());
        assertTrue(page.binding.sendCodeButton.isShown());
        assertTrue(!page.binding.passwordInput.isShown());
        page.binding.accountInput.setText("13800000000");
        page.binding.sendCodeButton.performClick();
        String code = null;
        // Same polling as await, with the server's last code for the number as the probe: up to
        // 100 rounds of 100 ms sleep and 200 ms of looper time.
        for (int i = 0; i < 100 && code == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            code = server.Store.lastSmsCode("13800000000");
        }
        assertNotNull("a code is sent (toast: " + ShadowToast.getTextOfLatestToast() + ")", code);
        // Writes target/bzt-login-sms.png showing the page in SMS mode.
        draw(page, "bzt-login-sms");
    }

    /**
     * The session ends on the server (revoked elsewhere): a page's token refresh (as AuthApi.refreshToken sends it)
     * gets 401, the page asks to sign in again, and confirming signs out and opens the login.
     */
    /** Typing narrows the saved accounts; a long press deletes the account shown, not the one at that place in the full list. */
    @Test
    public void longPressDeletesTheShownSavedAccount() throws Exception {
        // Saved accounts are one string, each number followed by a semicolon; two are seeded
        // before the page reads them.
        ConfigStore.INSTANCE.putString(AccountStorage.ACCOUNT_LIST_KEY, "13800000000;13900000000;");
        BztLoginActivity page = open();
        // Typing the prefix 139 leaves only the second number in filteredAccounts.
        page.binding.accountInput.setText("139");
        assertEquals(java.util.Arrays.asList("13900000000"), page.filteredAccounts);
        // Position 0 is the first shown row, and in the full list the same position holds the
        // other number. The string that remains shows the shown number was removed while the other
        // one and its semicolon stay.
        page.onItemLongClick(page.accountAdapter, page.binding.accountList, 0);
        assertEquals("13800000000;", ConfigStore.INSTANCE.getString(AccountStorage.ACCOUNT_LIST_KEY));
    }

    @Test
    public void aRefreshRefusedWith401AsksToSignInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BztLoginActivity page = open();
        page.binding.accountInput.setText("13800000000");
        page.binding.passwordInput.setText("Demo@123");
        page.binding.secretCheckBox.performClick();
        page.binding.loginButton.performClick();
        assertNotNull(await(app));
        com.quaralia.platform.service.providers.ICommonInfoProvider info =
                ServiceLocator.getService(com.quaralia.platform.service.providers.ICommonInfoProvider.class);
        assertTrue(info.isLogin());
        // The access token is revoked on the server, outside the app, so the app still holds it
        // and counts as signed in.
        okhttp3.Request revoke = new okhttp3.Request.Builder().url(server.BackendServer.base() + "rest/oauth2/revoke")
                .post(new okhttp3.FormBody.Builder().add("access_token", info.getToken().optString("access_token")).build()).build();
        new okhttp3.OkHttpClient().newCall(revoke).execute().close();
        Thread.sleep(2100); // the SSO model answers a refresh within 2 s of the last result with that result

        // Asks the SSO provider's serverOperation for refreshToken with isautologout and isforce
        // both set to 1.
        java.util.Map<String, String> refresh = new java.util.HashMap<>();
        refresh.put("method", "refreshToken");
        refresh.put("isautologout", "1");
        refresh.put("isforce", "1");
        PluginRouter.getInstance().callByPath(app, "sso.provider.serverOperation", refresh, null);
        android.app.AlertDialog asked = null;
        // Checks every shown dialog rather than only the latest one. It matches a showing
        // AlertDialog whose message is the login_expired string.
        for (int i = 0; i < 100 && asked == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.AlertDialog && d.isShowing() && app.getString(com.quaralia.baidumap.R.string.login_expired)
                        .equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))) asked = (android.app.AlertDialog) d;
            }
        }
        assertNotNull("the page asks to sign in again", asked);
        // Confirming signs out; idling the looper first lets that finish before isLogin is
        // checked.
        asked.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!info.isLogin());
        Intent restart = await(app);
        assertNotNull("the login opens again", restart);
        assertEquals(BztLoginActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * Measures and lays out the decor view at exactly 1080 by 1920, draws it into an ARGB_8888
     * bitmap of that size and writes it as PNG under target/. A file of the same name is
     * overwritten, and FileOutputStream throws if the target directory is missing.
     */
    private static void draw(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Polls up to 150 rounds: 100 ms real sleep, 200 ms of main-looper time, then takes the next
     * started activity. Returns the first non-null intent, or null after about 15 s. Each call
     * removes what it returns, so a later call sees only later starts.
     */
    private static Intent await(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }
}
