package com.quaralia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import com.quaralia.app.project.view.BztLoginActivity;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowDialog;
import java.lang.reflect.Field;
import java.time.Duration;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.core.callback.ResponseCallback;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it: the backend stand-in, the device's ANDROID_ID and the VM
 * name a device has (set by {@link ProcessStart} before the application starts); then the launch
 * as a user goes through it (launcher, privacy consent, the page the launch opens) and a sign-in on
 * that page. Everything else (routes, plugins, app parameters, settings) the program does itself.
 * The pages a test opens are closed after it.
 */
public final class AppHost {
    private static final List<ActivityController<?>> PAGES = new ArrayList<>();

    private AppHost() {
    }

    /**
     * the backend stand-in and the device's id (Robolectric's device has none); and, as in a fresh
     * process, no sign-in answer kept from an earlier test (the token presenters replay one for 2 s)
     */
    public static Application device() {
        com.quaralia.workarea.bzt.plugin.sso.BztRx2SsoModel.destroySsoModel();
        app.auth2.TokenPresenter.destroySsoModel();
        try {
            server.BackendServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        return app;
    }

    /**
     * The launcher activity started as Android starts it, the privacy consent agreed to where it
     * asks, and the launch run on (its countdown included) to the page that it opens.
     */
    public static Intent launch() throws InterruptedException {
        Application app = device();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> splash;
        try {
            splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        PAGES.add(splash);
        splash.setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the privacy dialog, even where a late answer to an earlier page showed a dialog after it
        for (android.app.Dialog consent : ShadowDialog.getShownDialogs()) {
            View agree = consent.isShowing() ? consent.findViewById(com.quaralia.app.R.id.btn_privacy_agree) : null;
            if (agree != null) agree.performClick();
        }
        // the countdown runs on the main looper's clock
        return nextStarted(60000, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)));
    }

    /**
     * Launches and signs in on the login page that the launch opens, as a user types it (the
     * mobile number and password, the secrecy terms ticked); the page that the sign-in opens.
     */
    public static Intent signIn(String mobile, String password) throws InterruptedException {
        Intent login = launch();
        if (login == null || !BztLoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            throw new AssertionError("the launch opens the login page: " + login);
        }
        BztLoginActivity page = open(BztLoginActivity.class, login);
        page.binding.accountInput.setText(mobile);
        page.binding.passwordInput.setText(password);
        page.binding.secretCheckBox.performClick();
        page.binding.loginButton.performClick();
        return next(15000);
    }

    /**
     * What a fresh process has at each test's start (Robolectric keeps one class loader for the
     * tests of a class): RxJava's plugins unlocked, no OkDownload instance, empty key-value stores;
     * and the VM name that a device has while Retrofit picks its platform (callbacks on the main
     * thread), before the application is created.
     */
    public static final class ProcessStart implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try {
                set(loader, "io.reactivex.plugins.RxJavaPlugins", "lockdown", false);
                loader.loadClass("io.reactivex.plugins.RxJavaPlugins").getMethod("reset").invoke(null);
                set(loader, "com.liulishuo.okdownload.OkDownload", "singleton", null);
                Field instances = loader.loadClass("com.tencent.mmkv.MMKV").getDeclaredField("instances");
                instances.setAccessible(true);
                for (Object kv : ((Map<?, ?>) instances.get(null)).values()) kv.getClass().getMethod("clear").invoke(kv);
                String vm = System.getProperty("java.vm.name");
                System.setProperty("java.vm.name", "Dalvik");
                try {
                    Class.forName("retrofit2.Platform", true, loader);
                } finally {
                    System.setProperty("java.vm.name", vm);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void set(ClassLoader loader, String type, String name, Object value) throws ReflectiveOperationException {
            Field field = loader.loadClass(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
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
        return nextStarted(millis, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    private static Intent nextStarted(long millis, Runnable runLooper) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            runLooper.run();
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
