package com.quaralia.ec.process;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.ec.R;
import com.quaralia.ec.core.receiver.ECBroadCastReceiver;
import com.quaralia.ec.view.ECWebActivity;
import com.quaralia.ec.view.ECWebFragment;
import com.quaralia.ec.view.shortcut.ECShortcutTargetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.alive.ProcessAliveManager;
import app.applet.AppletLauncher;
import app.ec.web.registry.WebActivityRegistry;
import kotlin.Triple;
import kotlin.Unit;
import lib.core.frame.common.helper.ConfigManager;

import app.card.launcher.AppletLaunchTest;

import static app.card.launcher.AppletLaunchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keep-alive tasks (ec jobs 6 and 1's alive mode), the shortcut (job 7) and the network-change receiver (job 10): an
 * ECAlive* task keeps its applet in the background on back; a shortcut opens the app, or the applet
 * when the main screen is alive; connectivity broadcasts reach the pages once, after they settle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppletProcessTest {

    private Application app;

    @Before
    public void init() throws Exception {
        app = AppletLaunchTest.initApp();
    }

    @Test
    public void anAliveTaskGoesToTheBackgroundOnBackInsteadOfClosing() {
        Triple<String, Class<?>, Boolean> process = ProcessAliveManager.INSTANCE.findAliveProcess("demoapplet");
        assertEquals(ECAliveA.class, process.getSecond());
        assertFalse(process.getThird());

        Intent intent = new Intent(app, process.getSecond()).putExtra("pageUrl", "h5://demoapplet").putExtra("appId", "demoapplet");
        ECAliveA alive = Robolectric.buildActivity(ECAliveA.class, intent).setup().get();
        ECWebFragment page = (ECWebFragment) alive.getSupportFragmentManager().findFragmentByTag("1");
        await(() -> page.getViewModel().getConfigLiveData().getValue());
        assertTrue(WebActivityRegistry.INSTANCE.isRegistered("demoapplet"));

        alive.onBackPressed();
        assertFalse("keepInMemory is not \"dead\": the task stays", alive.isFinishing());
    }

    /** The build ships ec_alive_enable "0"; this application reads it as "1". */
    public static class AliveEnabled extends Application {
        private Resources res;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (res == null) res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.ec_alive_enable ? "1" : super.getString(id);
                }
            };
            return res;
        }
    }

    @Test
    @Config(application = AliveEnabled.class)
    public void inAliveModeAnAppletOpensInAFreeAliveTask() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppletLauncher(owner).setAppId("demoapplet").setPageUrl("h5://demoapplet").launch();
        Intent next = shadowOf(owner).getNextStartedActivityForResult().intent;
        assertEquals(ECAliveA.class.getName(), next.getComponent().getClassName());
        assertEquals("demoapplet", next.getStringExtra("appId"));
    }

    @Test
    public void aShortcutOpensTheAppOrTheAppletWhenTheMainScreenIsAlive() {
        Intent shortcut = new Intent(app, ECShortcutTargetActivity.class).putExtra("appId", "certapplet");

        ConfigManager.getInstance().setMainActivityAlive(false);
        ECShortcutTargetActivity a = Robolectric.buildActivity(ECShortcutTargetActivity.class, shortcut).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("com.quaralia.valvirio.features.init.WplInitActivity", next.getComponent().getClassName());
        assertEquals("certapplet", next.getStringExtra("appId"));
        assertTrue(a.isFinishing());

        ConfigManager.getInstance().setMainActivityAlive(true);
        ECShortcutTargetActivity b = Robolectric.buildActivity(ECShortcutTargetActivity.class, shortcut).setup().get();
        next = shadowOf(b).getNextStartedActivity();
        assertEquals(ECWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("certapplet", next.getStringExtra("appId"));
    }

    @Test
    public void aBurstOfConnectivityChangesReachesEachPageOnce() {
        ECBroadCastReceiver receiver = new ECBroadCastReceiver();
        List<HashMap<String, Integer>> seen = new ArrayList<>();
        receiver.addCallback("page", m -> { seen.add(m); return Unit.INSTANCE; });
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, seen.size());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertEquals(Integer.valueOf(cm.getActiveNetworkInfo().getType()), seen.get(0).get("netWorkType"));
    }
}
