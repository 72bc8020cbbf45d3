/*
 * Covers start-up and the pages around login. InitActivity sends a deep link or a missing sign-in
 * to the launcher, and the status pages' retry presenters move on once loading succeeds. An
 * offline start registers a network receiver, the crash page shows its dialogs, and a phone-state
 * broadcast for a known caller shows a toast. Pages are chained by reading the next started Intent
 * from AppHost.next. Outcomes are read from ConfigStore and from the dialogs, toasts and receivers
 * that the Robolectric shadows record. closePages runs after each test so that no page or receiver
 * survives into the next.
 */
package com.quaralia.app.view;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.quaralia.app.AppHost;
import com.quaralia.app.crash.CrashActivity;
import com.quaralia.core.receiver.FrmBroadcastReceiver;
import com.quaralia.valvirio.features.init.WplInitActivity;
import com.quaralia.valvirio.features.main.WplMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.common.ConfigStore;
import lib.frame.core.security.SignatureUtil;

import static com.quaralia.app.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 1, 6, 9: the launch dispatch (a link's url kept, the app relaunched with it; no sign-in
 * leads to login), the retry pages of the start and of the main page, the crash page's trace, and
 * the phone-state receiver naming a colleague who calls.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreensTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /**
     * The package manager supplies the launch entry, so the expected class is whatever the
     * manifest declares as launcher.
     */
    private static String launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
    }

    @Test
    public void linkOpenedWhileSignedInRelaunchesWithItsUrl() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        // the app's pages are gone (the process is in the background) when a link opens it
        AppHost.closePages();
        // The url parameter is percent-encoded and is expected decoded on the relaunch Intent. The
        // packagename parameter is expected under its ConfigStore key.
        open(InitActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("valvirio://open?url=https%3A%2F%2Fexample.org%2Fdoc&packagename=org.example.caller")));
        Intent next = AppHost.next(5000);
        assertEquals(launcher(), next.getComponent().getClassName());
        assertEquals("https://example.org/doc", next.getStringExtra("url"));
        assertEquals("org.example.caller", ConfigStore.INSTANCE.getString("bzt_other_client_open_back_package_name"));
    }

    @Test
    public void launchWithoutSignInOpensLogin() throws Exception {
        AppHost.launch();
        InitActivity page = open(InitActivity.class, new Intent().putExtra("url", "https://example.org/doc"));
        // Without a sign-in, the page hands off to the launcher and finishes itself.
        assertEquals(launcher(), AppHost.next(5000).getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void startRetryLoadsTheParametersThenOpensLogin() throws Exception {
        AppHost.device();
        InitStatusActivity page = open(InitStatusActivity.class, new Intent());
        // refresh and then requestConfig run the retry in that order. Success opens the account
        // login page and stores the server's parameters, for example an SMS expiry of 60.
        page.presenter.refresh();
        page.presenter.requestConfig();
        Intent next = AppHost.next(15000);
        assertEquals(LoginAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("60", ConfigStore.INSTANCE.getString("sms-expire-time"));
    }

    @Test
    public void mainRetryReloadsThenOpensTheMainPage() throws Exception {
        AppHost.launch();
        MainStatusActivity page = open(MainStatusActivity.class, new Intent());
        page.presenter.refreshData();
        Intent next = AppHost.next(15000);
        assertEquals(WplMainActivity.class.getName(), next.getComponent().getClassName());
        // fromlogin is 0 here, unlike the 1 the login pages set. The -1 default keeps a missing
        // extra apart from a real 0.
        assertEquals(0, next.getIntExtra("fromlogin", -1));
    }

    /** the start shown offline waits for the network while it is open, and no longer once it is closed */
    @Test
    public void offlineStartStopsWaitingForTheNetworkOnceClosed() throws Exception {
        Application app = AppHost.device();
        ConfigStore.INSTANCE.putString("PrivacyisAgree", "1"); // agreed at an earlier start
        // A null active network makes the device look offline to the start page.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(WplInitActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        AppHost.until(() -> waitsForNetwork(app));
        assertTrue(waitsForNetwork(app));
        // Closing the pages is expected to unregister the receiver, so the same query then finds
        // none.
        AppHost.closePages();
        assertFalse(waitsForNetwork(app));
    }

    /**
     * True while any receiver registered for the connectivity-change action is a
     * FrmBroadcastReceiver, which is how the start page's wait for the network is observed.
     */
    private static boolean waitsForNetwork(Application app) {
        return shadowOf(app).getReceiversForIntent(new Intent("android.net.conn.CONNECTIVITY_CHANGE")).stream()
                .anyMatch(r -> r instanceof FrmBroadcastReceiver);
    }

    @Test
    public void crashPageShowsTheTrace() {
        open(CrashActivity.class, new Intent().putExtra("extra_errors", "java.lang.IllegalStateException: boom"));
        // The crash page opens a dialog at once; its positive button leads to a second dialog
        // holding the trace.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the click's posted work, so the trace dialog exists before
        // it is looked up.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog trace = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) trace.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void incomingCallOfAColleagueShowsWhoCalls() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        // the user's incoming-call switch (its setting page has no content of its own)
        ConfigStore.INSTANCE.putString(SignatureUtil.comingCallKey("demo"), "1");
        Application app = RuntimeEnvironment.getApplication();
        // The call state is set to ringing before the broadcast, so the receiver sees an incoming
        // call carrying the caller's number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13900000000"));
        // The toast appears asynchronously, so the test polls until its text starts with the
        // expected name; String.valueOf covers the time before any toast.
        AppHost.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("李爱丽"));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), ShadowToast.getTextOfLatestToast().startsWith("李爱丽"));
    }
}
