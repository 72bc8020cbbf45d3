package com.quaralia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.quaralia.core.util.EpointAppManager;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.pagerouter.core.template.IRouteRoot;
import com.quaralia.plugin.router.PluginRouter;
import com.tencent.mmkv.MMKV;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.common.AppContext;
import l.base.app.route.AppRouteRoot;
import app.core.callback.ResponseCallback;
import lib.frame.app.model.LaunchModel;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's start does before its login pages run, for tests on a plain Application: the
 * backend, the device id, the config store, the plugins, and the app parameters loaded from the
 * backend; and the pages a test opens, closed after it.
 */
public final class AppHost {
    private static final List<ActivityController<?>> PAGES = new ArrayList<>();

    private AppHost() {
    }

    public static Reply start() throws Exception {
        server.BackendServer.start();
        device();
        EpointAppManager.getInstance().init();
        PageRouter.init(RuntimeEnvironment.getApplication(), new IRouteRoot[]{new AppRouteRoot()}, "ui", "ec", "ec_business", "valvirio");
        PluginRouter.getInstance().init(RuntimeEnvironment.getApplication());
        if (System.getProperty("backend.port") != null) {
            // a backend on another port than the shipped setting's
            app.common.ConfigStore.INSTANCE.putString("config_platform_rest_url", server.BackendServer.base() + "rest/mobile/");
        }
        return params();
    }

    /** the device's id (Robolectric's device has none), the config store and the app context */
    public static Application device() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        MMKV.initialize(app);
        AppContext.INSTANCE.init(app, false);
        return app;
    }

    /** the app parameters (server addresses) loaded from the backend, as the launch step loads them */
    public static Reply params() throws InterruptedException {
        Reply params = new Reply();
        new LaunchModel().loadConfig(params);
        return params.await();
    }

    public static Map<String, String> map(String... kv) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put(kv[i], kv[i + 1]);
        return map;
    }

    /** opens a page with the intent its caller builds, through its start to resumed */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> page = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        PAGES.add(page);
        return page.setup().get();
    }

    /** closes the pages opened since the last call */
    public static void closePages() {
        for (ActivityController<?> page : PAGES) page.pause().stop().destroy();
        PAGES.clear();
    }

    /** the next activity started, waiting up to millis while the main looper runs */
    public static Intent next(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        return next;
    }

    /** runs the main looper until the condition holds or 15 s pass */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static class Reply implements ResponseCallback<JsonObject> {
        public final CountDownLatch done = new CountDownLatch(1);
        public JsonObject result;
        public String error;
        public int code;
        public boolean ok;

        @Override
        public void onResponse(JsonObject response) {
            ok = true;
            result = response;
            done.countDown();
        }

        @Override
        public void onFailure(int code, String message, JsonObject body) {
            this.code = code;
            error = message == null ? "" : message;
            done.countDown();
        }

        public Reply await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(20, TimeUnit.MILLISECONDS);
            }
            return this;
        }
    }
}
