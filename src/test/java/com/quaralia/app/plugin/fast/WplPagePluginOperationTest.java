/*
 * Checks the valvirio plugin's openNewPage operation through PluginManager.invokeSync, after
 * AppHost.launch has run the app's start, which registers the plugin. A path parameter is routed
 * to an activity that is read back as the next started activity. A missing path or an unknown
 * method must raise an exception whose message the test compares.
 */
package com.quaralia.app.plugin.fast;

import com.quaralia.app.AppHost;
import com.quaralia.app.view.ComingCallSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import plugin.manager.PluginManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** app 10: the valvirio plugin's openNewPage operation, registered through its wrapper, opens a routed page. */
@RunWith(RobolectricTestRunner.class)
public class WplPagePluginOperationTest {

    private PluginManager manager;

    @Before
    public void setUp() throws Exception {
        // The launch runs the app's start, which registers the plugin the tests look up through
        // the manager.
        AppHost.launch();
        manager = PluginManager.Companion.getInstance();
    }

    @Test
    public void openPageStartsTheRoutedActivity() throws Exception {
        assertTrue(manager.hasPlugin("valvirio"));
        Map<String, String> params = new HashMap<>();
        // The route path whose target the assertion below expects to be ComingCallSettingActivity.
        params.put("path", "/activity/commingcallsetting");
        manager.invokeSync(RuntimeEnvironment.getApplication(), "valvirio", "provider", "openNewPage", "openPage", params, null);
        // Waits up to 2 s, idling the main looper, for the routed activity to start.
        assertEquals(ComingCallSettingActivity.class.getName(), AppHost.next(2000).getComponent().getClassName());
    }

    @Test
    public void missingPathOrUnknownMethodIsAnError() {
        expectError("openPage", "path is missing");
        expectError("closePage", "illegal arguments"); // the app plugin's own handler refuses what it does not know
    }

    private void expectError(String method, String message) {
        try {
            // Params are empty, so openPage lacks its path and closePage is a method the handler
            // does not know.
            manager.invokeSync(RuntimeEnvironment.getApplication(), "valvirio", "provider", "openNewPage", method, new HashMap<>(), null);
            // Reached only when invokeSync returned without throwing.
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}
