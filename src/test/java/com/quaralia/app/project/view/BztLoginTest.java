package com.quaralia.app.project.view;

import com.quaralia.workarea.bzt.BztHost;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.valvirio.service.provider.IWplInitServiceProvider;
import com.quaralia.workarea.bzt.service.BztInitServiceImpl;

import service.locator.ServiceLocator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * bzt 1, 11, 12: the start's init provider (ServiceLocator finds BztInitServiceImpl, which registers the workarea
 * routes, the JS APIs and the SSO actions) opens /activity/bztNewLogin for a user who is not signed in; a wrong
 * account is refused on the page,
 * then the password login gets the token through the SSO plugin and opens the main page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BztLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        server.BackendServer.start();
    }

    @Test
    public void passwordLoginOpensTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BztHost.device(app);

        // what the start does with the init provider: AppApplication's personalInit, then, after the consent,
        // the plugins and personalPluginInit, then the entrance for a user who is not signed in (0)
        com.quaralia.pagerouter.core.PageRouter.init(app, "ui", "ec", "ec_business", "valvirio");
        IWplInitServiceProvider start = ServiceLocator.findService(IWplInitServiceProvider.class);
        assertTrue(start instanceof BztInitServiceImpl);
        start.personalInit();
        PluginRouter.getInstance().init(app);
        start.personalPluginInit();
        FragmentActivity splash = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        start.entranceMain(splash, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BztLoginActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("needCheckUpdate", false));
        assertTrue(splash.isFinishing());

        BztHost.platformParameters();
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
}
