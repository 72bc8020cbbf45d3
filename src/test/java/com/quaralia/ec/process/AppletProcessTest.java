/*
 * Robolectric tests of how applets are placed into processes and tasks. findAliveProcess maps an
 * applet to a keep-alive activity class, AppletLauncher and the shortcut activity start that
 * class, and ECBroadCastReceiver merges a burst of connectivity broadcasts into one callback. Each
 * test starts from the application that init prepares through AppletLaunchTest.initApp. Started
 * activities are only recorded by activity shadows and read back from them.
 */
package com.quaralia.ec.process;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.ec.core.receiver.ECBroadCastReceiver;
import com.quaralia.ec.view.ECWebFragment;
import com.quaralia.ec.view.shortcut.ECShortcutTargetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.alive.ProcessAliveManager;
import app.applet.AppletLauncher;
import app.ec.web.registry.WebActivityRegistry;
import kotlin.Triple;
import kotlin.Unit;

import app.card.launcher.AppletLaunchTest;

import static app.card.launcher.AppletLaunchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Keep-alive tasks, the shortcut and the network-change receiver: an
 * ECAlive* task keeps its applet in the background on back; a shortcut opens the app, or the applet
 * when the main screen is alive; connectivity broadcasts reach the pages once, after they settle.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletProcessTest {

    /**
     * The application prepared before each test, used as the context for intents and system
     * services.
     */
    private Application app;

    @Before
    public void init() throws Exception {
        app = AppletLaunchTest.initApp();
    }

    @Test
    public void anAliveTaskGoesToTheBackgroundOnBackInsteadOfClosing() {
        // The second element is the activity class the applet runs in; the test expects ECAliveA,
        // and the third element false.
        Triple<String, Class<?>, Boolean> process = ProcessAliveManager.INSTANCE.findAliveProcess("demoapplet");
        assertEquals(ECAliveA.class, process.getSecond());
        assertFalse(process.getThird());

        // The intent carries the same pageUrl and appId extras that the launcher sets.
        Intent intent = new Intent(app, process.getSecond()).putExtra("pageUrl", "h5://demoapplet").putExtra("appId", "demoapplet");
        ECAliveA alive = Robolectric.buildActivity(ECAliveA.class, intent).setup().get();
        // The first page's fragment is tagged "1". Waiting for its view model's config ensures the
        // page has been set up before the registry is checked.
        ECWebFragment page = (ECWebFragment) alive.getSupportFragmentManager().findFragmentByTag("1");
        await(() -> page.getViewModel().getConfigLiveData().getValue());
        assertTrue(WebActivityRegistry.INSTANCE.isRegistered("demoapplet"));

        alive.onBackPressed();
        assertFalse("keepInMemory is not \"dead\": the task stays", alive.isFinishing());
    }

    /** The build ships ec_alive_enable "1": an applet opens in a free keep-alive task. */
    @Test
    public void inAliveModeAnAppletOpensInAFreeAliveTask() {
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppletLauncher(owner).setAppId("demoapplet").setPageUrl("h5://demoapplet").launch();
        // launch starts the activity for result, so it is read from the for-result queue of the
        // owner's shadow.
        Intent next = shadowOf(owner).getNextStartedActivityForResult().intent;
        assertEquals(ECAliveA.class.getName(), next.getComponent().getClassName());
        assertEquals("demoapplet", next.getStringExtra("appId"));
    }

    /** With the keep-alive tasks on (as shipped), a shortcut opens its local applet straight in a free one. */
    @Test
    public void aShortcutOpensItsAppletInAnAliveTask() {
        Intent shortcut = new Intent(app, ECShortcutTargetActivity.class).putExtra("appId", "certapplet");
        // The shortcut activity starts the applet's task and then finishes itself, as the
        // assertions below check.
        ECShortcutTargetActivity a = Robolectric.buildActivity(ECShortcutTargetActivity.class, shortcut).setup().get();
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ECAliveA.class.getName(), next.getComponent().getClassName());
        assertEquals("certapplet", next.getStringExtra("appId"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aBurstOfConnectivityChangesReachesEachPageOnce() {
        // The receiver is built and called directly through onReceive, so no registration with the
        // system is involved.
        ECBroadCastReceiver receiver = new ECBroadCastReceiver();
        List<HashMap<String, Integer>> seen = new ArrayList<>();
        receiver.addCallback("page", m -> { seen.add(m); return Unit.INSTANCE; });
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Two broadcasts arrive 200 ms apart, followed by another 600 ms of looper time. Only one
        // map ends up in seen, so the first broadcast did not produce a separate delivery.
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, seen.size());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The reported netWorkType equals the type of the active network that the shadow
        // ConnectivityManager reports.
        assertEquals(Integer.valueOf(cm.getActiveNetworkInfo().getType()), seen.get(0).get("netWorkType"));
    }
}
