package com.quaralia.valvirio.features;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.pagerouter.core.template.IRouteRoot;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.login.view.WplPublicLoginActivity;
import com.quaralia.valvirio.features.main.WplMainActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

import app.common.AppContext;
import app.core.callback.ResponseCallback;
import com.google.gson.JsonObject;
import java.util.concurrent.atomic.AtomicBoolean;
import lib.frame.app.model.LaunchModel;
import l.base.app.route.AppRouteRoot;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** start 2 and 3: the public login page, opened through its route, signs in against the backend; main shows the server's tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginAndMainTest {

    @BeforeClass
    public static void backend() throws Exception {
        server.BackendServer.start();
    }

    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // the device's id, which the request headers carry (Robolectric's device has none)
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppContext.INSTANCE.init(app, false);
        MMKV.initialize(app);
        PageRouter.init(app, new IRouteRoot[]{new AppRouteRoot()}, "ui", "ec", "ec_business", "valvirio");
        // each test starts signed out (the app's store outlives one test)
        ServiceLocator.getService(ICommonInfoProvider.class).clearToken();
        ServiceLocator.getService(ICommonInfoProvider.class).setLogin(false);
        // what the splash does once the privacy consent is given
        com.quaralia.plugin.router.PluginRouter.Companion.getInstance().init(app);
        // the launch step that loads the app's parameters (server addresses) from the backend
        AtomicBoolean loaded = new AtomicBoolean();
        new LaunchModel().loadConfig(new ResponseCallback<JsonObject>() {
            @Override public void onResponse(JsonObject data) { loaded.set(true); }
            @Override public void onFailure(int code, String message, JsonObject data) { throw new AssertionError("app parameters: " + code + " " + message); }
        });
        await(() -> loaded.get() ? true : null);
        assertTrue(loaded.get());
    }

    private WplPublicLoginActivity open() {
        PageRouter.getsInstance().build("/activity/publiclogin").navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WplPublicLoginActivity.class.getName(), intent.getComponent().getClassName());
        WplPublicLoginActivity page = Robolectric.buildActivity(WplPublicLoginActivity.class, intent).setup().get();
        idle();
        return page;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static <T> T await(Supplier<T> what) {
        for (int i = 0; i < 100; i++) {
            T value = what.get();
            if (value != null) return value;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        return null;
    }

    private static void signIn(WplPublicLoginActivity page, String account, String password) {
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.iv_agree).performClick();
        assertTrue(page.findViewById(R.id.btn_login).isEnabled());
        page.findViewById(R.id.btn_login).performClick();
    }

    /** What the page told the user last (dialog message or toast), for a failure's message. */
    private static String shown() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return (d instanceof android.app.AlertDialog ? shadowOf((android.app.AlertDialog) d).getMessage() : String.valueOf(d))
                + " / " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginKeepsTheTokenAndOpensMain() throws Exception {
        WplPublicLoginActivity page = open();
        signIn(page, "demo", "Demo@123");
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens the next page; shown: " + shown(), next);
        assertEquals(WplMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("fromlogin", 0));
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        assertTrue(info.isLogin());
        assertFalse(info.getToken().optString("access_token").isEmpty());
        assertEquals("demo", info.getUserInfo().optString("loginid"));
    }

    @Test
    public void theCodeModeSignsInWithTheSmsCodeSentToTheMobile() throws Exception {
        WplPublicLoginActivity page = open();
        page.findViewById(R.id.tv_switch_login_mode).performClick();
        ((EditText) page.findViewById(R.id.et_account)).setText("13800000000");
        page.findViewById(R.id.btn_send_code).performClick();
        String code = await(() -> server.Store.lastSmsCode("13800000000"));
        assertNotNull("a code is sent; shown: " + shown(), code);
        signIn(page, "13800000000", code);
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens the next page; shown: " + shown(), next);
        assertEquals(WplMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainShowsTheTabsOfTheServersTabList() throws Exception {
        signIn(open(), "demo", "Demo@123");
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull("the login opens main; shown: " + shown(), next);
        WplMainActivity main = Robolectric.buildActivity(WplMainActivity.class, next).setup().get();
        idle();
        // system/tablist: 设置 (native), 公告 (H5), 应用 (mini-app), 我的 (native) — one page each and a tab bar naming them
        com.quaralia.valvirio.features.main.WplMainPagerAdapter pages = main.getPagerAdapter();
        assertEquals(4, pages.getCount());
        assertTrue(pages.getItem(1) instanceof com.quaralia.ec.view.ECWebFragment);
        assertTrue(pages.getItem(2) instanceof com.quaralia.ec.view.ECWebFragment);
        assertEquals(android.view.View.VISIBLE, main.getMainBinding().flTabbarContainer.getVisibility());
        for (String name : new String[]{"设置", "公告", "应用", "我的"}) {
            assertNotNull(name, find(main.getMainBinding().flTabbarContainer, name));
        }
    }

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
        android.app.AlertDialog dialog = await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                ? (android.app.AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the refusal is shown", dialog);
        assertEquals("用户名或密码错误", shadowOf(dialog).getMessage().toString());
        assertFalse(page.isFinishing());
        assertFalse(ServiceLocator.getService(ICommonInfoProvider.class).isLogin());
    }
}
