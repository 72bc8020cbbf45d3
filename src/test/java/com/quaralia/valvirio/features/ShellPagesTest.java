/*
 * Opens shell pages while signed in, through PageRouter routes, deep links handled by
 * WplProtocolAnalysisActivity, /func routes and direct intents, and checks the intent each one
 * starts and how the page answers. route navigates with a bundle and pops the started intent,
 * which the test then builds with Robolectric. Several tests change process-wide state:
 * AuthManager's login callback, LocaleManager's language and the login flag on
 * ICommonInfoProvider. The tests that set a callback themselves leave it cleared at the end.
 */
package com.quaralia.valvirio.features;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.auth.bean.WplAuthResultBean;
import com.quaralia.valvirio.features.auth.view.AuthActivity;
import com.quaralia.valvirio.features.mutualpull.WplProtocolAnalysisActivity;
import com.quaralia.valvirio.features.proxy.WplProxyFragementRouterActivity;
import com.quaralia.valvirio.features.setting.view.WplLanguageSettingActivity;
import com.quaralia.valvirio.service.provider.IWplDelegatorServiceProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.alive.ProcessAliveManager;
import app.util2.LocaleManager;
import app.valvirio.auth.AuthManager;
import app.valvirio.auth.JumpResultHandler;
import kotlin.Unit;
import service.locator.ServiceLocator;

import static com.quaralia.valvirio.features.Shell.await;
import static com.quaralia.valvirio.features.Shell.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shell's pages opened through their routes, deep links and func routes. */
@RunWith(RobolectricTestRunner.class)
public class ShellPagesTest {

    private Application app;
    private ICommonInfoProvider info;

    @Before
    public void start() throws Exception {
        // Shell.startSignedIn fails unless the sign-in opens main, so every test begins signed in.
        app = Shell.startSignedIn();
        info = ServiceLocator.getService(ICommonInfoProvider.class);
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private Intent route(String path, Bundle extras) {
        // A null bundle becomes an empty one, so callers without extras can pass null.
        PageRouter.getsInstance().build(path).withBundle(extras == null ? new Bundle() : extras).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The route path serves as the failure message when nothing was started.
        assertNotNull(path, intent);
        return intent;
    }

    @Test
    public void theFragmentHostShowsTheRoutedFragmentAndClosesWithoutOne() {
        Bundle extras = new Bundle();
        // fragmentRouter names the fragment route that the host activity is to show.
        extras.putString("fragmentRouter", "/fragment/mainstatus");
        Intent intent = route("/activity/proxyfragment", extras);
        assertEquals(WplProxyFragementRouterActivity.class.getName(), intent.getComponent().getClassName());
        FragmentActivity host = Robolectric.buildActivity(WplProxyFragementRouterActivity.class, intent).setup().get();
        idle();
        // The host adds the routed fragment under the tag "proxyfragment" and passes the route on
        // in its arguments.
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("proxyfragment"));
        assertEquals("/fragment/mainstatus", host.getSupportFragmentManager().findFragmentByTag("proxyfragment").getArguments().getString("fragmentRouter"));

        // An intent without fragmentRouter makes the host finish straight away.
        Activity empty = Robolectric.buildActivity(WplProxyFragementRouterActivity.class, new Intent(app, WplProxyFragementRouterActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void theChosenLanguageIsSavedAndMainRestartsInIt() {
        // Starting from zh-CN makes picking English a real change.
        LocaleManager.INSTANCE.setLanguage("zh-CN");
        Intent intent = route("/activity/languages", null);
        WplLanguageSettingActivity page = Robolectric.buildActivity(WplLanguageSettingActivity.class, intent).setup().get();
        idle();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.rv_language);
        list.getChildAt(1).performClick();   // English:en-US
        // The confirm button becomes clickable once a different language is picked.
        assertTrue(page.nbRight.isClickable());
        page.nbRight.performClick();
        Intent main = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("main restarts; toast: " + ShadowToast.getTextOfLatestToast(), main);
        assertEquals("com.quaralia.valvirio.features.main.WplMainActivity", main.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means main restarts in a fresh task rather than on top of the
        // old pages.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The choice is saved under the currentLanguage preference.
        assertEquals("en-US", LocaleManager.INSTANCE.getLocalePref(app, "currentLanguage"));
    }

    @Test
    public void authorisingAnAppShowsItsNameThenClosesWithAnAuthCode() {
        Bundle extras = new Bundle();
        extras.putString("appkey", "demoapplet");
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, route("/activity/auth", extras)).setup().get();
        TextView title = page.findViewById(R.id.tv_auth_title);
        // Waits for the app's name, loaded from the backend for appkey demoapplet, to appear in
        // the title.
        assertNotNull(await(() -> title.getText().toString().contains("示例小程序") ? true : null));
        page.findViewById(R.id.btn_authorize).performClick();
        // Finishing is the only sign the test checks that an auth code arrived.
        assertNotNull("an auth code closes the page; toast: " + ShadowToast.getTextOfLatestToast(), await(() -> page.isFinishing() ? true : null));
    }

    @Test
    public void authorisingWithoutAnAppKeyIsRefused() {
        // No appkey extra at all.
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, new Intent(app, AuthActivity.class)).setup().get();
        // the page's own app-info load for the empty key answers (with its toast) before the tap
        await(() -> ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btn_authorize).performClick();
        idle();
        // The warning about a missing key is the latest toast after the tap.
        assertEquals(app.getString(R.string.wpl_auth_warn_clientid_null), ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());
    }

    @Test
    public void theFuncAuthRouteAsksTheAuthLinkAndItsResultLinkAnswersTheCaller() {
        // /func/auth opens this app's own auth-login link
        PageRouter.getsInstance().build("/func/auth").navigation(app);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertNotNull("the auth link opens; toast: " + ShadowToast.getTextOfLatestToast(), link);
        // The link is resolved through the manifest's intent filters, since it names no component.
        assertEquals(WplProtocolAnalysisActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        assertEquals("/action/authlogin", link.getData().getPath());
        assertEquals("valvirio", link.getData().getQueryParameter("appkey"));
        // The /func/auth navigation registers a login callback, which the test then replaces with
        // one that records the result.
        assertNotNull(AuthManager.INSTANCE.getLoginCallback());
        AtomicReference<WplAuthResultBean> result = new AtomicReference<>();
        AuthManager.INSTANCE.setLoginCallback(bean -> { result.set(bean); return Unit.INSTANCE; });

        // the signed-in app answers the auth link with a result link to the caller's package
        info.setMainActivityAlive(true);   // the app is running: the link is handled at once
        // With main marked alive, the link is handled immediately instead of after a restart.
        Robolectric.buildActivity(WplProtocolAnalysisActivity.class, link).setup();
        Intent answer = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the result goes back to the caller; toast: " + ShadowToast.getTextOfLatestToast(), answer);
        // The result link's host is this package, the caller in this test.
        assertEquals(app.getPackageName(), answer.getData().getHost());
        assertEquals("/action/dealjumpresult", answer.getData().getPath());
        assertEquals("1", answer.getData().getQueryParameter("code"));

        // the result link (/action/dealjumpresult) hands the code to the caller's callback
        Activity page = Robolectric.buildActivity(WplProtocolAnalysisActivity.class, answer).setup().get();
        assertNotNull("the login callback fires", result.get());
        assertEquals(1, result.get().getCode());
        assertEquals(answer.getData().getQueryParameter("authcode"), result.get().getAuthCode());
        assertTrue(result.get().getAuthCode().length() > 0);
        // The callback is cleared once it has fired, so it runs at most once.
        assertNull(AuthManager.INSTANCE.getLoginCallback());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aResultLinkWithoutTheAuthLoginOriginLeavesTheLoginCallbackAlone() {
        AtomicReference<WplAuthResultBean> result = new AtomicReference<>();
        AuthManager.INSTANCE.setLoginCallback(bean -> { result.set(bean); return Unit.INSTANCE; });
        // An empty original parameter, so nothing marks this result as coming from the auth-login
        // link.
        Intent answer = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.wpl_result_scheme) + app.getPackageName()
                + "/action/dealjumpresult?original=&code=1&authcode=abc"));
        Activity page = Robolectric.buildActivity(WplProtocolAnalysisActivity.class, answer).setup().get();
        assertNull(result.get());
        // The callback is neither called nor cleared.
        assertNotNull(AuthManager.INSTANCE.getLoginCallback());
        assertTrue(page.isFinishing());
        // Cleared by hand so the callback does not reach later tests.
        AuthManager.INSTANCE.setLoginCallback(null);
    }

    @Test
    public void anOpenLinkWhileSignedOutKeepsItsPageAndRestartsToSignIn() {
        info.setLogin(false);
        // entrancetype=1 with a router to the language page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valvirioauth://valvirio/client/open?router=/activity/languages&entrancetype=1"));
        Activity page = Robolectric.buildActivity(WplProtocolAnalysisActivity.class, link).setup().get();
        Intent start = shadowOf(app).getNextStartedActivity();
        assertNotNull(start);
        assertEquals("com.quaralia.valvirio.features.init.WplInitActivity", start.getComponent().getClassName());
        // The router is kept as pending while the app restarts at the init activity to sign in.
        assertEquals("/activity/languages", JumpResultHandler.INSTANCE.getPendingRouter());
        assertTrue(page.isFinishing());
    }

    @Test
    public void anOpenLinkWhileSignedOutOpensItsPageOnceSignedInAgain() {
        info.setLogin(false);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valvirioauth://valvirio/client/open?router=/activity/languages&entrancetype=3"));
        Robolectric.buildActivity(WplProtocolAnalysisActivity.class, link).setup();
        // Consumes the restart to sign in, so the poll below only sees later starts.
        assertNotNull(shadowOf(app).getNextStartedActivity());   // the restart to sign in
        info.setLogin(true);
        // Opening main signed in is what lets the pending router open.
        AppHost.open(com.quaralia.valvirio.features.main.WplMainActivity.class, new Intent());
        Intent opened = await(() -> {
            // Drains every queued start until one is the language page, skipping main's own
            // starts.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && WplLanguageSettingActivity.class.getName().equals(next.getComponent().getClassName())) return next;
            }
            return null;
        });
        assertNotNull("the page of the link opens", opened);
    }

    @Test
    public void theFuncScanRouteOpensTheScanPage() {
        PageRouter.getsInstance().build("/func/scan").navigation(app);
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertNotNull(scan);
        // /func/scan starts the custom capture activity by class name.
        assertEquals("com.quaralia.ui.component.scan.custom.CustomCaptureActivity", scan.getComponent().getClassName());
    }

    @Test
    public void theMiniAppNavigatorOpensAnH5AppAndTheAliveManagerPicksAFreeProcess() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens the demoapplet H5 app with the query a=1 and the flag false.
        ServiceLocator.getService(IWplDelegatorServiceProvider.class).getDelegator().openH5App(screen, "demoapplet", "a=1", false);
        Intent opened = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the mini-app opens; toast: " + ShadowToast.getTextOfLatestToast(), opened);
        // The extras are turned into a string, so it is enough for the appkey to appear anywhere
        // in them.
        assertTrue(String.valueOf(opened.getExtras()), String.valueOf(opened.getExtras()).contains("demoapplet"));

        // After the open, the alive manager returns a process class for demoapplet together with
        // the flag false.
        kotlin.Triple<String, Class<?>, Boolean> process = ProcessAliveManager.INSTANCE.findAliveProcess("demoapplet");
        assertNotNull(process.getSecond());
        assertEquals(Boolean.FALSE, process.getThird());
    }

    @Test
    public void aWeChatPayResultReachesItsCallbackAndClosesThePage() {
        AtomicReference<JsonObject> paid = new AtomicReference<>();
        com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity.setCallback(json -> { paid.set(json); return Unit.INSTANCE; });
        Intent resp = new Intent(app, com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity.class)
                .putExtra("_wxapi_command_type", com.tencent.mm.opensdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX)
                .putExtra("_wxapi_baseresp_errcode", -2);
        Activity page = Robolectric.buildActivity(com.quaralia.mobileframenew.mshield.test.wxapi.WXPayEntryActivity.class, resp).setup().get();
        // The callback gets the error code as a string in errCode, and the page finishes after
        // handing it over.
        assertEquals("-2", paid.get().get("errCode").getAsString());
        assertTrue(page.isFinishing());
    }
}
