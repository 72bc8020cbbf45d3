package com.quaralia.valvirio.features;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.pagerouter.core.template.IRouteRoot;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.main.WplMainActivity;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import app.api.AuthApi2;
import app.common.AppContext;
import app.common.device.DeviceInfo;
import app.core.callback.ResponseCallback;
import l.base.app.route.AppRouteRoot;
import lib.frame.app.model.LaunchModel;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * start 3: main's hot-start check answers with the state the platform gave this device (locked,
 * user banned, wipe) and main shows its dialog; straight after login the password prompt leads to
 * the change-password page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainDeviceAndPasswordTest {

    @BeforeClass
    public static void backend() throws Exception {
        server.BackendServer.start();
    }

    private Application app;
    private ICommonInfoProvider info;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the device's id, which the request headers carry (Robolectric's device has none)
        android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppContext.INSTANCE.init(app, false);
        MMKV.initialize(app);
        PageRouter.init(app, new IRouteRoot[]{new AppRouteRoot()}, "ui", "ec", "ec_business", "valvirio");
        com.quaralia.plugin.router.PluginRouter.Companion.getInstance().init(app);
        AtomicBoolean loaded = new AtomicBoolean();
        new LaunchModel().loadConfig(new ResponseCallback<JsonObject>() {
            @Override public void onResponse(JsonObject data) { loaded.set(true); }
            @Override public void onFailure(int code, String message, JsonObject data) { throw new AssertionError(code + " " + message); }
        });
        await(() -> loaded.get() ? true : null);
        info = ServiceLocator.getService(ICommonInfoProvider.class);
        JsonObject token = AuthApi2.INSTANCE.loginWithPassword("demo", "Demo@123", "mobile", "0", "P", null).blockingFirst().getCustom();
        info.setToken(new JSONObject(token.toString()));
        if (token.has("userinfo")) info.setUserInfo(token.get("userinfo").toString());
        info.setLogin(true);
        com.quaralia.core.util.EpointAppManager.Companion.getInstance().init();   // as AppApplication does
    }

    @After
    public void clearDevice() {
        server.StartJobRoutes.setDeviceState(DeviceInfo.INSTANCE.getDeviceId(), 0);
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

    private WplMainActivity openMain(int fromLogin) {
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", fromLogin).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WplMainActivity.class.getName(), intent.getComponent().getClassName());
        WplMainActivity main = Robolectric.buildActivity(WplMainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private AlertDialog dialogTitled(int title) {
        String text = app.getString(title);
        return await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text.contentEquals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void aLockedDeviceIsToldSoAndRestartsSignedOut() {
        server.StartJobRoutes.setDeviceState(DeviceInfo.INSTANCE.getDeviceId(), 1000);
        openMain(0);
        AlertDialog dialog = dialogTitled(R.string.main_equipment_lock);
        assertNotNull("the lock is shown", dialog);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(info.isLogin());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app restarts at its launcher", restart);
        assertEquals("com.quaralia.valvirio.features.init.WplInitActivity", restart.getComponent().getClassName());
    }

    @Test
    public void aDeviceToBeWipedLosesItsFilesAndIsToldSo() throws Exception {
        File kept = new File(app.getFilesDir(), "kept.txt");
        assertTrue(kept.createNewFile());
        server.StartJobRoutes.setDeviceState(DeviceInfo.INSTANCE.getDeviceId(), 1010);
        openMain(0);
        assertNotNull("the wipe is shown", dialogTitled(R.string.main_equipment_data_del));
        assertFalse(kept.exists());
    }

    @Test
    public void afterLoginTheForcedPasswordPromptLeadsToChangingIt() {
        // the server's user info marks the password as an initial one that must be changed (pwdmodifymode 1)
        assertEquals("1", info.getUserInfo().optString("pwdmodifymode"));
        openMain(1);
        AlertDialog prompt = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the password prompt is shown", prompt);
        assertEquals(app.getString(R.string.user_modify_init_pwd), shadowOf(prompt).getMessage().toString());
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.quaralia.app.view.ChangePwdActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_force_modify_pwd", false));
    }
}
