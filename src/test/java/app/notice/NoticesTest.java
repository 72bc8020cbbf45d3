/*
 * Exercises the notice features of the signed-in app under Robolectric: the floating notice panel
 * on the main page, a pushed forced notice, the notice list's paging and put-off, marking a forced
 * notice read, the help centre's activity and maintenance dialogs, and the helper dialog's
 * hand-off to a web page. Before each test, setUp resets NoticeManager's refresh flag and signs
 * in, and closePages runs after each test. NoticeManager2's float and pending lists are
 * process-wide singletons shared by all tests, so tests that fill them clear them first or
 * afterwards. Server state is read back from the first listing page of 10 through
 * NoticeChannelRepository or MessageRepository.
 */
package app.notice;

import android.app.Application;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.quaralia.app.R;
import com.quaralia.valvirio.features.notice.bean.WplNoticeInfoBean;
import com.quaralia.app.AppHost;
import com.quaralia.valvirio.features.main.WplMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.api.MessageRepository;
import app.api.NoticeChannelRepository;
import app.common.ConfigStore;
import app.dialog.ImportantActivityDialog;
import app.dialog.MaintenanceNoticeDialog;
import app.notice.list.NoticeListViewModel;
import app.valvirio.auth.NoticeManager;
import app.valvirio.auth.NoticeManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Notices: the floating notice on each activity (NoticeFloatingLifecycle), the notice list
 * (NoticeListViewModel: paging, put off), the help centre's important activity and maintenance dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    /**
     * The Robolectric application, used to send the push broadcast and to find the cache
     * directory.
     */
    private Application app;
    /**
     * The intent that AppHost.signIn returns, used to open the main page in the signed-in state.
     */
    private android.content.Intent main;

    @Before
    public void setUp() throws Exception {
        // Runs before signIn, so the flag is already set when the sign-in path reads it.
        NoticeManager.INSTANCE.setNeedsRefresh(true); // as in a fresh process
        main = AppHost.signIn("13800000000", "Demo@123");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void closePages() {
        // As a JUnit @After method, this runs after every test, including tests that fail.
        AppHost.closePages();
    }

    /** After sign-in the main page floats the channel's notices (forced notices on, as the platform serves them). */
    @Test
    public void floatingPanelShowsTheChannelNoticesOnTheActivity() throws Exception {
        // Opens the main page with the intent from sign-in.
        WplMainActivity page = AppHost.open(WplMainActivity.class, main);
        ViewGroup panel = page.getWindow().getDecorView().findViewById(R.id.wpl_notice_floating_panel);
        assertNotNull(panel);
        // Notices arrive asynchronously, so the test waits for the panel to gain children;
        // asserting straight away could see an empty panel.
        AppHost.until(() -> panel.getChildCount() > 0);
        org.junit.Assert.assertTrue(panel.getChildCount() > 0);
        // The panel holds one child per entry in NoticeManager2's float list; for example, three
        // floating notices give three children.
        assertEquals(NoticeManager2.INSTANCE.getFloatNoticeList().size(), panel.getChildCount());
        // NoticeManager2 is a singleton that outlives the test, so its countdown is cancelled
        // before the test ends.
        NoticeManager2.INSTANCE.cancelCountdown();
    }

    /** a forced notice pushed without a title or content floats all the same */
    @Test
    public void aForcedNoticePushedWithoutTitleOrContentFloats() {
        // The push action is aimed at the app's own package. Its customContent sets forcenotice to
        // "1" and gives a messageguid with an empty url, but has no title or content keys.
        app.sendBroadcast(new android.content.Intent("com.quaralia.pushplugin.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("PushMessage", "{\"customContent\":{\"forcenotice\":\"1\",\"messageguid\":\"pushed-1\",\"urltype\":\"0\",\"url\":\"\"}}"));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // float list is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The check matches on messageguid, so other entries already floating do not change the
        // result.
        org.junit.Assert.assertTrue(NoticeManager2.INSTANCE.getFloatNoticeList().stream().anyMatch(n -> "pushed-1".equals(n.getMessageguid())));
        NoticeManager2.INSTANCE.cancelCountdown();
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();   // as a fresh process has them
        // Both lists are emptied so the pushed notice does not carry over to later tests that
        // share the singleton.
        NoticeManager2.INSTANCE.getPendingNoticeList().clear();
    }

    /**
     * The float list is seeded with the server's first channel notice, and the list model's first
     * page comes from it.
     */
    @Test
    public void noticeListPagesFromTheFloatingOnesThenTheServerAndPutsOneOff() throws Exception {
        // Takes the first entry of infolist from channel page 1 (size 10) and turns it into a
        // WplNoticeInfoBean with NoticeManager2's Gson.
        WplNoticeInfoBean first = NoticeManager2.INSTANCE.getGson().fromJson(NoticeChannelRepository.INSTANCE
                .getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist").get(0), WplNoticeInfoBean.class);
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();
        NoticeManager2.INSTANCE.getFloatNoticeList().add(first);

        NoticeListViewModel model = new NoticeListViewModel();
        List<List<WplNoticeInfoBean>> pages = new ArrayList<>();
        // observeForever needs no lifecycle owner. Each posted page is appended, so pages.get(0)
        // is the first page.
        model.getNoticeLiveData().observeForever(pages::add);
        model.loadNextPage();
        // The first loadNextPage gives exactly the one seeded floating notice, and the more flag
        // is false.
        assertEquals(1, pages.get(0).size());
        assertFalse(model.getMoreLiveData().getValue());
        model.loadNextPage();
        // The second load counts as finished when either a new page is posted or the more flag
        // goes null.
        AppHost.until(() -> pages.size() > 1 || model.getMoreLiveData().getValue() == null);
        assertFalse(model.getMoreLiveData().getValue());

        // Records the server total, puts the first notice off for 30, and waits for the total to
        // drop. It must drop by exactly one; for example, a total of 5 becomes 4.
        int before = NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().get("total").getAsInt();
        model.scheduleRemind(first, 30);
        AppHost.until(() -> NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom()
                .get("total").getAsInt() < before);
        assertEquals(before - 1, NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().get("total").getAsInt());
    }

    /**
     * Marks the seeded forced notice read from the single-notice activity and checks the server
     * listing.
     */
    @Test
    public void readOnTheForcedNoticeIsKeptOnTheServerAndTheNextStartLeavesItOut() throws Exception {
        com.google.gson.JsonArray listed = NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist");
        WplNoticeInfoBean first = NoticeManager2.INSTANCE.getGson().fromJson(listed.get(0), WplNoticeInfoBean.class);
        // Precondition: before it is read, the notice is listed with status "0".
        assertEquals("0", status(first.getMessageguid()));
        NoticeManager2.INSTANCE.getFloatNoticeList().clear();
        NoticeManager2.INSTANCE.getFloatNoticeList().add(first);
        // setup() drives the activity through create, start and resume before its read button is
        // clicked.
        android.app.Activity single = Robolectric.buildActivity(com.quaralia.valvirio.features.notice.view.WplNoticeSingleActivity.class).setup().get();
        single.findViewById(R.id.btn_read).performClick();
        // the listing that the next start floats (NoticeManager2.loadNoticeList) leaves it out
        AppHost.until(() -> status(first.getMessageguid()) == null);
        assertNull(status(first.getMessageguid()));
    }

    /**
     * Scans the first page of 10 channel notices for the guid and returns that notice's status
     * string. It returns null when the guid is not listed, so a notice beyond the first ten also
     * reads as null. guid must not be null, because equals is called on it.
     */
    private static String status(String guid) {
        for (com.google.gson.JsonElement n : NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10).blockingFirst().getCustom().getAsJsonArray("infolist")) {
            if (guid.equals(n.getAsJsonObject().get("messageguid").getAsString())) return n.getAsJsonObject().get("status").getAsString();
        }
        return null;
    }

    @Test
    public void helpCentreNoticesAreShownAndConfirmingMarksThemRead() throws Exception {
        // A plain FragmentActivity hosts the dialogs, and fetchNotices shows them on its fragment
        // manager.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeManager.INSTANCE.fetchNotices(page);
        // Both dialogs are added asynchronously, so the test waits until both tags are present.
        AppHost.until(() -> page.getSupportFragmentManager().findFragmentByTag("important_activity_dialog") != null
                && page.getSupportFragmentManager().findFragmentByTag("maintain_dialog") != null);
        ImportantActivityDialog activity = (ImportantActivityDialog) page.getSupportFragmentManager().findFragmentByTag("important_activity_dialog");
        MaintenanceNoticeDialog maintenance = (MaintenanceNoticeDialog) page.getSupportFragmentManager().findFragmentByTag("maintain_dialog");
        // A fragment's view exists only after its transaction runs, so the test waits for both
        // views before clicking.
        AppHost.until(() -> activity.getView() != null && maintenance.getView() != null);
        activity.getView().findViewById(R.id.iv_activities_close).performClick();
        // Closing the activity dialog stores that activity's id under the activitiesReadId key.
        assertEquals("act-001", ConfigStore.INSTANCE.getString("activitiesReadId"));

        maintenance.getView().findViewById(R.id.btn_maintenance_confirm).performClick();
        // Confirming maintenance is checked through the message list (page 0, size 10, type 1),
        // whose noticelist must become empty.
        AppHost.until(() -> MessageRepository.INSTANCE.getMessageList(0, 10, 1).blockingFirst().getCustom()
                .getAsJsonArray("noticelist").size() == 0);
        assertEquals(0, MessageRepository.INSTANCE.getMessageList(0, 10, 1).blockingFirst().getCustom().getAsJsonArray("noticelist").size());
    }

    /** the important activity dialog is as high as it is wide, and the close icon's height more */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xhdpi")
    public void importantActivityDialogLeavesRoomForTheCloseIcon() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoticeManager.INSTANCE.fetchNotices(page);
        AppHost.until(() -> page.getSupportFragmentManager().findFragmentByTag("important_activity_dialog") != null);
        ImportantActivityDialog activity = (ImportantActivityDialog) page.getSupportFragmentManager().findFragmentByTag("important_activity_dialog");
        // The window size is set after the dialog lays out, so the test waits for a height greater
        // than zero.
        AppHost.until(() -> activity.getView() != null && activity.getDialog().getWindow().getAttributes().height > 0);
        android.view.WindowManager.LayoutParams size = activity.getDialog().getWindow().getAttributes();
        // The height must equal the width plus the close icon's height, within 1 pixel for
        // rounding; for example, a width of 600 and an icon of 60 give 660.
        assertEquals(size.width + activity.getView().findViewById(R.id.iv_activities_close).getLayoutParams().height, size.height, 1.0);
    }

    /** HelperDialog: the screenshot goes to the help centre applet, which the backend serves. */
    @Test
    public void helperDialogTakesTheScreenshotToTheHelpCentre() throws Exception {
        // Only the path is used; the file itself is never created.
        java.io.File shot = new java.io.File(app.getCacheDir(), "shot.png");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        app.dialog.HelperDialog dialog = new app.dialog.HelperDialog(shot.getPath());
        dialog.showDialog(page.getSupportFragmentManager());
        AppHost.until(() -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.btn_helper_yes).performClick();
        // Clicking yes starts an activity from the host, and the shadow returns that intent.
        android.content.Intent help = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
        // pageUrl is the h5 help centre address with type=1, and the raw file path is appended as
        // filepath.
        assertEquals("h5://helpcenter?type=1&filepath=" + shot.getPath(), help.getStringExtra("pageUrl"));
        com.quaralia.ec.view.ECWebActivity web = Robolectric.buildActivity(com.quaralia.ec.view.ECWebActivity.class, help).setup().get();
        // A one-element array lets the lambda below store the WebView it finds.
        android.webkit.WebView[] view = new android.webkit.WebView[1];
        // Waits until a WebView exists and it has loaded a URL.
        AppHost.until(() -> (view[0] = find(web.getWindow().getDecorView())) != null
                && org.robolectric.Shadows.shadowOf(view[0]).getLastLoadedUrl() != null);
        String loaded = org.robolectric.Shadows.shadowOf(view[0]).getLastLoadedUrl();
        // The loaded URL must point at the help centre applet's index page with the same query.
        // The URL is passed as the failure message.
        org.junit.Assert.assertTrue(loaded, loaded.contains("/ec/apps/helpcenter/1.0.0/index.html?type=1&filepath=" + shot.getPath()));
    }

    /**
     * Searches depth-first in pre-order, checking the view itself first. It returns the first
     * WebView found, or null when there is none.
     */
    private static android.webkit.WebView find(android.view.View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = find(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }
}
