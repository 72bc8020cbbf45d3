package com.quaralia.app.jsapi;

import com.quaralia.app.AppHost;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.ejs.view.webview.EJSWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.module.web.bridge.JsBridgeRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 10: the JS APIs that the start registers (BztInitServiceImpl, the app's init service) answer
 * a page's bridge call: the auth API gives the signed-in user an auth code from the backend, and
 * refuses without a sign-in; the mini-H5 API wants an app id.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApisTest {

    private EJSWebView page;

    /** a page of the app, after the launch has registered the JS APIs */
    private void open() {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        page = new EJSWebView(host);
        host.setContentView(page);
    }

    private String call(String message) throws InterruptedException {
        String before = shadowOf(page).getLastLoadedUrl();
        JSBridge.callJava(new JsBridgeRequest() {
            @Override
            public PageControl getPageControl() {
                return null;
            }

            @Override
            public lib.platform.widget.card.base.ICardView getCard() {
                return null;
            }
        }, page, message);
        AppHost.until(() -> shadowOf(page).getLastLoadedUrl() != null && !shadowOf(page).getLastLoadedUrl().equals(before));
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void authApiGivesTheSignedInUserACode() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        open();

        String reply = call("EpointJSBridge://auth:5/getUserAuthCode?{\"appkey\":\"valvirio\"}");
        assertTrue(reply, reply.contains("\"code\""));
    }

    @Test
    public void authApiRefusesWithoutSignIn() throws Exception {
        AppHost.launch();
        open();
        String reply = call("EpointJSBridge://auth:6/getUserAuthCode?{\"appkey\":\"valvirio\"}");
        assertTrue(reply, reply.contains("未登录"));
    }

    @Test
    public void miniH5NavigationNeedsAnAppId() throws Exception {
        AppHost.launch();
        open();
        assertTrue(call("EpointJSBridge://miniH5:7/navigateTo?{\"path\":\"index.html\"}").contains("缺少appId"));
    }
}
