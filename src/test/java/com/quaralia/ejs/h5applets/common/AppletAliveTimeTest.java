/*
 * Epth5AppletAliveTimeManager must drop an idle mini-app's record and finish its page once the app
 * goes to the background past the keep time. The test records a page as active, moves the main
 * looper clock forward 30 and then 31 more minutes, and stops the page to trigger the check.
 */
package com.quaralia.ejs.h5applets.common;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.app.AppHost;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.epth5.bean.Epth5UriBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mini-app page: Epth5AppletAliveTimeManager closes a mini-app idle past its keep time (1 h without plugin.json). */
@RunWith(RobolectricTestRunner.class)
public class AppletAliveTimeTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void anAppletIdlePastItsKeepTimeIsClosedWhenTheAppGoesToTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the launch loads the page plugin, which follows the applets' pages; its splash is then closed
        AppHost.launch();
        AppHost.closePages();

        Intent intent = new Intent(app, Activity.class).putExtra("bean", new EJSBean("h5://idleapp/index.html"));
        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class, intent).setup();

        Epth5UriBean uri = Epth5UriBean.parse("h5://idleapp/index.html");
        Epth5AppletAliveTimeManager.recordAlive(uri);
        // buildKey gives the key under which recordAlive stored the last-active time.
        String key = Epth5AppletAliveTimeManager.buildKey(uri);

        // idleFor moves the looper clock forward; 30 minutes stays under the one-hour keep time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse("half an hour is within the keep time", Epth5AppletAliveTimeManager.isExpired(key, Epth5AppletAliveTimeManager.getLastActiveTimes().get(key)));

        // 31 more minutes makes 61 in total; pausing and stopping the page then sends the app to
        // the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        page.pause().stop();
        // Once expired, the key is removed and the page is finished.
        assertFalse(Epth5AppletAliveTimeManager.getLastActiveTimes().containsKey(key));
        assertTrue(page.get().isFinishing());
    }
}
