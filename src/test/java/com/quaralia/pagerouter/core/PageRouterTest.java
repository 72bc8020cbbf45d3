/*
 * Resolves route paths through the tables loaded at app start and checks what each kind of target
 * yields. An activity path starts an activity with its query string as extras, a fragment path
 * returns a fragment carrying the extras, and a func path runs the func. An unknown path reports
 * only onLost, and malformed paths are rejected when build is called.
 */
package com.quaralia.pagerouter.core;

import android.app.Application;
import android.content.Intent;

import com.quaralia.app.project.view.BztGuideActivity;
import com.quaralia.pagerouter.core.callback.NavigationCallback;
import com.quaralia.ui.component.scan.custom.CustomCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.contact.fragment.NoDataFragment;
import app.route.ScanFunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A path resolves through the route tables that the app's start loads to its activity, fragment or func. */
@RunWith(RobolectricTestRunner.class)
public class PageRouterTest {

    @Test
    public void activityPathStartsTheNewVersionWithItsQueryAsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        // the work area's "/activity/guideActivity/new" stands in for the app's guide
        PageRouter.getsInstance().build("/activity/guideActivity?id=7").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BztGuideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aRequestCodeFromTheApplicationStartsThePageWithoutAResult() {
        Application app = RuntimeEnvironment.getApplication();
        // An Application cannot start an activity for a result, so request code 7 still ends in a
        // plain start of the guide activity.
        PageRouter.getsInstance().build("/activity/guideActivity").navigation(app, 7);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BztGuideActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fragmentPathGivesAFragmentWithTheExtrasAndFuncPathRunsTheFunc() {
        // withString puts "k" into the fragment's arguments; this path resolves to NoDataFragment.
        Object page = PageRouter.getsInstance().build("/fragment/mainstatus").withString("k", "v").navigation();
        assertEquals("v", ((NoDataFragment) page).getArguments().getString("k"));

        // Navigating a func path returns the func object, and running it starts the scan capture
        // activity.
        Object func = PageRouter.getsInstance().build("/func/scan").navigation();
        assertTrue(func instanceof ScanFunc);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void unknownPathIsReportedLostAndMalformedPathsAreRefused() {
        final List<String> calls = new ArrayList<>();
        // With a null context, request code -1 and a callback, an unknown path returns null and
        // calls only onLost, not onFound or onArrival.
        Object result = PageRouter.getsInstance().build("/activity/none").navigation(null, -1, new NavigationCallback() {
            @Override public void onFound(Postcard p) { calls.add("found"); }
            @Override public void onLost(Postcard p) { calls.add("lost"); }
            @Override public void onArrival(Postcard p) { calls.add("arrival"); }
        });
        assertNull(result);
        assertEquals(Collections.singletonList("lost"), calls);

        // An empty path, a path without a leading slash, and a path with a single segment all make
        // build throw a RuntimeException.
        for (String bad : new String[]{"", "activity/page", "/nogroup"}) {
            try {
                PageRouter.getsInstance().build(bad);
                fail("accepted " + bad);
            } catch (RuntimeException expected) {
            }
        }
    }
}
