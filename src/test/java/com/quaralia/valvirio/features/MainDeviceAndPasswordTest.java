/*
 * Opens main while signed in and checks what it shows for the device state the backend holds for
 * this device id, and where tapping the dialog's button leads. setUp signs in with
 * Shell.startSignedIn, which fails unless the sign-in opens main. tearDown closes pages and sets
 * the device's state back to 0, so a state set by one test never reaches the next test's main.
 * openMain routes to main with a fromlogin extra and builds the activity itself. dialogTitled
 * polls for a showing AlertDialog with a given title.
 */
package com.quaralia.valvirio.features;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.main.WplMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.common.device.DeviceInfo;
import service.locator.ServiceLocator;

import static com.quaralia.valvirio.features.Shell.await;
import static com.quaralia.valvirio.features.Shell.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main's hot-start check answers with the state the platform gave this device (locked,
 * user banned, wipe) and main shows its dialog; straight after login the password prompt leads to
 * the change-password page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDeviceAndPasswordTest {

    private Application app;
    private ICommonInfoProvider info;

    @Before
    public void start() throws Exception {
        // Every test here begins signed in, with main's start intent already consumed by the
        // sign-in.
        app = Shell.startSignedIn();
        info = ServiceLocator.getService(ICommonInfoProvider.class);
    }

    @After
    public void clearDevice() {
        AppHost.closePages();
        // Runs even after a failure, so the backend's device state is cleared for later tests.
        server.DeviceStates.setDeviceState(DeviceInfo.INSTANCE.getDeviceId(), 0);
    }

    private WplMainActivity openMain(int fromLogin) {
        // fromlogin is 0 for the device-state tests and 1 for the password prompt test, which is
        // what decides whether main prompts for the password.
        PageRouter.getsInstance().build("/activity/mainActivity").withInt("fromlogin", fromLogin).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WplMainActivity.class.getName(), intent.getComponent().getClassName());
        WplMainActivity main = Robolectric.buildActivity(WplMainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * The title resource is resolved once. String.valueOf turns a missing title into "null", which
     * never matches. The dialog must also still be showing, so one that was already dismissed is
     * skipped. The result is null after await's 100 rounds.
     */
    private AlertDialog dialogTitled(int title) {
        String text = app.getString(title);
        return await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && text.contentEquals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
    }

    @Test
    public void aLockedDeviceIsToldSoAndRestartsSignedOut() {
        // The test expects main to show the lock-titled dialog for the value it sets here.
        server.DeviceStates.setDeviceState(DeviceInfo.INSTANCE.getDeviceId(), 1000);
        openMain(0);
        AlertDialog dialog = dialogTitled(R.string.main_equipment_lock);
        assertNotNull("the lock is shown", dialog);
        // The lock dialog must not be cancelable, so its button is the only way out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the sign-out and the restart that follow the tap run before they are
        // checked.
        idle();
        assertFalse(info.isLogin());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull("the app restarts at its launcher", restart);
        // The restart goes to the init activity by class name, not to the login page directly.
        assertEquals("com.quaralia.valvirio.features.init.WplInitActivity", restart.getComponent().getClassName());
    }

    @Test
    public void aDeviceToBeWipedLosesItsFilesAndIsToldSo() throws Exception {
        File kept = new File(app.getFilesDir(), "kept.txt");
        // createNewFile returns false if the file already exists, so the assertion also guards
        // against a leftover from an earlier run.
        assertTrue(kept.createNewFile());
        server.DeviceStates.setDeviceState(DeviceInfo.INSTANCE.getDeviceId(), 1010);
        openMain(0);
        assertNotNull("the wipe is shown", dialogTitled(R.string.main_equipment_data_del));
        // The file in the files directory is gone once the wipe dialog is shown.
        assertFalse(kept.exists());
    }

    @Test
    public void afterLoginTheForcedPasswordPromptLeadsToChangingIt() {
        // the server's user info marks the password as an initial one that must be changed (pwdmodifymode 1)
        assertEquals("1", info.getUserInfo().optString("pwdmodifymode"));
        // fromlogin=1 marks main as opened straight after login, which is what allows the prompt.
        openMain(1);
        AlertDialog prompt = await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertNotNull("the password prompt is shown", prompt);
        assertEquals(app.getString(R.string.user_modify_init_pwd), shadowOf(prompt).getMessage().toString());
        // The prompt cannot be dismissed by cancelling; only its button moves on.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.quaralia.app.view.ChangePwdActivity", next.getComponent().getClassName());
        // The default of false makes a missing force flag fail the check.
        assertTrue(next.getBooleanExtra("is_force_modify_pwd", false));
    }
}
