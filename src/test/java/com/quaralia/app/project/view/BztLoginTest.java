package com.quaralia.app.project.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.valvirio.features.init.WplInitActivity;
import app.core.callback.ResponseCallback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * bzt 1, 11, 12: the app's own start (AppApplication and the splash; after the consent BztInitServiceImpl, the
 * IWplInitServiceProvider, registers the workarea routes and the SSO actions) opens /activity/bztNewLogin; a wrong
 * account is refused on the page,
 * then the password login gets the token through the SSO plugin and opens the main page.
 */
@RunWith(RobolectricTestRunner.class)
public class BztLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        server.BackendServer.start();
    }

    @Test
    public void passwordLoginOpensTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WplInitActivity splash = Robolectric.buildActivity(WplInitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog consent = ShadowDialog.getLatestDialog();
        find(consent.getWindow().getDecorView(), "同意").performClick();
        Intent open = await(app);
        assertNotNull("the start opens the next page", open);
        assertEquals(BztLoginActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("needCheckUpdate", false));
        // the platform's parameters (getappparams), fetched as the work area's guide fetches them: the start
        // opens the login without them when nobody is signed in
        java.util.concurrent.atomic.AtomicBoolean fetched = new java.util.concurrent.atomic.AtomicBoolean();
        StringBuilder refused = new StringBuilder();
        new lib.frame.app.model.LaunchModel().loadConfig(new ResponseCallback<com.google.gson.JsonObject>() {
            @Override public void onResponse(com.google.gson.JsonObject data) { fetched.set(true); }
            @Override public void onFailure(int code, String message, com.google.gson.JsonObject data) { refused.append(code).append(message); }
        });
        for (int i = 0; i < 100 && !fetched.get(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the parameters: " + refused, fetched.get());
        BztLoginActivity page = Robolectric.buildActivity(BztLoginActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        page.binding.accountInput.setText("demo");
        page.binding.passwordInput.setText("Demo@123");
        page.binding.secretCheckBox.performClick();
        page.binding.loginButton.performClick();
        assertEquals(page.getString(com.quaralia.mobileframenew.mshield.myt.upperversion.R.string.user_mobile_format_error),
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        page.binding.accountInput.setText("13800000000");
        page.binding.passwordInput.setText("Demo@123");
        page.binding.loginButton.performClick();
        Intent next = await(app);
        assertNotNull("login opens the next page (toast: " + ShadowToast.getTextOfLatestToast() + ")", next);
        assertEquals(1, next.getIntExtra("fromlogin", -1));
    }

    private static Intent await(Application app) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
