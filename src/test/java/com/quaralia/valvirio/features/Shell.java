package com.quaralia.valvirio.features;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.app.AppHost;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/** The program's own start for the shell's pages (for the shell's tests): the launch, and a sign-in on its login page. */
final class Shell {

    private Shell() {
    }

    /** the launch from the launcher to the page that it opens (the login page, signed out) */
    static Application start() throws Exception {
        if (AppHost.launch() == null) throw new AssertionError("the launch opens no page");
        return RuntimeEnvironment.getApplication();
    }

    /** signed in on the login page as demo (13800000000), the main page opened */
    static Application startSignedIn() throws Exception {
        Intent main = AppHost.signIn("13800000000", "Demo@123");
        if (main == null || !"com.quaralia.valvirio.features.main.WplMainActivity".equals(main.getComponent().getClassName())) {
            throw new AssertionError("the sign-in opens main: " + main);
        }
        return RuntimeEnvironment.getApplication();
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
