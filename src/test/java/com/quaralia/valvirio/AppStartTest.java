package com.quaralia.valvirio;

import android.content.Intent;
import android.view.View;

import com.quaralia.app.AppHost;
import com.quaralia.app.project.view.BztLoginActivity;
import com.quaralia.valvirio.features.main.WplMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start as a new user meets it: AppApplication's whole onCreate, the launcher's
 * splash with its privacy consent, the launch loading the app parameters and opening the login
 * page; a wrong password keeps the user there with the server's message, the right one opens main;
 * the same by an SMS code, a wrong code refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private static void signIn(BztLoginActivity page, String mobile, String password) {
        page.binding.accountInput.setText(mobile);
        page.binding.passwordInput.setText(password);
        page.binding.loginButton.performClick();
    }

    @Test
    public void aNewUserSignsInFromTheLauncherToTheMainPage() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        Store.addUser("zhou", "Zhou@2026", "周新", "13600000000", "ou-002");

        Intent login = AppHost.launch();
        assertNotNull("the launch opens the next page", login);
        assertEquals(BztLoginActivity.class.getName(), login.getComponent().getClassName());
        BztLoginActivity page = AppHost.open(BztLoginActivity.class, login);

        page.binding.secretCheckBox.performClick();
        signIn(page, "13600000000", "Wrong@2026");
        AppHost.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户名或密码错误", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull("a wrong password stays on the page", AppHost.next(300));
        assertEquals(View.VISIBLE, page.binding.loginButton.getVisibility());

        // a sign-in within 2 s of the last one gets its answer again (TokenPresenter.resultTimeout)
        Thread.sleep(2100);
        signIn(page, "13600000000", "Zhou@2026");
        Intent main = AppHost.next(15000);
        assertNotNull("the main page opens", main);
        assertEquals(WplMainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void anSmsCodeSignsInOnTheLoginPageAndAWrongOneIsRefused() throws Exception {
        Store.addUser("qian", "Qian@2026", "钱新", "13600000001", "ou-002");
        BztLoginActivity page = AppHost.open(BztLoginActivity.class, AppHost.launch());
        page.binding.secretCheckBox.performClick();
        page.binding.loginModeSwitch.performClick();
        page.binding.accountInput.setText("13600000001");
        page.binding.sendCodeButton.performClick();
        AppHost.until(() -> page.isCodeSent);
        String code = Store.lastSmsCode("13600000001");
        assertNotNull("the code was sent", code);

        page.binding.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        page.binding.loginButton.performClick();
        AppHost.until(() -> !"验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull("a wrong code stays on the page", AppHost.next(300));

        // a sign-in within 2 s of the last one gets its answer again (TokenPresenter.resultTimeout)
        Thread.sleep(2100);
        page.binding.codeInput.setText(code);
        page.binding.loginButton.performClick();
        Intent main = AppHost.next(15000);
        assertNotNull("the main page opens", main);
        assertEquals(WplMainActivity.class.getName(), main.getComponent().getClassName());
    }
}
