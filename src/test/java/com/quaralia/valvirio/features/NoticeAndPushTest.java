/*
 * Tests forced notices that arrive by push, are shown as cards on the floating panel and are
 * handled on their pages, plus push taps and a help-centre dialog. push broadcasts a PUSH_MESSAGE
 * intent to this app with a JSON message whose customContent holds the guid, the forcenotice flag
 * and a notice URL on the test backend. The NoticeManager2 singleton keeps its lists and live data
 * across tests, so setUp clears them before signing in. listed asks the backend's channel notices
 * to see whether a guid is still offered.
 */
package com.quaralia.valvirio.features;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.valvirio.features.notice.WplNoticeFloatingPanel;
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean;
import com.quaralia.valvirio.features.notice.view.WplNoticeSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import app.api.NoticeChannelRepository;
import app.valvirio.auth.NoticeManager;
import app.valvirio.auth.NoticeManager2;
import com.quaralia.valvirio.features.mutualpull.WplPushTranslaterActivity;
import com.quaralia.valvirio.features.setting.view.WplLanguageSettingActivity;
import com.quaralia.app.AppHost;
import com.quaralia.valvirio.features.main.WplMainActivity;

import java.time.Duration;
import java.util.ArrayList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A pushed forced notice reaches the floating panel, which opens the notice page;
 * "remind me in an hour" puts the notice off on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndPushTest {

    private Application app;
    /**
     * Main's start intent as returned by the sign-in; only the push-tap test opens it.
     */
    private Intent main;

    @Before
    public void start() throws Exception {
        // The notice lists belong to a singleton that outlives each test, so cards from an earlier
        // test would otherwise be counted.
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();
        NoticeManager2.INSTANCE.getPendingNoticeList().clear();
        NoticeManager2.INSTANCE.getForceNoticeLiveData().setValue(false);
        NoticeManager.INSTANCE.setNeedsRefresh(true); // as in a fresh process
        main = AppHost.signIn("13800000000", "Demo@123");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closePages() {
        AppHost.closePages();
    }

    private static void idle() {
        // Idles the main looper by 200 ms, the same as Shell.idle.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void push(String guid, String forced) {
        JsonObject custom = new JsonObject();
        custom.addProperty("forcenotice", forced);
        custom.addProperty("messageguid", guid);
        custom.addProperty("urltype", "1");
        custom.addProperty("url", server.BackendServer.base() + "h5/notice/index.html?guid=" + guid);
        JsonObject message = new JsonObject();
        message.addProperty("title", "业务通知");
        message.addProperty("content", "新版证书服务上线");
        message.add("customContent", custom);
        // setPackage limits the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("com.quaralia.pushplugin.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("PushMessage", message.toString()));
        // The receiver's work runs on the main looper, so each push is handled before push
        // returns.
        idle();
    }

    private static boolean listed(String guid) {
        // Only the first page of 10 is read, so a guid beyond the first ten counts as not listed.
        JsonArray list = NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist");
        for (int i = 0; i < list.size(); i++) {
            if (guid.equals(list.get(i).getAsJsonObject().get("messageguid").getAsString())) return true;
        }
        return false;
    }

    private static void swipeDown(View card) {
        // A 50 px downward gesture from (10,10) to (10,60) over 50 ms, with a DOWN and an UP and
        // no MOVE events in between.
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 60, 0));
    }

    @Test
    public void aPushedForcedNoticeOpensItsPageWhichPutsItOffForAnHour() throws Exception {
        // A plain FragmentActivity is enough; the test finds the panel in its decor view.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Makes sure the later absence really comes from the remind action.
        assertTrue("the notice is listed before", listed("notice-002"));
        push("notice-002", "1");
        WplNoticeFloatingPanel panel = screen.getWindow().getDecorView().findViewById(R.id.wpl_notice_floating_panel);
        assertNotNull(panel);
        AppHost.until(() -> panel.getChildCount() > 0);
        assertTrue("the pushed notice shows as a card", panel.getChildCount() > 0);
        View card = panel.getChildAt(0);

        swipeDown(card);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WplNoticeSingleActivity.class.getName(), intent.getComponent().getClassName());
        // The notice page is built from the intent that the swipe started.
        Activity page = Robolectric.buildActivity(WplNoticeSingleActivity.class, intent).setup().get();
        assertEquals("新版证书服务上线", ((TextView) page.findViewById(R.id.tv_notice_title)).getText().toString());
        page.findViewById(R.id.btn_remind_hour).performClick();
        // The remind tap closes the page at once; the server call completes after that.
        assertTrue(page.isFinishing());
        // Polls the backend until the notice drops off its list.
        AppHost.until(() -> !listed("notice-002"));
        assertFalse("the server puts the notice off", listed("notice-002"));
    }

    @Test
    public void noticesReadOnTheirListPageLeaveRoomForTheNextPushedOne() throws Exception {
        // The controller is kept so the screen can be paused, stopped and resumed later.
        ActivityController<FragmentActivity> shown = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity screen = shown.get();
        push("notice-a", "1");
        push("notice-b", "1");
        push("notice-c", "1");
        WplNoticeFloatingPanel panel = screen.getWindow().getDecorView().findViewById(R.id.wpl_notice_floating_panel);
        // Three forced pushes give three cards.
        AppHost.until(() -> panel.getChildCount() == 3);
        assertEquals(3, panel.getChildCount());
        // the list page covers the screen while each notice is read there
        shown.pause().stop();
        // Iterates over a copy of the list, so the loop is unaffected if handleNoticeClick changes
        // it.
        for (WplNoticeInfoBean notice : new ArrayList<>(NoticeManager2.INSTANCE.getFloatNoticeList())) {
            NoticeManager2.INSTANCE.handleNoticeClick(screen, notice);
        }
        idle();
        shown.start().resume();
        idle();
        // After the three are read, a new push gives exactly one card, and it heads the pending
        // list.
        push("notice-d", "1");
        assertEquals(1, panel.getChildCount());
        assertEquals("notice-d", NoticeManager2.INSTANCE.getPendingNoticeList().get(0).getMessageguid());
    }

    @Test
    public void aPushThatIsNotForcedOrWhileForcedNoticesAreOffIsNoNotice() throws Exception {
        // forcenotice "0" yields no floating notice.
        push("notice-001", "0");
        assertTrue(NoticeManager2.INSTANCE.getFloatNoticeList().isEmpty());
        // the platform turns forced notices off: the app's next start loads that
        server.Store.APP_SWITCHES.put("wpl_forcenotice_open", "0");
        shadowOf(app).clearNextStartedActivities();
        try {
            assertEquals(WplMainActivity.class.getName(), AppHost.launch().getComponent().getClassName());
        } finally {
            // Restored even if the launch check fails, so later tests keep forced notices on.
            server.Store.APP_SWITCHES.put("wpl_forcenotice_open", "1");
        }
        push("notice-001", "1");
        assertTrue(NoticeManager2.INSTANCE.getFloatNoticeList().isEmpty());
        // Boolean.TRUE.equals treats a null value the same as false.
        assertFalse(Boolean.TRUE.equals(NoticeManager2.INSTANCE.getForceNoticeLiveData().getValue()));
    }

    @Test
    public void aTappedPushOpensThePageItNames() throws Exception {
        AppHost.open(WplMainActivity.class, main);
        shadowOf(app).clearNextStartedActivities();
        // An empty url together with androidenter naming the language page class.
        Intent tap = new Intent(app, WplPushTranslaterActivity.class).putExtra("url", "")
                .putExtra("androidenter", WplLanguageSettingActivity.class.getName());
        Activity entry = Robolectric.buildActivity(WplPushTranslaterActivity.class, tap).setup().get();
        // Waits up to 15000 for the page that the entry activity starts.
        Intent next = AppHost.next(15000);
        assertNotNull(next);
        assertEquals(WplLanguageSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("noticeTag"));
        // The entry activity finishes once it has handed on.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theHelpCentresImportantActivityIsShown() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // setUp set needsRefresh, so this refresh loads the help centre's activities as a fresh
        // process would.
        NoticeManager.INSTANCE.refreshNotices(screen);
        AppHost.until(() -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof app.dialog.ImportantActivityDialog));
        assertTrue("act-001 is shown", screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.dialog.ImportantActivityDialog));
    }
}
