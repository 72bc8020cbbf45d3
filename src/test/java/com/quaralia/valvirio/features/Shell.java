package com.quaralia.valvirio.features;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.json.JSONObject;

import java.time.Duration;
import java.util.function.Supplier;

import app.api.AuthApi2;
import service.locator.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/** What the start does before the shell's pages run (for the tests of part start): the backend, routes, plugins, app parameters, a signed-in user. */
final class Shell {

    private Shell() {
    }

    /** the backend, the device, routes, plugins (as the splash loads them once the privacy consent is given), app parameters */
    static Application start() throws Exception {
        AppHost.Reply params = AppHost.start();
        if (!params.ok) throw new AssertionError("app parameters: " + params.code + " " + params.error);
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    static Application startSignedIn() throws Exception {
        Application app = start();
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
