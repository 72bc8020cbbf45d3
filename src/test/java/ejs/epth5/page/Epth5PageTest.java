/*
 * Opens mini-app screens under Robolectric against the test backend, which is started once for the
 * class. Each test starts from a launched app with no open page and closes its pages afterwards.
 * The tests poll the main looper with real sleeps, because the applet detail and package arrive
 * through background work.
 */
package ejs.epth5.page;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.AppHost;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.h5applets.common.Epth5AppletAliveTimeManager;
import com.quaralia.ejs.view.EJSWebLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.platform.ejs.epth5.store.DetailStore;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Mini-app page: an EJS screen opened on h5://appid/ hosts an Epth5Page, which asks the
 * server for the applet's detail, installs its package, checks its EJS version and loads the
 * package's file:/// entry page with its navigation style; Epth5AppletAliveTimeManager closes an
 * applet idle past its keepInterval.
 */
@RunWith(RobolectricTestRunner.class)
public class Epth5PageTest {

    private Application app;

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.launch();
        AppHost.closePages(); // the launcher's page is gone once it has opened the next one
        app = org.robolectric.RuntimeEnvironment.getApplication();
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private EJSWebLoader open(String url) {
        // The EJS screen reads its target from the bean extra; setup runs it through create, start
        // and resume.
        Intent intent = new Intent(app, EJSWebLoader.class).putExtra("bean", new EJSBean(url));
        return Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get();
    }

    private static TextView find(View view, String prefix) {
        // Only a visible TextView counts, so a hidden view that already holds the text is not
        // matched.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void appletLoadsItsEntryPageAndClosesWhenIdlePastItsKeepInterval() throws Exception {
        // Kept as a controller, not just the activity, so the test can pause and stop the screen
        // later.
        org.robolectric.android.controller.ActivityController<EJSWebLoader> screen = Robolectric.buildActivity(EJSWebLoader.class,
                new Intent(app, EJSWebLoader.class).putExtra("bean", new EJSBean("h5://demoapplet/"))).setup();
        EJSWebLoader activity = screen.get();
        String url = null;
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (url == null || !url.startsWith("file:///"))) {
            shadowOf(Looper.getMainLooper()).idle();
            url = shadowOf(activity.ejsFragment.getWebView()).getLastLoadedUrl();
            Thread.sleep(20);
        }
        assertTrue(url, url.endsWith("epth5/demoapplet/index.html"));
        Epth5Page page = (Epth5Page) activity.ejsFragment.getEjsPage();
        // The version comes from the detail the server sent, which DetailStore must also hold.
        assertEquals("1.0.0", page.epth5Bean.epth5Detail.getVersion());
        assertNotNull(DetailStore.get("demoapplet", false).getDetail());
        // The navigation bar must be shown and carry some title text.
        assertTrue(page.mMiniPageView.navigationBar.isShown());
        assertFalse(page.mMiniPageView.navigationBar.getText().toString().isEmpty());

        // the page's resume recorded the applet as alive; idle past its keepInterval (0 s), the app goes to the background
        assertTrue(Epth5AppletAliveTimeManager.getLastActiveTimes().containsKey(Epth5AppletAliveTimeManager.buildKey(page.epth5Bean.epth5UriBean)));
        // Two seconds of looper time pass the 0 s keepInterval, yet the screen stays open while
        // resumed; only after pause and stop does the manager finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.isFinishing());
        screen.pause().stop();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAppletTheServerDoesNotKnowShowsTheLoadError() throws Exception {
        EJSWebLoader activity = open("h5://nosuchapplet/");
        TextView error = null;
        long end = System.currentTimeMillis() + 20000;
        // The unknown applet id makes the server lookup fail; the loop waits up to 20 s for a
        // visible text starting with the load-failure message.
        while (System.currentTimeMillis() < end && error == null) {
            shadowOf(Looper.getMainLooper()).idle();
            error = find(activity.getWindow().getDecorView(), "小程序加载失败");
            Thread.sleep(20);
        }
        assertNotNull(error);
    }
}
