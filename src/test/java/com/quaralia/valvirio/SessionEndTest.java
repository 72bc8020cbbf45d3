package com.quaralia.valvirio;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.event.MessageEvent;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * start 8: the session's end as AppApplication hears it on the event bus — a forced logout (8199)
 * asks once, then signs out and opens the login page; no network (8449) says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    @Test
    public void aForcedLogoutSignsOutAndOpensLoginAndNoNetworkIsToldSo() throws Exception {
        // an app that is not the platform's own, whose forced logout opens its password login: the server says so
        server.Store.APP_SWITCHES.put("wpl_key_app_type", "0");
        assertNotNull("signed in on the login page", AppHost.signIn("13800000000", "Demo@123"));
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppApplication);
        ICommonInfoProvider info = ServiceLocator.getService(ICommonInfoProvider.class);
        assertTrue(info.isLogin());
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        idle();

        EventBus.getDefault().post(new MessageEvent(8199));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.login_expired), shadowOf(dialog).getMessage().toString());
        assertFalse("signed out at once", info.isLogin());
        // a second one while the first is shown asks nothing more
        EventBus.getDefault().post(new MessageEvent(8199));
        idle();
        assertTrue(dialog == ShadowDialog.getLatestDialog());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = null;
        for (int i = 0; i < 100 && login == null; i++) {
            idle();
            login = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("the login page opens", login);
        assertEquals("com.quaralia.app.view.LoginPasswordActivity", login.getComponent().getClassName());
        for (int i = 0; i < 100 && info.getToken().has("access_token"); i++) idle();
        assertFalse("the token is gone", info.getToken().has("access_token"));
        assertTrue(screen.isFinishing());

        // no network
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        EventBus.getDefault().post(new MessageEvent(8449));
        idle();
        assertEquals(app.getString(R.string.init_non_net), ShadowToast.getTextOfLatestToast());
    }
}
