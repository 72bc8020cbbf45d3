package com.quaralia.app.view;

import android.app.Application;
import android.content.Intent;

import com.quaralia.app.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** app 2: the password page signs the account in against the backend and opens the main page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginPasswordFlowTest {

    @BeforeClass
    public static void backend() throws Exception {
        BackendServer.start();
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void rightPasswordOpensTheMainPage() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginPasswordActivity.class).putExtra("loginid", "demo");
        LoginPasswordActivity page = Robolectric.buildActivity(LoginPasswordActivity.class, start).setup().get();
        page.binding.passwordInput.setText("Demo@123");
        page.doLogin();
        Intent main = AppHost.next(15000);
        assertNotNull(main);
        System.out.println("NEXT " + main);
    }
}
