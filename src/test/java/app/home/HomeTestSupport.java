package app.home;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.app.AppHost;
import com.quaralia.valvirio.features.main.WplMainActivity;

import java.util.function.BooleanSupplier;

import service.locator.ServiceLocator;

import static org.robolectric.Shadows.shadowOf;

/** For the home pages' tests: the device's part, and demo signed in through the program's own start. */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** The device's part (the backend, a device id); returns the user's info provider. */
    public static ICommonInfoProvider start() {
        AppHost.device();
        return ServiceLocator.getService(ICommonInfoProvider.class);
    }

    /**
     * Signs demo in from the launcher through the login page to the main page; returns the token that the app keeps.
     */
    public static JsonObject signIn(ICommonInfoProvider info) throws Exception {
        Intent main = AppHost.signIn("13800000000", "Demo@123");
        if (main == null || !WplMainActivity.class.getName().equals(main.getComponent().getClassName())) {
            throw new AssertionError("the sign-in opens the main page: " + main);
        }
        return JsonParser.parseString(info.getToken().toString()).getAsJsonObject();
    }

    /** Runs the main looper until done holds (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + Long.getLong("await.ms", 20000);
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
