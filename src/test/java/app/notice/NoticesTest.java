package app.notice;

import android.app.Application;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.R;
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean;
import com.quaralia.valvirio.service.provider.IWplLifecycleCallbacksServiceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.api.MessageRepository;
import app.api.NoticeChannelRepository;
import app.common.ConfigStore;
import app.dialog.ImportantActivityDialog;
import app.dialog.MaintenanceNoticeDialog;
import app.home.HomeTestSupport;
import app.notice.list.NoticeListViewModel;
import app.valvirio.auth.NoticeManager;
import app.valvirio.auth.NoticeManager2;
import lib.core.frame.common.helper.ConfigManager;
import service.locator.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * home 8: notices: the floating notice on each activity (NoticeFloatingLifecycle), the notice list
 * (NoticeListViewModel: paging, put off), the help centre's important activity and maintenance dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoticesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.signIn(HomeTestSupport.start());
        ConfigStore.INSTANCE.putString("wpl_forcenotice_open", "1");
    }

    @Test
    public void floatingPanelShowsTheChannelNoticesOnTheActivity() throws Exception {
        app.registerActivityLifecycleCallbacks(ServiceLocator.getService(IWplLifecycleCallbacksServiceProvider.class).getNoticeFloatingLifecycle());
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewGroup panel = page.getWindow().getDecorView().findViewById(R.id.wpl_notice_floating_panel);
        assertNotNull(panel);
        NoticeManager2.INSTANCE.loadNoticeList();
        HomeTestSupport.await(() -> panel.getChildCount() > 0);
        assertEquals(NoticeManager2.INSTANCE.getFloatNoticeList().size(), panel.getChildCount());
        NoticeManager2.INSTANCE.cancelCountdown();
    }

    @Test
    public void noticeListPagesFromTheFloatingOnesThenTheServerAndPutsOneOff() throws Exception {
        WplNoticeInfoBean first = NoticeManager2.INSTANCE.getGson().fromJson(NoticeChannelRepository.INSTANCE
                .getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist").get(0), WplNoticeInfoBean.class);
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();
        NoticeManager2.INSTANCE.getFloatNoticeList().add(first);

        NoticeListViewModel model = new NoticeListViewModel();
        List<List<WplNoticeInfoBean>> pages = new ArrayList<>();
        model.getNoticeLiveData().observeForever(pages::add);
        model.loadNextPage();
        assertEquals(1, pages.get(0).size());
        assertFalse(model.getMoreLiveData().getValue());
        model.loadNextPage();
        HomeTestSupport.await(() -> pages.size() > 1 || model.getMoreLiveData().getValue() == null);
        assertFalse(model.getMoreLiveData().getValue());

        int before = NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().get("total").getAsInt();
        model.scheduleRemind(first, 30);
        HomeTestSupport.await(() -> NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom()
                .get("total").getAsInt() < before);
        assertEquals(before - 1, NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().get("total").getAsInt());
    }

    @Test
    public void readOnTheForcedNoticeIsKeptOnTheServerAndListingLeavesItUnread() throws Exception {
        com.quaralia.plugin.router.PluginRouter.getInstance().init(app);
        com.google.gson.JsonArray listed = NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist");
        WplNoticeInfoBean first = NoticeManager2.INSTANCE.getGson().fromJson(listed.get(0), WplNoticeInfoBean.class);
        assertEquals("0", status(first.getMessageguid()));
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();
        NoticeManager2.INSTANCE.getFloatNoticeList().add(first);
        android.app.Activity single = Robolectric.buildActivity(com.quaralia.valvirio.features.notice.view.WplNoticeSingleActivity.class).setup().get();
        single.findViewById(R.id.btn_read).performClick();
        HomeTestSupport.await(() -> "1".equals(status(first.getMessageguid())));
        assertEquals("1", status(first.getMessageguid()));
    }

    private static String status(String guid) {
        for (com.google.gson.JsonElement n : NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist")) {
            if (guid.equals(n.getAsJsonObject().get("messageguid").getAsString())) return n.getAsJsonObject().get("status").getAsString();
        }
        return null;
    }

    @Test
    public void helpCentreNoticesAreShownAndConfirmingMarksThemRead() throws Exception {
        ConfigManager.getInstance().setLogin(true);
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeManager.INSTANCE.fetchNotices(page);
        HomeTestSupport.await(() -> page.getSupportFragmentManager().findFragmentByTag("important_activity_dialog") != null
                && page.getSupportFragmentManager().findFragmentByTag("maintain_dialog") != null);
        ImportantActivityDialog activity = (ImportantActivityDialog) page.getSupportFragmentManager().findFragmentByTag("important_activity_dialog");
        MaintenanceNoticeDialog maintenance = (MaintenanceNoticeDialog) page.getSupportFragmentManager().findFragmentByTag("maintain_dialog");
        HomeTestSupport.await(() -> activity.getView() != null && maintenance.getView() != null);
        activity.getView().findViewById(R.id.iv_activities_close).performClick();
        assertEquals("act-001", ConfigStore.INSTANCE.getString("activitiesReadId"));

        maintenance.getView().findViewById(R.id.btn_maintenance_confirm).performClick();
        HomeTestSupport.await(() -> MessageRepository.INSTANCE.getMessageList(0, 10, 1).blockingFirst().getCustom()
                .getAsJsonArray("noticelist").size() == 0);
        assertEquals(0, MessageRepository.INSTANCE.getMessageList(0, 10, 1).blockingFirst().getCustom().getAsJsonArray("noticelist").size());
    }

    /** HelperDialog: the screenshot goes to the help centre applet, which the backend serves. */
    @Test
    public void helperDialogTakesTheScreenshotToTheHelpCentre() throws Exception {
        java.io.File shot = new java.io.File(app.getCacheDir(), "shot.png");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        app.dialog.HelperDialog dialog = new app.dialog.HelperDialog(shot.getPath());
        dialog.showDialog(page.getSupportFragmentManager());
        HomeTestSupport.await(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.btn_helper_yes).performClick();
        android.content.Intent help = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("h5://helpcenter?type=1&filepath=" + shot.getPath(), help.getStringExtra("pageUrl"));
        com.quaralia.ec.view.ECWebActivity web = Robolectric.buildActivity(com.quaralia.ec.view.ECWebActivity.class, help).setup().get();
        android.webkit.WebView[] view = new android.webkit.WebView[1];
        HomeTestSupport.await(() -> (view[0] = find(web.getWindow().getDecorView())) != null
                && org.robolectric.Shadows.shadowOf(view[0]).getLastLoadedUrl() != null);
        String loaded = org.robolectric.Shadows.shadowOf(view[0]).getLastLoadedUrl();
        org.junit.Assert.assertTrue(loaded, loaded.contains("/ec/apps/helpcenter/1.0.0/index.html?type=1&filepath=" + shot.getPath()));
    }

    private static android.webkit.WebView find(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
