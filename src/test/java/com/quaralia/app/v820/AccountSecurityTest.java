/*
 * Drives the password-reset and phone-change screens under Robolectric against the in-process
 * backend store. Each test chains pages by reading the next started Intent from AppHost.next,
 * opening it with AppHost.open and typing the SMS codes the store recorded. The app-type switch in
 * Store.APP_SWITCHES is set before AppHost.launch, so the launch sees it. closePages runs after
 * every test so that no page carries into the next. Results are checked through the server itself,
 * either by a login with the new password or by the account info with its masked phone.
 */
package com.quaralia.app.v820;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.app.v820.main.bind_phone.BindPhoneActivity;
import com.quaralia.app.v820.main.bind_phone.CheckPwdActivity;
import com.quaralia.app.view.FrogetPwdInputActivity;
import com.quaralia.app.view.LoginSetNewPwdActivity;
import com.quaralia.app.view.LoginSmsTipActivity;
import com.quaralia.app.view.LoginSmsValidateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.base.main.model.LoginPasswordModel;
import lib.frame.app.model.LoginCheckModel;
import server.Store;

import static com.quaralia.app.AppHost.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 5 and 7: the forgotten password reset through the SMS pages (result 100, the server keeps
 * the new password); the settings' phone change, the password checked first (a wrong one is
 * refused), then the new number bound with its SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /**
     * The cast is unchecked, so the caller picks the view type at the call site, as in
     * this.<TextView>view(...). A wrong type parameter fails with ClassCastException only where
     * the value is used.
     */
    @SuppressWarnings("unchecked")
    private <V extends android.view.View> V view(Activity page, int id) {
        return (V) page.findViewById(id);
    }

    /**
     * Waits up to 15 s for the next started page and fails unless it is the expected class. If
     * AppHost.next gives null on timeout, the failure is a NullPointerException at getComponent,
     * not an assertion message.
     */
    private static Intent next(Class<?> expected) throws InterruptedException {
        Intent next = AppHost.next(15000);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void forgottenPasswordIsResetThroughTheSmsCode() throws Exception {
        // the reset of an app that is not the platform's own (the platform's goes by its public login): the server says so
        server.Store.APP_SWITCHES.put("wpl_key_app_type", "0");
        AppHost.launch();
        FrogetPwdInputActivity input = open(FrogetPwdInputActivity.class, new Intent());
        input.getBinding().loginIdInput.setText("demo");
        input.getBinding().nextButton.performClick();
        Intent tipIntent = next(LoginSmsTipActivity.class);
        // The tip page receives a masked number: 13800000000 keeps its first three and last four
        // digits, giving 138****0000.
        assertEquals("138****0000", tipIntent.getStringExtra("phone"));

        LoginSmsTipActivity tip = open(LoginSmsTipActivity.class, tipIntent);
        tip.binding.resendButton.performClick();
        LoginSmsValidateActivity validate = open(LoginSmsValidateActivity.class, next(LoginSmsValidateActivity.class));
        // Typing the code the store last issued for that number fills the code view and leads on
        // to the new-password page.
        validate.binding.verifyCodeView.resetContent(validate, Store.lastSmsCode("13800000000"));

        LoginSetNewPwdActivity newPwd = open(LoginSetNewPwdActivity.class, next(LoginSetNewPwdActivity.class));
        newPwd.binding.newPwdEdit.setText("Fresh@2026");
        newPwd.binding.confirmPwdEdit.setText("Other@2026");
        newPwd.submitNewPassword();
        // While the confirmation differs, submitNewPassword leaves the page open, which shows
        // nothing was sent.
        assertFalse("two different passwords are not sent", newPwd.isFinishing());
        newPwd.binding.confirmPwdEdit.setText("Fresh@2026");
        newPwd.submitNewPassword();
        AppHost.until(newPwd::isFinishing);
        // 100 is the result code the page returns once the reset went through.
        assertEquals(100, shadowOf(newPwd).getResultCode());

        AppHost.Reply login = new AppHost.Reply();
        // A login with the new password through the model shows the server kept it; a null error
        // means it succeeded.
        new LoginPasswordModel("demo").login(newPwd, "Fresh@2026", null, login);
        assertNull(login.await().error);
    }

    @Test
    public void forgottenPasswordOnThePlatformTypeSendsTheSmsToTheUsersNumber() throws Exception {
        // With the platform type, the reset skips the tip page and goes straight to SMS validation
        // with the unmasked number.
        server.Store.APP_SWITCHES.put("wpl_key_app_type", "1");
        AppHost.launch();
        FrogetPwdInputActivity input = open(FrogetPwdInputActivity.class, new Intent());
        input.getBinding().loginIdInput.setText("wang");
        input.getBinding().nextButton.performClick();
        Intent validate = next(LoginSmsValidateActivity.class);
        assertEquals("13500000000", validate.getStringExtra("phone"));
        assertNotNull("the SMS code was sent", Store.lastSmsCode("13500000000"));
    }

    @Test
    public void phoneIsChangedAfterThePasswordCheck() throws Exception {
        assertNotNull("signed in on the login page", AppHost.signIn("13900000000", "Alice@123"));

        CheckPwdActivity check = open(CheckPwdActivity.class, new Intent().putExtra("phone", "13900000000"));
        check.binding.etPwd.setText("Wrong@123");
        check.binding.btnNext.performClick();
        // A 2 s wait that yields no page shows the wrong password was refused; it is much shorter
        // than the 15 s used for pages that are expected.
        assertNull("a wrong password goes no further", AppHost.next(2000));
        check.binding.etPwd.setText("Alice@123");
        check.binding.btnNext.performClick();
        BindPhoneActivity bind = open(BindPhoneActivity.class, next(BindPhoneActivity.class));

        this.<android.widget.TextView>view(bind, R.id.et_phone).setText("13600000000");
        view(bind, R.id.btn_get_verification).performClick();
        // The code is sent asynchronously, so the test polls the store until one exists for the
        // new number before typing it.
        AppHost.until(() -> Store.lastSmsCode("13600000000") != null);
        this.<android.widget.TextView>view(bind, R.id.et_verification).setText(Store.lastSmsCode("13600000000"));
        view(bind, R.id.btn_bind).performClick();
        AppHost.until(bind::isFinishing);
        assertTrue(bind.isFinishing());

        AppHost.Reply account = new AppHost.Reply();
        new LoginCheckModel().getAccountInfo("alice", account);
        // Reading the account back from the server confirms the bind: 13600000000 is shown masked
        // as 136****0000.
        assertEquals("136****0000", account.await().result.get("cellphone").getAsString());
    }
}
