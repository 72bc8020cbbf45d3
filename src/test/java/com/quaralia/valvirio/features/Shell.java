package com.quaralia.valvirio.features;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.pagerouter.core.template.IRouteRoot;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.tencent.mmkv.MMKV;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import app.api.AuthApi2;
import app.common.AppContext;
import app.core.callback.ResponseCallback;
import l.base.app.route.AppRouteRoot;
import lib.frame.app.model.LaunchModel;
import service.locator.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/** What the start does before the shell's pages run (for the tests of part start): routes, plugins, app parameters, a signed-in user. */
final class Shell {

    private Shell() {
    }

    static Application startSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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
        // signed in with the token (and user info) that a password login gives
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        JsonObject token = AuthApi2.INSTANCE.loginWithPassword("demo", "Demo@123", "mobile", "0", "P", null).blockingFirst().getCustom();
        info.setToken(new JSONObject(token.toString()));
        if (token.has("userinfo")) info.setUserInfo(token.get("userinfo").toString());
        info.setLogin(true);
        return app;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static <T> T await(Supplier<T> what) {
        for (int i = 0; i < 100; i++) {
            T value = what.get();
            if (value != null) return value;
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        return null;
    }
}
