package com.quaralia.pagerouter.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.FuncMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.callback.NavigationCallback;
import com.quaralia.pagerouter.core.template.IFunc;
import com.quaralia.pagerouter.core.template.IRouteGroup;
import com.quaralia.pagerouter.core.template.IRouteRoot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** start 4/12: a path resolves through the route tables to its activity, fragment or func. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageRouterTest {
    public static class OldPage extends Activity {}
    public static class NewPage extends Activity {}
    public static class Page extends Fragment {}
    public static class Func implements IFunc {
        static Bundle invoked;
        @Override public void invoke(Object obj, AbsMate mate, Bundle extras) { invoked = extras; }
    }

    public static class Group implements IRouteGroup {
        @Override public void loadInto(Map<String, AbsMate> atlas) {
            atlas.put("/activity/page", RouteMeta.build(RouteType.ACTIVITY, OldPage.class, "/activity/page", "activity"));
            atlas.put("/activity/page/new", RouteMeta.build(RouteType.ACTIVITY, NewPage.class, "/activity/page/new", "activity"));
            atlas.put("/fragment/page", RouteMeta.build(RouteType.FRAGMENT, Page.class, "/fragment/page", "fragment"));
            atlas.put("/func/do", FuncMate.build(RouteType.FUNC, Func.class, "/func/do", "func"));
        }
    }

    public static class Root implements IRouteRoot {
        @Override public void loadInto(Map<String, List<Class<? extends IRouteGroup>>> routes) {
            List<Class<? extends IRouteGroup>> groups = new ArrayList<>();
            groups.add(Group.class);
            routes.put("test", groups);
        }
    }

    @Before
    public void initRouter() {
        Warehouse.GROUPS_INDEX.clear();
        PageRouter.init(RuntimeEnvironment.getApplication(), new Root());
    }

    @Test
    public void activityPathStartsTheNewVersionWithItsQueryAsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        PageRouter.getsInstance().build("/activity/page?id=7").navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewPage.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void fragmentPathGivesAFragmentWithTheExtrasAndFuncPathRunsTheFunc() {
        Object page = PageRouter.getsInstance().build("/fragment/page").withString("k", "v").navigation();
        assertEquals("v", ((Page) page).getArguments().getString("k"));

        Object func = PageRouter.getsInstance().build("/func/do").withInt("n", 3).navigation();
        assertTrue(func instanceof Func);
        assertEquals(3, Func.invoked.getInt("n"));
    }

    @Test
    public void unknownPathIsReportedLostAndMalformedPathsAreRefused() {
        final List<String> calls = new ArrayList<>();
        Object result = PageRouter.getsInstance().build("/activity/none").navigation(null, -1, new NavigationCallback() {
            @Override public void onFound(Postcard p) { calls.add("found"); }
            @Override public void onLost(Postcard p) { calls.add("lost"); }
            @Override public void onArrival(Postcard p) { calls.add("arrival"); }
        });
        assertNull(result);
        assertEquals(Collections.singletonList("lost"), calls);

        for (String bad : new String[]{"", "activity/page", "/nogroup"}) {
            try {
                PageRouter.getsInstance().build(bad);
                fail("accepted " + bad);
            } catch (RuntimeException expected) {
            }
        }
    }
}
