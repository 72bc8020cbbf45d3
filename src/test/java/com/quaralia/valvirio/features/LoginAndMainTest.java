/*
 * Drives the public login page and the main page under Robolectric against the test backend.
 * Before each test the app is launched through Shell.start. Each test then opens the login page by
 * its route, fills in the form and taps login, and polls with Shell.await for the next started
 * activity or dialog. Login state, the token and user info are read back through the
 * ICommonInfoProvider from ServiceLocator. Some tests change server.Store first, to shape what the
 * backend answers.
 */
package com.quaralia.valvirio.features;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.login.view.WplPublicLoginActivity;
import com.quaralia.valvirio.features.main.WplMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import service.locator.ServiceLocator;

import static com.quaralia.valvirio.features.Shell.await;
import static com.quaralia.valvirio.features.Shell.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public login page, opened through its route, signs in against the backend; main shows the server's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMainTest {

    /**
     * Replaced before every test by the application that Shell.start hands back.
     */
    private Application app;

    @Before
    public void start() throws Exception {
        // Shell.start throws an AssertionError when the launch opens no page, so a broken launch
        // fails each test here, before its body runs.
        app = Shell.start();
    }

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void closePages() {
        AppHost.closePages();
    }

    private WplPublicLoginActivity open() {
        // Under Robolectric, navigation only records the started intent; no activity exists until
        // it is built below.
        PageRouter.getsInstance().build("/activity/publiclogin").navigation(app);
        // getNextStartedActivity removes the intent from the recorded queue, so later polls only
        // see starts made after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WplPublicLoginActivity.class.getName(), intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, with the router's
        // intent as its own.
        WplPublicLoginActivity page = Robolectric.buildActivity(WplPublicLoginActivity.class, intent).setup().get();
        // Shell.idle advances the main looper by 200 ms, so work posted during creation runs
        // before the test touches the page.
        idle();
        return page;
    }

    /**
     * Fills both fields, ticks the agreement and taps login. The assertion makes an enabled login
     * button a precondition, so a failure here points at the form, not at the backend.
     */
    private static void signIn(WplPublicLoginActivity page, String account, String password) {
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.iv_agree).performClick();
        assertTrue(page.findViewById(R.id.btn_login).isEnabled());
        // The login result arrives asynchronously, which is why every caller polls afterwards
        // instead of asserting at once.
        page.findViewById(R.id.btn_login).performClick();
    }

    /** What the page told the user last (dialog message or toast), for a failure's message. */
    private static String shown() {
        // getLatestDialog can be null; the instanceof check is false for null and String.valueOf
        // turns it into "null". For example, with no dialog and a toast "x" the result is "null /
        // x", so this never throws inside a failure message.
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return (d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getMessage() : String.valueOf(d))
                + " / " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginKeepsTheTokenAndOpensMain() throws Exception {
        WplPublicLoginActivity page = open();
        signIn(page, "demo", "Demo@123");
        // await tries up to 100 times, sleeping 100 ms and idling the looper 200 ms between tries,
        // and returns null if nothing started; assertNotNull then reports it with shown().
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens the next page; shown: " + shown(), next);
        assertEquals(WplMainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra's default is 0, so a missing fromlogin extra fails this check just as a
        // wrong value would.
        assertEquals(1, next.getIntExtra("fromlogin", 0));
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        assertTrue(info.isLogin());
        // optString yields an empty string for an absent key, so a token without access_token
        // fails here.
        assertFalse(info.getToken().optString("access_token").isEmpty());
        assertEquals("demo", info.getUserInfo().optString("loginid"));
    }

    @Test
    public void theCodeModeSignsInWithTheSmsCodeSentToTheMobile() throws Exception {
        WplPublicLoginActivity page = open();
        // The mode switch comes first, so the account field and the send-code button belong to the
        // code form.
        page.findViewById(R.id.tv_switch_login_mode).performClick();
        ((EditText) page.findViewById(R.id.et_account)).setText("13800000000");
        page.findViewById(R.id.btn_send_code).performClick();
        // Reads the code that the backend recorded for this mobile; await retries until the store
        // has one.
        String code = await(() -> server.Store.lastSmsCode("13800000000"));
        assertNotNull("a code is sent; shown: " + shown(), code);
        // In code mode the SMS code goes into the password field through the same helper.
        signIn(page, "13800000000", code);
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens the next page; shown: " + shown(), next);
        assertEquals(WplMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWaitOfOverAMinuteCountsDownInWholeSeconds() throws Exception {
        // the server's app parameters give a 90-second wait, which the next launch loads
        server.Store.setSmsInterval(90);
        // The finally block puts the interval back even if an assertion fails, so later tests are
        // not started with 90 seconds.
        try {
            // A second launch is needed because the app started before this test loaded the old
            // interval.
            Shell.start();
            WplPublicLoginActivity page = open();
            page.findViewById(R.id.tv_switch_login_mode).performClick();
            ((EditText) page.findViewById(R.id.et_account)).setText("13600000000");
            page.findViewById(R.id.btn_send_code).performClick();
            TextView send = page.findViewById(R.id.btn_send_code);
            // Waiting for text that starts with "8" needs the count to have ticked below 90, so
            // "90" does not match, and a minutes form such as "1:29" never matches. await's 100
            // rounds advance the looper by up to 20 seconds, enough to reach the 80s.
            assertNotNull("the wait is shown: " + send.getText() + "; shown: " + shown(),
                    await(() -> send.getText().toString().startsWith("8") ? true : null));
            // The send button stays disabled while the wait runs.
            assertFalse(send.isEnabled());
        } finally {
            // Restores an interval of 60 for the tests that follow.
            server.Store.setSmsInterval(60);
        }
    }

    @Test
    public void mainShowsTheTabsOfTheServersTabList() throws Exception {
        signIn(open(), "demo", "Demo@123");
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens main; shown: " + shown(), next);
        // The activity is built from the intent that login started, so main sees fromlogin=1 as it
        // would after a real sign-in.
        WplMainActivity main = Robolectric.buildActivity(WplMainActivity.class, next).setup().get();
        idle();
        // system/tablist: 设置 (native), 公告 (H5), 应用 (mini-app), 我的 (native) — one page each and a tab bar naming them
        com.quaralia.valvirio.features.main.WplMainPagerAdapter pages = main.getPagerAdapter();
        // Four pages, one for each entry of the server's tab list named in the comment above.
        assertEquals(4, pages.getCount());
        // Positions 1 and 2 are the H5 and mini-app tabs, and both are hosted in web fragments.
        assertTrue(pages.getItem(1) instanceof com.quaralia.ec.view.ECWebFragment);
        assertTrue(pages.getItem(2) instanceof com.quaralia.ec.view.ECWebFragment);
        assertEquals(android.view.View.VISIBLE, main.getMainBinding().flTabbarContainer.getVisibility());
        // Each tab name must appear as the exact text of some TextView inside the tab bar
        // container.
        for (String name : new String[]{"设置", "公告", "应用", "我的"}) {
            assertNotNull(name, find(main.getMainBinding().flTabbarContainer, name));
        }
    }

    @Test
    public void theDrawerShowsTheUserCentreApplet() throws Exception {
        signIn(open(), "demo", "Demo@123");
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens main; shown: " + shown(), next);
        WplMainActivity main = Robolectric.buildActivity(WplMainActivity.class, next).setup().get();
        idle();
        // the platform's app type (as the server serves it): the drawer holds the user centre applet
        main.openDrawer();
        // Polls across every fragment of main, because the drawer's applet is added as a fragment
        // and loads its URL asynchronously.
        String loaded = await(() -> {
            for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Only attached web fragments whose root view sits directly in the left drawer
                // container count; the web tab pages are skipped by this parent check.
                if (!(f instanceof com.quaralia.ec.view.ECWebFragment) || f.getView() == null
                        || f.getView().getParent() != main.getMainBinding().flLeftDrawerContainer) continue;
                // ShadowWebView records the last URL handed to the web view, so the check needs no
                // real page load.
                String url = shadowOf((android.webkit.WebView) ((com.quaralia.ec.view.ECWebFragment) f).wvContainer).getLastLoadedUrl();
                if (url != null && url.contains("/usercenter/1.0.0/index.html")) return url;
            }
            return null;
        });
        assertNotNull("the user centre page loads", loaded);
    }

    @Test
    public void aUserWhoChangedThePasswordIsNotPromptedToChangeIt() throws Exception {
        // A fresh user whose first login still reports pwdmodifymode "1", as the assertion below
        // checks.
        server.Store.addUser("lin", "Lin@2026", "林", "13700000000", "ou-002");
        signIn(open(), "lin", "Lin@2026");
        assertNotNull("the login opens main; shown: " + shown(), await(() -> shadowOf(app).getNextStartedActivity()));
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        assertEquals("1", info.getUserInfo().optString("pwdmodifymode"));
        // The password change is called directly and blocks for its first response; status code 1
        // is the success the test expects.
        assertEquals(1, com.quaralia.app.restapi.SystemApiCall.setPassword("Lin@2027").blockingFirst().getStatus().getCode());

        // Signing in with the new password proves the server accepted the change.
        signIn(open(), "lin", "Lin@2027");
        assertNotNull("the login opens main; shown: " + shown(), await(() -> shadowOf(app).getNextStartedActivity()));
        // The view model is created and asked directly for the prompt, instead of going through
        // main.
        app.home.viewmodel.HomeViewModel home = new app.home.viewmodel.HomeViewModel();
        home.showPasswordModifyPrompt(true);
        // With the password already changed, no prompt data is published.
        assertEquals(null, home.getPwdPromptData().getValue());
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given string, or
     * null. contentEquals compares against any CharSequence, including styled text.
     */
    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheUserStays() throws Exception {
        WplPublicLoginActivity page = open();
        signIn(page, "demo", "wrong-password");
        // Polls until the latest dialog is an AlertDialog; a toast alone never satisfies it.
        android.app.AlertDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                ? (android.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the refusal is shown", dialog);
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
        // The login page stays open and the user stays signed out after the refusal.
        assertFalse(page.isFinishing());
        assertFalse(ServiceLocator.getService(ICommonInfoProvider.class).isLogin());
    }
}
