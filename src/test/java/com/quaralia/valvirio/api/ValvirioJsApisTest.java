package com.quaralia.valvirio.api;

import com.google.gson.JsonObject;
import com.quaralia.app.AppHost;
import com.quaralia.ec.api.wrapper.ECAuthApiWrapper;
import com.quaralia.ec.api.wrapper.ECToolApiWrapper;
import com.quaralia.ec.view.AppletPageTest;
import com.quaralia.ec.view.ECWebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.api.AuthApi2;
import app.storage.StoragePaths;

import static org.junit.Assert.assertTrue;

/**
 * The JS APIs of com.quaralia.valvirio.api, as an applet page gets them (the base names
 * plus those of the app's IECApiServiceProvider), each answering the page's call.
 */
@RunWith(RobolectricTestRunner.class)
public class ValvirioJsApisTest {

    @After
    public void closePages() {
        // Closing every page after each test keeps one test's pages and state out of the next.
        AppHost.closePages();
    }

    private static ECWebFragment start() throws Exception {
        AppHost.launch();
        ECWebFragment page = AppletPageTest.top(AppletPageTest.open("h5://demoapplet", "demoapplet"));
        // The page is used only once it has loaded the unpacked applet at version 1.0.0 under the
        // apps directory.
        AppletPageTest.loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        return page;
    }

    private static String call(ECWebFragment page, int id, String api, String method, String params) {
        // Within a test each call gets its own id, counting 1, 2, 3 and so on.
        return AppletPageTest.call(page, "EpointJSBridge://" + api + ":" + id + "/" + method + "?" + params);
    }

    private static void answers(String answer, String... parts) {
        // The full answer is the failure message, so a missing fragment shows what came back
        // instead.
        for (String part : parts) assertTrue(answer, answer.contains(part));
    }

    @Test
    public void aPageSignsInThroughTheLoginApiAndGetsAnAuthCode() throws Exception {
        ECWebFragment page = start();
        assertTrue(page.getWrapperPackage().getApis().keySet().containsAll(Arrays.asList("auth", "login", "internallogin",
                "personal", "internalpersonal", "internalcontact", "wplutil", "portal")));
        // the valvirio wrappers win over the business ones of the same name (higher api level)
        assertTrue((Object) page.getWrapperPackage().findApi("auth") instanceof ECAuthApiWrapper);
        // The tool wrapper, too, must be the valvirio one rather than a business wrapper of the
        // same name.
        assertTrue((Object) page.getWrapperPackage().findApi("wplutil") instanceof ECToolApiWrapper);

        // Before any token is saved, the page sees no signed-in user.
        answers(call(page, 1, "login", "isLogin", "{}"), "\"isLogin\":0");
        // the parameters that the server handed out at launch
        answers(call(page, 2, "wplutil", "getAppParams", "{}"), "\"sms-expire-time\":\"60\"");

        // The login runs directly through AuthApi2 and blocks. Its custom object is the token,
        // which is inserted as raw JSON into saveToken's params.
        JsonObject token = AuthApi2.INSTANCE.loginWithPassword("demo", "Demo@123", "mobile", "0", "P", null).blockingFirst().getCustom();
        answers(call(page, 3, "login", "saveToken", "{\"token\":" + token + "}"), "\"code\":1");
        answers(call(page, 4, "login", "isLogin", "{}"), "\"isLogin\":1");
        // the personal page's info: with no IM plugin only the app's own cache is counted
        answers(call(page, 5, "personal", "providePersonalInfo", "{}"), "\"code\":1", "\"cache_size\":\"");
        // Both fragments must appear: the call's status code 1 and a code field holding the auth
        // code string.
        answers(call(page, 6, "auth", "getUserAuthCode", "{\"appkey\":\"demoapplet\"}"), "\"code\":1", "\"code\":\"");
    }

    @Test
    public void aPageSwitchingTheUsersDepartmentHearsBack() throws Exception {
        ECWebFragment page = start();
        JsonObject token = AuthApi2.INSTANCE.loginWithPassword("demo", "Demo@123", "mobile", "0", "P", null).blockingFirst().getCustom();
        answers(call(page, 1, "login", "saveToken", "{\"token\":" + token + "}"), "\"code\":1");
        // ou-002 is accepted for the signed-in demo user.
        answers(call(page, 2, "internalpersonal", "changeOu", "{\"ouGuid\":\"ou-002\"}"), "\"code\":1");
        // ou-404 is refused with code 0, so an unknown department does not count as a successful
        // switch.
        answers(call(page, 3, "internalpersonal", "changeOu", "{\"ouGuid\":\"ou-404\"}"), "\"code\":0");
    }

    @Test
    public void callsThatMissWhatTheyNeedAreRefused() throws Exception {
        ECWebFragment page = start();
        // not signed in: no auth code
        answers(call(page, 1, "auth", "getUserAuthCode", "{\"appkey\":\"demoapplet\"}"), "\"code\":0");
        // no token to keep
        answers(call(page, 2, "login", "saveToken", "{}"), "\"code\":0");
        // no portal chosen
        answers(call(page, 3, "portal", "portalSelectResult", "{}"), "\"code\":0");
    }

    @Test
    public void aFaceLoginWithoutTheFacePluginIsRefused() throws Exception {
        ECWebFragment page = start();
        // Without the face plugin, faceLogin answers code 0 even with agree set.
        answers(call(page, 1, "internallogin", "faceLogin", "{\"loginid\":\"demo\",\"agree\":\"1\"}"), "\"code\":0");
    }
}
