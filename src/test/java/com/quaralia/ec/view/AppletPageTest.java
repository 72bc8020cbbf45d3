/*
 * The public static helpers here are also used by other tests. open launches through
 * AppletLauncher from a throwaway activity and builds the recorded intent. top picks the current
 * fragment by its number tag, and loaded waits for the WebView's URL. send, answer and call drive
 * a bridge call by invoking the WebChromeClient's onJsPrompt directly, then watching the last
 * evaluated script for the call's responseId. The tests use these to check the storage, device,
 * stream, io, navigator, util, event and auth APIs, the menu with its settings and about screens,
 * and floating mode. init runs AppHost.launch before each test.
 */
package com.quaralia.ec.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.applet.AppletLauncher;
import app.auth.AuthApi2;
import app.download.AppTimingRecord;
import app.download.OfflineFileUtils;
import app.common.ConfigStore;
import app.floating.FloatingManager;
import com.quaralia.ec.floating.ECFloatingPanel;
import app.storage2.JsonDbRepository;
import com.quaralia.app.AppHost;
import com.quaralia.ec.R;
import com.quaralia.plugin.router.PluginRouter;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import app.storage.StoragePaths;
import app.ui.state.ViewState;

import static app.card.launcher.AppletLaunchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host screen and H5 page and the JS APIs: ECWebActivity, opened with the
 * intent AppletLauncher builds, puts an ECWebFragment on top that loads the applet's file:// index
 * into its pooled WebView; a page's EpointJSBridge:// prompt reaches the API registered under its
 * name and the answer goes back to the page; pop hands resultData to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletPageTest {

    @Before
    public void init() throws Exception {
        AppHost.launch();
    }

    public static ECWebActivity open(String pageUrl, String appId) {
        // A fresh owner activity means its shadow records only this launch, so next picks up the
        // page just started.
        AppCompatActivity owner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppletLauncher(owner).setAppId(appId).setPageUrl(pageUrl).launch();
        return next(owner);
    }

    /** The page that owner starts next. */
    public static ECWebActivity next(Activity owner) {
        await(() -> shadowOf(owner).peekNextStartedActivityForResult());
        Intent intent = shadowOf(owner).getNextStartedActivityForResult().intent;
        try { // the page the intent names: H5 applets open in keep-alive tasks (ec_alive_enable as shipped)
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(ECWebActivity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static ECWebFragment top(ECWebActivity activity) {
        // Each pushed fragment is tagged with its number as a string: the first page is "1", and
        // later screens get "2" and "3", as the menu tests show.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(String.valueOf(activity.getCurrentFragmentNum()));
        assertTrue(String.valueOf(f), f instanceof ECWebFragment);
        return (ECWebFragment) f;
    }

    public static String loaded(ECWebFragment page, String expected) {
        ShadowWebView web = shadowOf((WebView) page.wvContainer);
        // a keep-alive task's page carries the task's createTime as its query
        return await(() -> web.getLastLoadedUrl() != null && web.getLastLoadedUrl().replaceAll("[?&]createTime=\\d+$", "").equals(expected) ? web.getLastLoadedUrl() : null);
    }

    /** The page's side of a bridge call: a prompt, then the script the app evaluates in return. */
    public static String call(ECWebFragment page, String message) {
        // The script evaluated before the call is kept, so an earlier answer with the same
        // responseId is not taken as this call's answer.
        String before = shadowOf((WebView) page.wvContainer).getLastEvaluatedJavascript();
        send(page, message);
        return answer(page, message, before);
    }

    /** the prompt of a bridge call, whose answer may come later (answer) */
    public static void send(ECWebFragment page, String message) {
        WebView web = page.wvContainer;
        ShadowWebView shadow = shadowOf(web);
        try {
            // JsPromptResult's constructor takes the hidden interface JsResult.ResultReceiver, so
            // that interface is loaded by name and implemented by a proxy whose methods return
            // null. Confirming or cancelling the result therefore does nothing.
            Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
            JsPromptResult result = (JsPromptResult) JsPromptResult.class.getDeclaredConstructor(receiverType).newInstance(receiver);
            // This is the call the WebView would make when the page runs prompt(message), with an
            // empty default value.
            shadow.getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", result);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the script that the app evaluates in return to the call message, other than before */
    public static String answer(ECWebFragment page, String message, String before) {
        ShadowWebView shadow = shadowOf((WebView) page.wvContainer);
        // The regex takes the number between the colon and the slash. For
        // "storage:7/getItem?{...}" that gives 7, and the text awaited is "responseId":"7". A
        // message that does not match is left whole, and then no answer would match.
        String port = "\"responseId\":\"" + message.replaceAll("^[^:]*://\\w*:(\\d+)/.*$", "$1") + "\"";
        // Polls until the last evaluated script differs from before and carries that responseId,
        // and returns that script.
        return await(() -> {
            String now = shadow.getLastEvaluatedJavascript();
            return now != null && !now.equals(before) && now.contains(port) ? now : null;
        });
    }

    @Test
    public void anAppletPageLoadsItsIndexAndAnswersStorageCalls() {
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");

        // the platform params that the launch stored for the applet are read back by the page
        String answer = call(page, "EpointJSBridge://storage:7/getItem?{\"key\":[\"safedomain\"]}");
        // The stored safedomain value includes the local hosts.
        assertTrue(answer, answer.contains("\"responseId\":\"7\"") && answer.contains("127.0.0.1,localhost"));

        // The set and the get both carry the same _shared flag, so the read goes to the store the
        // write used.
        answer = call(page, "EpointJSBridge://storage:8/setItem?{\"theme\":\"dark\",\"_shared\":\"1\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        answer = call(page, "EpointJSBridge://storage:9/getItem?{\"key\":[\"theme\"],\"_shared\":\"1\"}");
        assertTrue(answer, answer.contains("\"responseId\":\"9\"") && answer.contains("dark"));

        // a key that is not a list is refused
        answer = call(page, "EpointJSBridge://storage:10/getItem?{\"key\":\"theme\"}");
        assertTrue(answer, answer.contains("\"responseId\":\"10\"") && answer.contains("\"code\":0"));

        // an API the page did not get is answered with an error
        answer = call(page, "EpointJSBridge://nosuchapi:11/x?{}");
        assertTrue(answer, answer.contains("\"responseId\":\"11\"") && answer.contains("\"code\":0"));

        // the page's load time runs from the applet's load start to its DOMContentLoaded
        call(page, "EpointJSBridge://event:12/dispatchEventToNative?{\"key\":\"DOMContentLoaded\"}");
        // The timing record is kept under the applet's appId. The bound of 60 s only rules out an
        // unset or runaway duration.
        long loadMs = AppTimingRecord.Companion.getInstance().getRecord("demoapplet").getSessionDuration();
        assertTrue(String.valueOf(loadMs), loadMs >= 0 && loadMs < 60_000);
    }

    @Test
    public void anAppletPageFromItsFileReadsNoOtherFilesOrOrigins() {
        ECWebFragment page = top(open("h5://demoapplet", "demoapplet"));
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        android.webkit.WebSettings settings = ((WebView) page.wvContainer).getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void theDeviceAndStreamApisAnswerThePage() {
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        String answer = call(page, "EpointJSBridge://device:21/getDeviceId?{}");
        assertTrue(answer, answer.contains("\"code\":1") && answer.contains("robolectric-device"));
        // The GET goes to the local test server's notice page, whose content includes the notice
        // title checked below.
        answer = call(page, "EpointJSBridge://stream:22/fetch?{\"url\":\"http://127.0.0.1:18089/h5/notice/index.html\",\"method\":\"GET\"}");
        assertTrue(answer, answer.contains("\"code\":1") && answer.contains("通知公告"));
    }

    @Test
    public void aPageCopiesAFileWithinItsAttachmentFolderOnly() throws Exception {
        ECWebFragment page = top(open("h5://demoapplet", "demoapplet"));
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        // The attachment folder is created if missing, and the source file gets three bytes so the
        // copy has content.
        File attach = new File(OfflineFileUtils.INSTANCE.getAttachDir(null));
        attach.mkdirs();
        File source = new File(attach, "report.txt"), copy = new File(attach, "report-copy.txt");
        File outside = new File(RuntimeEnvironment.getApplication().getFilesDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(new byte[]{1, 2, 3});
        }
        String answer = call(page, "EpointJSBridge://io:41/copyFile?{\"path\":\"" + source + "\",\"newPath\":\"" + copy + "\"}");
        assertTrue(answer, answer.contains("\"code\":1") && copy.exists());
        // The target lies in the app's files folder, outside the attachment folder, so the copy is
        // refused with code 0 and no file is created.
        answer = call(page, "EpointJSBridge://io:42/copyFile?{\"path\":\"" + source + "\",\"newPath\":\"" + outside + "\"}");
        assertTrue(answer, answer.contains("\"code\":0") && !outside.exists());
    }

    @Test
    public void theSearchWordIsAnsweredToThePage() {
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        String answer = call(page, "EpointJSBridge://navigator:25/getSearchWord?{}");
        assertTrue(answer, answer.contains("\"code\":1") && answer.contains("keyword"));
    }

    @Test
    public void goSearchOpensTheSearchPageWithThePagesData() {
        ECWebActivity activity = open("http://127.0.0.1:18089/h5/notice/index.html", null);
        ECWebFragment page = top(activity);
        loaded(page, "http://127.0.0.1:18089/h5/notice/index.html");
        while (shadowOf(activity).getNextStartedActivityForResult() != null) continue;
        send(page, "EpointJSBridge://util:26/goSearch?{\"keyword\":\"notice\"}");
        Intent search = await(() -> shadowOf(activity).peekNextStartedActivityForResult()).intent;
        assertEquals("com.quaralia.ui.component.search.CommonSearchActivity", search.getComponent().getClassName());
        assertEquals("notice", search.getStringExtra("keyword"));
    }

    @Test
    public void aConfigPassesWithTheServersSignatureAndATamperedOneIsRefused() throws Exception {
        ECWebActivity activity = open("http://127.0.0.1:18089/h5/notice/index.html", null);
        ECWebFragment page = top(activity);
        loaded(page, "http://127.0.0.1:18089/h5/notice/index.html");
        // the page's host is not one of the authorise-domains and the call has no ticket: only the server's signature lets it pass
        String answer = call(page, "EpointJSBridge://event:23/config?{\"appkey\":\"notice\"}");
        assertTrue(answer, answer.contains("\"code\":1"));
        // an app that the server does not know gets no signature, and the page's own tampered ticket is refused
        answer = call(page, "EpointJSBridge://event:24/config?{\"appkey\":\"nosuchapp\",\"timestamp\":\"1\",\"noncestr\":\"n\","
                + "\"signature\":\"00\",\"ticketCode\":\"00\"}");
        assertTrue(answer, answer.contains("\"responseId\":\"24\"") && answer.contains("\"code\":0"));

        // Asks the server for a signature for the appkey "notice" and host 127.0.0.1.
        JsonObject signed = AuthApi2.INSTANCE.requestSignature("notice", "127.0.0.1").blockingFirst().getCustom();
        String plain = "&" + signed.get("timestamp").getAsString() + "&notice&" + signed.get("noncestr").getAsString() + "&127.0.0.1";
        assertEquals("1", verify(plain, signed.get("signature").getAsString()));
        // With the appkey swapped to demoapplet, the same signature fails to verify, so the
        // signature covers the appkey.
        assertEquals("0", verify(plain.replace("&notice&", "&demoapplet&"), signed.get("signature").getAsString()));
    }

    @Test
    public void anOutsideVendorAsksTheUsersConsentOnceBeforeItGetsTheUserInfo() throws Exception {
        // Signs in first, so that user info can be returned once consent is given.
        AppHost.signIn("13800000000", "Demo@123");
        ECWebActivity activity = open("h5://isvapplet", "isvapplet");
        ECWebFragment vendor = top(activity);
        loaded(vendor, "file://" + StoragePaths.INSTANCE.getAppsDir() + "isvapplet/1.0.0/index.html");
        // The %d is filled with 31, 32 and then 40, so each call has its own responseId to wait
        // for.
        String ask = "EpointJSBridge://auth:%d/getUserInfo?{\"appkey\":\"isvapplet\"}";
        while (shadowOf(activity).getNextStartedActivityForResult() != null) continue; // the pages the sign-in opened
        // the call opens the consent applet; refused there, the call is refused, and the next one asks again
        for (String success : new String[]{"0", "1"}) {
            String before = shadowOf((WebView) vendor.wvContainer).getLastEvaluatedJavascript(), asked = String.format(ask, 31 + Integer.parseInt(success));
            send(vendor, asked);
            ECWebFragment consent = top(next(activity));
            // The consent page must load the authorize applet, with the asking appkey and the
            // userinfo scope in its query.
            await(() -> String.valueOf(shadowOf((WebView) consent.wvContainer).getLastLoadedUrl())
                    .contains("/authorize/1.0.0/index.html?appkey=isvapplet&scopes=userinfo") ? true : null);
            // what the page's buttons do: agreed, the consent goes to the server through stream.fetch
            if (success.equals("1")) {
                call(consent, "EpointJSBridge://stream:1/fetch?{\"url\":\"" + server.BackendServer.base() + "rest/oauth2/authorize\","
                        + "\"method\":\"POST\",\"headers\":{\"Content-Type\":\"application/x-www-form-urlencoded\"},"
                        + "\"body\":\"client_id=isvapplet&scopes=userinfo\"}");
            }
            // The consent page reports its outcome through applyAuthResult. Only after that does
            // the vendor's pending call, 31 or 32, get its answer.
            call(consent, "EpointJSBridge://auth:2/applyAuthResult?{\"success\":\"" + success + "\"}");
            String answer = answer(vendor, asked, before);
            assertTrue(answer, answer.contains(success.equals("1") ? "演示用户" : "\"code\":0"));
        }
        // consented once: answered without asking
        assertTrue(call(vendor, String.format(ask, 40)).contains("演示用户"));
        // No consent page was started for the third call.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Runs the verifySignSM2 operation through the plugin router and blocks until the reply
     * arrives. The result field is the string "1" or "0", as the signature test expects.
     */
    private static String verify(String plaintext, String sign) throws InterruptedException {
        AppHost.Reply reply = new AppHost.Reply();
        PluginRouter.getInstance().callByPath(RuntimeEnvironment.getApplication(), "sm.provider.operation",
                AppHost.map("method", "verifySignSM2", "plaintext", plaintext, "sign", sign), reply);
        return reply.await().result.get("result").getAsString();
    }

    @Test
    public void popPastTheRootReturnsResultData() {
        ECWebActivity activity = open("http://127.0.0.1:18089/h5/notice/index.html", null);
        ECWebFragment page = top(activity);
        loaded(page, "http://127.0.0.1:18089/h5/notice/index.html");
        JsonObject result = new JsonObject();
        result.addProperty("picked", "n1");
        // Popping one page from the root page leaves no page in the activity, so the activity
        // finishes and hands the JSON back as the resultData extra.
        activity.pop(1, result, false);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("{\"picked\":\"n1\"}", shadowOf(activity).getResultIntent().getStringExtra("resultData"));
    }

    @Test
    public void aPageWhoseUrlNamesTheDetailKeyWithoutAValueOpens() {
        // The query names the key with no "=" and no value; the test passes as long as this URL
        // loads.
        String url = "http://127.0.0.1:18089/h5/notice/index.html?showh5detailfromappkey";
        loaded(top(open(url, null)), url);
    }

    @Test
    public void theLoadingViewShowsAgainAfterItFadedOut() {
        ECWebFragment page = top(open("h5://demoapplet", "demoapplet"));
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        View loading = (View) page.multiStateLoadingLayout;
        call(page, "EpointJSBridge://event:1/dispatchEventToNative?{\"key\":\"DOMContentLoaded\"}");
        // After DOMContentLoaded the loading view fades out and ends INVISIBLE under the content.
        await(() -> loading.getVisibility() == View.INVISIBLE ? true : null); // faded out under the content
        // Setting LOADING must show the view again with alpha reset to 1, not the 0 left behind by
        // the fade.
        page.getViewModel().getViewStateLiveData().setValue(ViewState.LOADING); // a reload
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(1f, loading.getAlpha(), 0f);
    }

    /** a page that keeps refresh off (enableRefresh) is not pulled down */
    @Test
    public void aPageWithoutRefreshIsNotPulledDown() {
        ECWebFragment page = top(open("h5://demoapplet", "demoapplet"));
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        ViewGroup pull = page.getRootBinding().refreshLayout;
        long now = android.os.SystemClock.uptimeMillis();
        // The touches go down at y 10, then move twice to y 610, a 600 px drag. The content's
        // translation staying at 0 shows no pull took place.
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 610, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 610, 0));
        assertEquals(0f, page.getRootBinding().multiStateView.getTranslationY(), 0f);
    }

    /**
     * Collects, depth first and parent before children, every view in the tree that is an instance
     * of type, adding to into.
     */
    private static void all(View v, Class<?> type, List<View> into) {
        if (type.isInstance(v)) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, into);
        }
    }

    @Test
    public void theSettingsItemListsThePerApiSwitchesAsStored() throws Exception {
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        JsonDbRepository db = JsonDbRepository.Companion.create("demoapplet");
        // runBlocking calls the suspending insert from Java, with c as its continuation. The
        // stored choices are getUserInfo on ("1") and getUserAuthCode off ("0").
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> db.insert("ec_authority_auth.getUserInfo", "1", c));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> db.insert("ec_authority_auth.getUserAuthCode", "0", c));

        menuItem(page, "设置");
        // The settings screen is pushed above the page as fragment "2".
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("2");
        assertEquals("AppletSettingFragment", settings.getClass().getSimpleName());

        // one switch per API whose choice is stored, on for "1" and off for "0"
        List<View> switches = await(() -> {
            List<View> found = new ArrayList<>();
            all(settings.getView(), SwitchCompat.class, found);
            return found.size() == 2 ? found : null;
        });
        assertTrue(((SwitchCompat) switches.get(0)).isChecked());
        assertFalse(((SwitchCompat) switches.get(1)).isChecked());
    }

    /** Opens the page's menu and clicks the item with this text. */
    private static void menuItem(ECWebFragment page, String text) {
        // Opens the more-tools dialog, and idling lets its content attach before the views are
        // searched.
        page.showAppletMoreTools();
        View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        // Measuring at 1080 wide and at most 1920 high, then laying out, gives the dialog's views
        // real sizes.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        List<View> texts = new ArrayList<>();
        all(decor, TextView.class, texts);
        // The first TextView whose text equals text exactly is taken; get throws if there is none.
        View item = texts.stream().filter(t -> text.equals(((TextView) t).getText().toString())).findFirst().get();
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPageKeptFloatingIsSavedAndItsPanelShowsOnOtherScreens() throws Exception {
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        menuItem(page, "浮窗");
        await(() -> FloatingManager.INSTANCE.hasApplet("demoapplet") ? true : null);
        // The saved floating list holds each applet's appId followed by ";".
        assertTrue(ConfigStore.INSTANCE.getString("Floating_Datas").contains("demoapplet;"));

        AppCompatActivity other = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Idling lets the floating panel attach to the other activity's window.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = other.getWindow().getDecorView();
        assertNotNull(decor.findViewById(R.id.ec_floating_view));
        // Unlike ChooseOrderTest.draw, this bitmap size is not clamped, so the decor view must
        // already have a width and height.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/floating.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // a tap on the bubble lists the kept applets; a tap on one opens it again
        ECFloatingPanel bubble = decor.findViewById(R.id.ec_floating_view);
        long now = android.os.SystemClock.uptimeMillis();
        // A DOWN followed by an UP at the bubble's own position reads as a tap, which opens the
        // list of floating applets in a dialog.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bubble.getSelfX(), bubble.getSelfY(), 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bubble.getSelfX(), bubble.getSelfY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = ShadowDialog.getLatestDialog().findViewById(R.id.rv_floating);
        // Idling lets the grid lay out its rows before the first one is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(0).performClick();
        assertEquals("demoapplet", shadowOf(other).getNextStartedActivityForResult().intent.getStringExtra("appId"));

        // cancelled from the page's menu, the applet opens again with its content
        page.switchFloating();
        assertFalse(FloatingManager.INSTANCE.hasApplet("demoapplet"));
        loaded(top(open("h5://demoapplet", "demoapplet")), "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
    }

    @Test
    public void theMenuOffersToRemoveAnAppletThatIsAmongTheUsersApps() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        // the server answers whether the applet is among the user's apps (demo's include it)
        com.quaralia.valvirio.service.impl.WplMoreToolsServiceImpl tools =
                (com.quaralia.valvirio.service.impl.WplMoreToolsServiceImpl) page.getMoreToolsServiceProvider();
        // The map of common apps is keyed by app id, with "1" for app-001, which the server
        // reports for this user.
        assertEquals("1", await(() -> tools.getCommonMap().get("app-001")));
        menuItem(page, RuntimeEnvironment.getApplication().getString(com.quaralia.app.R.string.wpl_applet_more_remove_uasual));
    }

    @Test
    public void theMenuHeaderOpensAboutAndItsMoreInformation() {
        ECWebActivity activity = open("h5://demoapplet", "demoapplet");
        ECWebFragment page = top(activity);
        loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        page.showAppletMoreTools();
        // The confirm view in the menu dialog's header opens the About screen as fragment "2".
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment about = activity.getSupportFragmentManager().findFragmentByTag("2");
        assertEquals("AboutAppletFragment", about.getClass().getSimpleName());
        TextView name = about.getView().findViewById(R.id.tv_applet_name);
        // The applet's name is filled in after the screen opens, so the test waits for it.
        await(() -> "示例小程序".equals(name.getText().toString()) ? true : null);

        // More information opens fragment "3", which shows the app key and the filing number.
        about.getView().findViewById(R.id.item_more_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment info = activity.getSupportFragmentManager().findFragmentByTag("3");
        assertEquals("AppletInfoFragment", info.getClass().getSimpleName());
        assertEquals("demoapplet", ((TextView) info.getView().findViewById(R.id.tv_app_key)).getText().toString());
        assertEquals("京ICP备20260001号-1A", ((TextView) info.getView().findViewById(R.id.tv_filing_number)).getText().toString());
    }
}
