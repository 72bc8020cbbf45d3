/*
 * Exercises the system-settings page and the user centre in Robolectric. A row click is simulated
 * by passing a bare View that carries the row's id to page.onClick. Each result is read either as
 * the next started Intent or as the latest shown dialog, whose text texts flattens into one
 * string. Server fixtures, such as a published release, are set before the launch or click that
 * queries them. The user centre is hosted as a routed fragment in a plain AppCompatActivity. The
 * device test follows the settings into a web page and compares its HTML with the device code the
 * backend returns.
 */
package com.quaralia.app.v820;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.app.v820.main.usercenter.SystemSettingActivity;
import com.quaralia.app.view.SecuritySettingActivity;
import com.quaralia.pagerouter.core.PageRouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * app 7 and 11: the settings page leads on to the security settings and checks for an update (the
 * server's latest version is offered); the user centre (its route)
 * shows the signed-in user through the MainMinePresenter that ComponentFactory builds by name.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void settingsOpenTheSecuritySettings() throws Exception {
        AppHost.launch();
        SystemSettingActivity page = AppHost.open(SystemSettingActivity.class, new Intent());
        // A new View given only the row's id is handed to onClick, so the branch is picked by that
        // id without finding the row in the layout.
        View safe = new View(page);
        safe.setId(R.id.setting_item_safe);
        page.onClick(safe);
        assertEquals(SecuritySettingActivity.class.getName(), AppHost.next(5000).getComponent().getClassName());
    }

    @Test
    public void versionRowChecksForAnUpdate() throws Exception {
        // The release is published before the check runs; false marks it as not forced, and the
        // dialog is expected to show 8.3.1.
        server.Store.publishRelease("8.3.1", false, "修复已知问题。");
        AppHost.launch();
        SystemSettingActivity page = AppHost.open(SystemSettingActivity.class, new Intent());
        View version = new View(page);
        version.setId(R.id.setting_item_version);
        page.onClick(version);
        // The update dialog appears only after a server round trip, so the test polls until a
        // dialog exists and is showing before reading it.
        AppHost.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        StringBuilder shown = new StringBuilder();
        // All texts of the dialog's view tree are gathered, so the check does not depend on its
        // layout. On failure, the joined text also serves as the assertion message.
        texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.toString().contains("8.3.1"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void logoutBarAsksBeforeLeaving() throws Exception {
        AppHost.launch();
        SystemSettingActivity page = AppHost.open(SystemSettingActivity.class, new Intent());
        // Renders the settings page through a drawing helper of another test class, under the
        // native graphics mode the annotation selects.
        com.quaralia.app.widget.ChooseOrderTest.draw(page.getWindow().getDecorView(), "settings");
        page.findViewById(R.id.btn_logout).performClick();
        AppHost.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        StringBuilder shown = new StringBuilder();
        texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), shown);
        // Only the confirmation text is checked; the dialog is never answered, so the sign-out
        // does not run.
        assertTrue(shown.toString(), shown.toString().contains(page.getString(R.string.user_quit)));
    }

    /**
     * Walks the tree depth first and appends each TextView's text followed by a newline. Because
     * it recurses into every ViewGroup child in order, buttons and nested labels are collected as
     * well.
     */
    private static void texts(View v, StringBuilder into) {
        if (v instanceof TextView) into.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), into);
        }
    }

    @Test
    public void userCentreShowsTheSignedInUser() throws Exception {
        assertNotNull("signed in on the login page", AppHost.signIn("13800000000", "Demo@123"));

        AppCompatActivity host = AppHost.open(AppCompatActivity.class, new Intent());
        // The centre is built from its route path rather than its class, which exercises the
        // router lookup; the cast fails if the route yields no Fragment.
        Fragment centre = (Fragment) PageRouter.getsInstance().build("/fragment/usercenter").navigation();
        // commitNow attaches the fragment to the content root synchronously; its view may still
        // appear later, hence the poll below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        AppHost.until(() -> centre.getView() != null);
        TextView name = centre.getView().findViewById(R.id.tv_displayname);
        assertEquals("演示用户", name.getText().toString());
        TextView ou = centre.getView().findViewById(R.id.tv_ou);
        // startsWith, because the organisation line may carry more text after the department name.
        assertTrue(ou.getText().toString(), ou.getText().toString().startsWith("示例科技有限公司研发部"));
    }

    @Test
    public void manageDevicesShowsTheDeviceCodeOfTheServer() throws Exception {
        assertNotNull("signed in on the login page", AppHost.signIn("13800000000", "Demo@123"));
        SystemSettingActivity page = AppHost.open(SystemSettingActivity.class, new Intent());
        View devices = new View(page);
        devices.setId(R.id.setting_item_device);
        page.onClick(devices);
        // The page class is read from the Intent at run time; asSubclass throws unless it extends
        // ECWebActivity.
        Intent next = AppHost.next(15000);
        com.quaralia.ec.view.ECWebActivity web = AppHost.open(Class.forName(next.getComponent().getClassName())
                .asSubclass(com.quaralia.ec.view.ECWebActivity.class), next);
        org.robolectric.shadows.ShadowWebView shown = org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) com.quaralia.ec.view.AppletPageTest.top(web).wvContainer);
        // Waits for the device-list page to load in the web view; String.valueOf turns a null URL
        // before any load into text.
        AppHost.until(() -> String.valueOf(shown.getLastLoadedUrl()).contains("/devicelist/1.0.0/index.html"));
        // The loaded URL points to a local file, so its path is read from disk and decoded as
        // UTF-8.
        String html = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                android.net.Uri.parse(shown.getLastLoadedUrl()).getPath())), java.nio.charset.StandardCharsets.UTF_8);
        // Asks the backend directly for the demo account's device code, which is the value the
        // page is expected to show.
        String code = app.core.net.RetrofitFactory.getService(server.BackendServer.base(), com.quaralia.app.restapi.ISystemApi.class)
                .getDeviceCode("{\"loginid\":\"demo\"}").blockingFirst().getCustom().get("devicecode").getAsString();
        assertTrue(html, html.contains("设备验证码 " + code));
    }
}
