package com.quaralia.valvirio;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quaralia.valvirio.features.init.WplInitActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: AppApplication's whole onCreate, then the launcher's first screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void backend() throws Exception {
        server.BackendServer.start();
    }

    @Test
    public void applicationBootsAndLauncherShowsItsFirstScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        WplInitActivity activity = Robolectric.buildActivity(WplInitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View content = activity.findViewById(android.R.id.content);
        assertTrue(content.isShown());
    }
}
