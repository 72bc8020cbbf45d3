/*
 * Checks two behaviours that follow app parameters served by the backend: the privacy agreement
 * version and the language setting. AppHost signs in, opens activities, relaunches and polls with
 * until. The @After puts the published agreement back to "2", so a version set by one test does
 * not carry over. privacy waits for a PrivacyDialog fragment in main and returns it.
 */
package com.quaralia.valvirio.features;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.valvirio.features.main.WplMainActivity;
import com.quaralia.valvirio.features.setting.view.WplLanguageSettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import app.common.ConfigStore;
import app.web.privacy.PrivacyDialog;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main shell does behind the platform's switches, as getappparams serves them: a new
 * agreement version asks the signed-in user again on the next start (wpl_privacy_mode); a language
 * chosen in the settings becomes the app's own (use_multilingual).
 */
@RunWith(RobolectricTestRunner.class)
public class MainSwitchesTest {

    @After
    public void closePages() {
        AppHost.closePages();
        // Resets the backend to agreement "2", the version the tests take as already agreed.
        Store.publishAgreement("2");
    }

    private static PrivacyDialog privacy(WplMainActivity main) throws InterruptedException {
        AppHost.until(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PrivacyDialog));
        // If until gave up, orElse yields null, so the caller's assertNotNull reports it.
        return (PrivacyDialog) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PrivacyDialog).findFirst().orElse(null);
    }

    @Test
    public void aNewAgreementVersionIsAgreedToAgainOnTheNextStart() throws Exception {
        WplMainActivity first = AppHost.open(WplMainActivity.class, AppHost.signIn("13800000000", "Demo@123"));
        // Waits until the sign-in has stored an agreed version; before that, the absence of the
        // dialog would prove nothing.
        AppHost.until(() -> !ConfigStore.INSTANCE.getString("wpl_privacy_version").isEmpty());
        assertTrue("right after sign-in nothing is asked", first.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof PrivacyDialog));

        Store.publishAgreement("3");
        // Clears the queue of started intents, so the relaunch's first start is the one checked.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Intent again = AppHost.launch();
        assertEquals(WplMainActivity.class.getName(), again.getComponent().getClassName());
        // A signed-in relaunch goes straight to main, and main then asks about version "3".
        WplMainActivity main = AppHost.open(WplMainActivity.class, again);
        PrivacyDialog asked = privacy(main);
        assertNotNull("the new agreement is asked for", asked);
        asked.getDialog().findViewById(R.id.btn_privacy_agree).performClick();
        // Idling runs the agreement handling that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // contains is used because the stored value is only checked for holding the new version.
        assertTrue(ConfigStore.INSTANCE.getString("wpl_privacy_version").contains("3"));
    }

    @Test
    public void aChosenLanguageBecomesTheAppsConfiguration() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800000000", "Demo@123");
        PageRouter.getsInstance().build("/activity/languages").navigation(app);
        // next waits up to 5000 for the routed start.
        WplLanguageSettingActivity page = AppHost.open(WplLanguageSettingActivity.class, AppHost.next(5000));
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.rv_language);
        list.getChildAt(0).performClick();   // 简体中文:zh-CN
        // The right navigation button confirms the choice, and main is restarted.
        page.nbRight.performClick();
        Intent main = AppHost.next(15000);
        assertNotNull("main restarts", main);
        assertEquals(WplMainActivity.class.getName(), main.getComponent().getClassName());
        // The application's resources, not just the page, now carry the chosen locale.
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));
    }
}
