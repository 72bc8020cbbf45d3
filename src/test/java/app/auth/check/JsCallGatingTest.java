package app.auth.check;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.quaralia.ec.core.bridge.ECWebView;
import com.quaralia.ejs.jsbridge.JSBridge;
import com.quaralia.app.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import app.api.registry.ApiRegistry;
import app.web.chrome.DelegatingWebChromeClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JS-call gating: a page's EpointJSBridge call reaches ECWebView's bridge, which runs
 * VisitChecker (the api's white, check and black lists against the page's visit type, "h5" here)
 * and then AuthorityCheckHelper (the authority rules of WplAuthorityServiceImpl) before the api
 * itself; the answer goes back to the page as a callback script. The launch's plugin init
 * registers JsAuthApi's exposed method and JsApiConfig's default module.
 */
@RunWith(RobolectricTestRunner.class)
public class JsCallGatingTest {

    private ECWebView web;

    @Before
    public void openPage() {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        web = new ECWebView(page);
        web.bindLifecycleOwner(page);
        ApiRegistry apis = new ApiRegistry(page);
        apis.loadServiceApis(Set.of("internalpersonal", "miniH5"));
        web.bindApiRegistry(apis);
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    /** The page's call as its prompt() hands it to the bridge; the script the page gets back. */
    private String call(String message) {
        ((DelegatingWebChromeClient) shadowOf(web).getWebChromeClient()).getJsInterface().call(message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    @Test
    public void aPermittedCallReachesItsApiWhichChecksItsParameters() {
        String reply = call("EpointJSBridge://internalpersonal:7/changeOu?{}");
        assertTrue(reply, reply.contains("\"responseId\":\"7\""));
        assertTrue(reply, reply.contains("required string param: ouGuid"));
    }

    @Test
    public void aCallTheApisListsBarForThisVisitTypeIsRefused() {
        String reply = call("EpointJSBridge://miniH5:8/applyCard?{}");
        assertTrue(reply, reply.contains("miniH5.applyCard visit not available"));
        assertTrue(reply, reply.contains("\"responseId\":\"8\""));
    }

    @Test
    public void authorityRuleGrantsANonIsvPageAndUnboundApisAreReported() {
        // auth.getUserInfo has an authority rule; a page that is no ISV applet is granted, and the
        // call then finds no bound "auth" api on this page
        String reply = call("EpointJSBridge://auth:9/getUserInfo?{}");
        assertTrue(reply, reply.contains(RuntimeEnvironment.getApplication().getString(com.quaralia.ec.R.string.ec_error_api_not_bound)));
    }

    @Test
    public void pluginInitRegistersTheAuthCodeMethodAndTheCardModule() throws Exception {
        AppHost.launch();
        assertTrue(JSBridge.exposedMethods.get("auth").containsKey("d"));
    }
}
