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
import com.quaralia.valvirio.features.notice.view.WplNoticeSingleActivity;
import com.quaralia.valvirio.service.provider.IWplLifecycleCallbacksServiceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import app.api.NoticeChannelRepository;
import app.common.ConfigStore;
import app.valvirio.auth.NoticeManager;
import app.valvirio.auth.NoticeManager2;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.mutualpull.WplPushTranslaterActivity;
import com.quaralia.valvirio.features.setting.view.WplLanguageSettingActivity;
import service.locator.ServiceLocator;

import static com.quaralia.valvirio.features.Shell.await;
import static com.quaralia.valvirio.features.Shell.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * start 9 and 10: a pushed forced notice reaches the floating panel, which opens the notice page;
 * "remind me in an hour" puts the notice off on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticeAndPushTest {

    private Application app;

    @Before
    public void start() throws Exception {
        app = Shell.startSignedIn();
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();
        NoticeManager2.INSTANCE.getPendingNoticeList().clear();
        // what AppApplication registers: the floating notice panel on every screen
        app.registerActivityLifecycleCallbacks(ServiceLocator.getService(IWplLifecycleCallbacksServiceProvider.class).getNoticeFloatingLifecycle());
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
        app.sendBroadcast(new Intent("com.quaralia.pushplugin.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("PushMessage", message.toString()));
        idle();
    }

    private static boolean listed(String guid) {
        JsonArray list = NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist");
        for (int i = 0; i < list.size(); i++) {
            if (guid.equals(list.get(i).getAsJsonObject().get("messageguid").getAsString())) return true;
        }
        return false;
    }

    private static void swipeDown(View card) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 60, 0));
    }

    @Test
    public void aPushedForcedNoticeOpensItsPageWhichPutsItOffForAnHour() {
        ConfigStore.INSTANCE.putString("wpl_forcenotice_open", "1");
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue("the notice is listed before", listed("notice-002"));
        push("notice-002", "1");
        WplNoticeFloatingPanel panel = screen.getWindow().getDecorView().findViewById(R.id.wpl_notice_floating_panel);
        assertNotNull(panel);
        View card = await(() -> panel.getChildCount() > 0 ? panel.getChildAt(0) : null);
        assertNotNull("the pushed notice shows as a card", card);

        swipeDown(card);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WplNoticeSingleActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WplNoticeSingleActivity.class, intent).setup().get();
        assertEquals("新版证书服务上线", ((TextView) page.findViewById(R.id.tv_notice_title)).getText().toString());
        page.findViewById(R.id.btn_remind_hour).performClick();
        assertTrue(page.isFinishing());
        assertNotNull("the server puts the notice off", await(() -> listed("notice-002") ? null : true));
    }

    @Test
    public void aPushThatIsNotForcedOrWhileForcedNoticesAreOffIsNoNotice() {
        ConfigStore.INSTANCE.putString("wpl_forcenotice_open", "1");
        push("notice-001", "0");
        assertTrue(NoticeManager2.INSTANCE.getFloatNoticeList().isEmpty());
        ConfigStore.INSTANCE.putString("wpl_forcenotice_open", "0");
        push("notice-001", "1");
        assertTrue(NoticeManager2.INSTANCE.getFloatNoticeList().isEmpty());
        assertFalse(Boolean.TRUE.equals(NoticeManager2.INSTANCE.getForceNoticeLiveData().getValue()));
    }

    @Test
    public void aTappedPushOpensThePageItNames() {
        ServiceLocator.getService(ICommonInfoProvider.class).setMainActivityAlive(true);
        Intent tap = new Intent(app, WplPushTranslaterActivity.class).putExtra("url", "")
                .putExtra("androidenter", WplLanguageSettingActivity.class.getName());
        Activity entry = Robolectric.buildActivity(WplPushTranslaterActivity.class, tap).setup().get();
        Intent next = await(() -> shadowOf(app).getNextStartedActivity());
        assertNotNull(next);
        assertEquals(WplLanguageSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("noticeTag"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void theHelpCentresImportantActivityIsShown() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeManager.INSTANCE.refreshNotices(screen);
        assertNotNull("act-001 is shown", await(() -> screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.dialog.ImportantActivityDialog).findFirst().orElse(null)));
    }
}
