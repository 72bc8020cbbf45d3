package com.quaralia.app.plugin.fast;

import android.app.Activity;
import android.app.Application;

import com.quaralia.pagerouter.annotation.bean.AbsMate;
import com.quaralia.pagerouter.annotation.bean.RouteMeta;
import com.quaralia.pagerouter.annotation.bean.RouteType;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.pagerouter.core.template.IRouteGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import plugin.manager.PluginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** app 10: the valvirio plugin's openNewPage operation, registered through its wrapper, opens a routed page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WplPagePluginOperationTest {
    public static class Target extends Activity {}

    public static class Group implements IRouteGroup {
        @Override public void loadInto(Map<String, AbsMate> atlas) {
            atlas.put("/activity/plugintarget", RouteMeta.build(RouteType.ACTIVITY, Target.class, "/activity/plugintarget", "activity"));
        }
    }

    private PluginManager manager;

    @Before
    public void setUp() {
        PageRouter.init(RuntimeEnvironment.getApplication(),
                routes -> routes.put("plugintest", Collections.singletonList(Group.class)));
        manager = PluginManager.Companion.getInstance();
        manager.wrapAndRegister("valvirio", new WplPagePluginOperation());
    }

    @Test
    public void openPageStartsTheRoutedActivity() throws Exception {
        assertTrue(manager.hasPlugin("valvirio"));
        Map<String, String> params = new HashMap<>();
        params.put("path", "/activity/plugintarget");
        manager.invokeSync(RuntimeEnvironment.getApplication(), "valvirio", "provider", "openNewPage", "openPage", params, null);
        assertEquals(Target.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPathOrUnknownMethodIsAnError() {
        expectError("openPage", "path is missing");
        expectError("closePage", "illegal arguments"); // the app plugin's own handler refuses what it does not know
    }

    private void expectError(String method, String message) {
        try {
            manager.invokeSync(RuntimeEnvironment.getApplication(), "valvirio", "provider", "openNewPage", method, new HashMap<>(), null);
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}
