/*
 * Drives four web helpers on top of the app's own startup: the OAuth web view client, the history
 * client, the web view pool and the file chooser. setUp gets the application through
 * AppHost.device, which starts the backend server and sets a device id, and builds a WebView on a
 * freshly set up activity. closePages then tears down the pages AppHost opened, such as those from
 * the sign-in in the OAuth test. Results are read through Robolectric shadows: the last URL a web
 * view loaded and the next activity a page started.
 */
package app.web;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quaralia.app.AppHost;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import app.web.chrome2.WebHistoryClient;
import app.web.oauth.OauthWebViewClient;
import app.webview.WebViewPool;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Web clients: the OAuth client signs the authorize page in with the session cookies
 * and hands other schemes to the system; the history client keeps the visited pages; the pool
 * hands a warmed web view to a page and takes it back.
 */
@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {

    private Application app;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        app = AppHost.device();
        // A WebView needs an activity context, so a built and set up activity supplies one.
        webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void oauthClientSignsTheAuthorizePageInWithTheSessionCookies() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        // The session id the sign-in stored; the client must put this same value into the URL and
        // the cookie.
        String session = ServiceLocator.getService(ICommonInfoProvider.class).getToken().getString("jsessionid");
        // A WeakReference to null, so the client runs with no owning page.
        OauthWebViewClient client = new OauthWebViewClient(new WeakReference<>(null));
        String authorize = "http://127.0.0.1:18089/rest/oauth2/authorize?client_id=demo&redirect_uri=x";
        // true means the client took the authorize URL over and loaded its own version into the
        // web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, authorize));
        String loaded = shadowOf(webView).getLastLoadedUrl();
        // The session must appear both as a ;jsessionid= path parameter just before the query and
        // as a trailing sid parameter; the loaded URL is the failure message.
        assertTrue(loaded, loaded.contains("authorize;jsessionid=" + session + "?") && loaded.endsWith("&sid=" + session));
        // The same session id is also set as a JSESSIONID cookie for the authorize URL.
        assertTrue(CookieManager.getInstance().getCookie(authorize).contains("JSESSIONID=" + session));

        // An ordinary https page is not intercepted, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.test/page.html"));
    }

    @Test
    public void historyKeepsEachVisitedPageOnceButNotTheSignInLinks() {
        WebHistoryClient history = new WebHistoryClient(new WeakReference<>(null));
        history.addHistoryUrl("https://example.test/a.html");
        history.addHistoryUrl("about:blank");
        history.addHistoryUrl("http://127.0.0.1/rest/oauth2/authorize;jsessionid=S123?x=1");
        history.addHistoryUrl("https://example.test/b.html");
        history.addHistoryUrl("https://example.test/a.html");
        // Five adds leave two: about:blank and the oauth2 authorize link are skipped, and the
        // second visit to a.html is not added again, so order of first visit is kept.
        assertEquals(java.util.Arrays.asList("https://example.test/a.html", "https://example.test/b.html"), history.getHistoryUrls());
    }

    @Test
    public void poolHandsOutAWarmedWebViewAndTakesItBack() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // prewarm is expected to report false here; obtain is checked on its own below.
        assertFalse(WebViewPool.INSTANCE.prewarm());
        com.quaralia.ec.core.bridge.ECWebView first = WebViewPool.INSTANCE.obtain(page);
        // The pooled view's context is a MutableContextWrapper whose base is switched to the
        // requesting page on obtain.
        assertSame(page, ((android.content.MutableContextWrapper) first.getContext()).getBaseContext());
        WebViewPool.INSTANCE.recycle(first);
        // recycle switches the base back to the application, so the pooled view no longer refers
        // to the page.
        assertSame(app, ((android.content.MutableContextWrapper) first.getContext()).getBaseContext());
        // A second obtain hands out a different instance from the one just recycled.
        assertNotSame(first, WebViewPool.INSTANCE.obtain(page));
    }

    @Test
    public void fileInputOpensThePickerAndHandsThePickedFileToThePage() {
        androidx.fragment.app.FragmentActivity page = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        android.net.Uri[][] picked = new android.net.Uri[1][];
        // The lambda can only write into an effectively final holder, so the picked URIs go into a
        // one-element array.
        new app.filechoose.FileChooser(page).handleFileChooser(value -> picked[0] = value, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent pick = shadowOf(page).getNextStartedActivity();
        // The chooser must start ACTION_GET_CONTENT with the accept type as the intent's MIME
        // type.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        android.net.Uri photo = android.net.Uri.parse("content://media/external/images/1");
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The result is delivered through the main looper, so it must be idled before the callback
        // has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(photo, picked[0][0]);
    }
}
