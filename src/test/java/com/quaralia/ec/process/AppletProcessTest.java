package com.quaralia.ec.process;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.quaralia.ec.core.receiver.ECBroadCastReceiver;
import com.quaralia.ec.view.ECWebActivity;
import com.quaralia.ec.view.ECWebFragment;
import com.quaralia.ec.view.shortcut.ECShortcutTargetActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.alive.ProcessAliveManager;
import app.common.AppContext;
import app.ec.web.registry.WebActivityRegistry;
import kotlin.Triple;
import kotlin.Unit;
import lib.core.frame.common.helper.ConfigManager;
import server.BackendServer;

import static app.card.launcher.AppletLaunchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keep-alive tasks (ec job 6), the shortcut (job 7) and the network-change receiver (job 10): an
 * ECAlive* task keeps its applet in the background on back; a shortcut opens the app, or the applet
 * when the main screen is alive; connectivity broadcasts reach the pages once, after they settle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppletProcessTest {

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        AppContext.INSTANCE.init(app, false);
        MMKV.initialize(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ec0test0device");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ec0test0device");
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
