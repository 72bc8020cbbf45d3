/*
 * Robolectric tests of the person chooser and of the list of chosen people. Each test first gets a
 * caller: a bare activity, or the demo applet page after sign-in. It starts the chooser through a
 * static go method, the plugin router or a bridge message sent from that page, and then builds the
 * recorded intent into a live activity. Rows are located by their text with find and clicked
 * through tap, and each wait for an asynchronous load is a condition handed to AppHost.until.
 * confirm passes the chooser's result back to the page's activity, so the page's bridge callback
 * receives the choice. draw writes PNG snapshots under target/ for someone to look at.
 */
package com.quaralia.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.AppHost;
import com.quaralia.app.R;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.widget.previewfile.PreviewFileActivity;
import com.quaralia.app.widget.chooseperson.bean.ChatGroupBean;
import com.quaralia.app.widget.chooseperson.bean.OUBean;
import com.quaralia.app.widget.chooseperson.bean.UserBean;
import com.quaralia.app.widget.chooseperson.view.activity.ChooseOrderActivity;
import com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity;
import com.quaralia.app.widget.chooseperson.view.fragment.ChooseOrderDialogFragment;
import com.quaralia.ec.view.AppletPageTest;
import com.quaralia.ec.view.ECWebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashSet;
import java.util.List;

import app.storage.StoragePaths;
import app.widget.chooseperson.fragment.ChooseMainFragment;

import shared.framework.app.widget.choose.model.ChooseBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * app 8: the chosen people, opened through ChooseOrderActivity.go, are listed; clearing them (after
 * the confirmation) hands back an empty choice, while a person who cannot be unpicked stays; a file
 * preview opened through PreviewFileActivity.go shows its url and, from a page, offers its download.
 * The chooser opened from a page (page.openLocal, util.invokePluginApi with goSelectPerson): its
 * people tab lists one level of units and people, a unit opening its level; the choice (people, or
 * units in unit mode) reaches the page's callback; the caller's unable people and most count hold;
 * a person unticked on the My groups tab shows unticked on the people tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseOrderTest {

    /**
     * The guid is also used as the display name, so rows and result entries can be matched by
     * guid. The clear test relies on canSelect false to keep that person chosen after the list is
     * cleared.
     */
    private static UserBean user(String guid, boolean canSelect) {
        UserBean user = new UserBean();
        user.userguid = guid;
        user.displayname = guid;
        user.canSelect = canSelect;
        return user;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void clearingTheChoiceKeepsOnlyFixedPeople() throws Exception {
        // The caller is a plain Activity, so go's startActivity is only recorded by its shadow and
        // the intent can be replayed below.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LinkedHashSet<UserBean> users = new LinkedHashSet<>();
        users.add(user("user-001", true));
        users.add(user("user-002", false));
        // Units and chat groups are passed as empty sets. The page built from this intent is then
        // expected to show the person list and hide the unit list.
        ChooseOrderActivity.go(caller, new ChooseBuilder(), users, new LinkedHashSet<OUBean>(),
                new LinkedHashSet<ChatGroupBean>(), 7);
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(ChooseOrderActivity.class.getName(), open.getComponent().getClassName());

        ChooseOrderActivity page = Robolectric.buildActivity(ChooseOrderActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, page.binding.personLayout.getVisibility());
        assertEquals(View.GONE, page.binding.ouLayout.getVisibility());
        // Idling runs the posted layout work, so the RecyclerView has created its two rows before
        // they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("both chosen people have their rows", 2, page.binding.personRecyclerView.getChildCount());
        // A positive height shows the list was actually measured and laid out, not just filled
        // with child views, so the snapshot below has something to show.
        assertTrue(page.binding.personRecyclerView.getHeight() > 0);
        draw(page.getWindow().getDecorView(), "choose-order");

        // The right toolbar action asks for confirmation in an AlertDialog; ShadowAlertDialog
        // hands back the dialog shown most recently.
        page.onNbRight(null, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clear action and the setting of the result run before the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        // The page is finished here so that its result code and result intent can be read through
        // its shadow. Of user-001 (selectable) and user-002 (not selectable), only user-002 should
        // remain.
        page.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        @SuppressWarnings("unchecked")
        List<UserBean> chosen = (List<UserBean>) shadowOf(page).getResultIntent().getSerializableExtra("choosedUser");
        assertEquals(1, chosen.size());
        assertEquals("user-002", chosen.get(0).userguid);
        assertTrue(page.isFinishing());
    }

    /**
     * Walks the tree depth first, children in index order, and returns the first TextView whose
     * text starts with the given text; it returns null when nothing matches. Because this is a
     * prefix match, a row such as "unit (2)" is found by its bare name. A name that is the prefix
     * of another name can also match the longer row if that row comes first in the tree.
     */
    static android.widget.TextView find(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text)) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** draws the view to target/name.png, to look at once */
    public static void draw(View root, String name) throws java.io.IOException {
        // Each size is clamped to at least 1 because Bitmap.createBitmap rejects a zero width or
        // height, which a view that has not been laid out reports.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist
        // or FileOutputStream throws FileNotFoundException.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void chosenPeopleAndDepartmentAreListedByName() throws Exception {
        AppHost.signIn("13800000000", "Demo@123");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The preselection is passed as comma-separated strings in the router map: two user guids
        // and one unit id. The reply object only receives the router's answer and is not checked.
        com.quaralia.plugin.router.PluginRouter.getInstance().callByPath(caller, "valvirio.provider.openNewPage", AppHost.map("method",
                "goSelectPerson", "selectedusers", "user-001,user-002", "selectedous", "ou-002", "requestcode", "7"), new AppHost.Reply());
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(ChoosePersonActivity.class.getName(), open.getComponent().getClassName());
        ChoosePersonActivity page = Robolectric.buildActivity(ChoosePersonActivity.class, open).setup().get();
        // The chooser fills in names after it opens. The test waits until the one preselected unit
        // has an ouname and every preselected person has a displayname.
        AppHost.until(() -> page.choosedOuBean.iterator().next().ouname != null && page.choosedUser.stream().allMatch(u -> u.displayname != null));

        // find matches by prefix, so the bottom bar's "selected" label is found even when more
        // text follows the resource string.
        find(page.getWindow().getDecorView(), page.getString(R.string.wpl_choose_preson_bottom_selected)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen list opens as a dialog fragment tagged "chosen". Its views sit in the
        // dialog's own window, not in the activity's view tree, so the dialog's decor view is
        // searched.
        View chosen = ((ChooseOrderDialogFragment) page.getSupportFragmentManager().findFragmentByTag("chosen"))
                .getDialog().getWindow().getDecorView();
        AppHost.until(() -> find(chosen, "李爱丽") != null);
        assertNotNull(find(chosen, "演示用户"));
        assertNotNull(find(chosen, "李爱丽"));
        // A unit row shows its name followed by the number of its people in parentheses, here 2.
        assertNotNull(find(chosen, "示例科技有限公司研发部 (2)"));
        draw(chosen, "choose-order-dialog");
    }

    /** signed in, the demo applet's page */
    private static ECWebFragment page() throws Exception {
        // Opens the demo applet's top page and waits until its WebView has loaded the versioned
        // index file from the apps folder.
        AppHost.signIn("13800000000", "Demo@123");
        ECWebFragment page = AppletPageTest.top(AppletPageTest.open("h5://demoapplet", "demoapplet"));
        AppletPageTest.loaded(page, "file://" + StoragePaths.INSTANCE.getAppsDir() + "demoapplet/1.0.0/index.html");
        return page;
    }

    /** the chooser that the page's call opens, its people tab shown with the top unit */
    private static ChoosePersonActivity chooser(ECWebFragment page, String message) throws Exception {
        // Sends the bridge message, waits until the page's activity records a start-for-result,
        // then takes that intent. The peek leaves the start queued, and the get afterwards
        // consumes it. The final wait is for the top unit's row, which shows that the first level
        // has loaded.
        AppletPageTest.send(page, message);
        AppHost.until(() -> shadowOf(page.getActivity()).peekNextStartedActivityForResult() != null);
        ChoosePersonActivity chooser = AppHost.open(ChoosePersonActivity.class, shadowOf(page.getActivity()).getNextStartedActivityForResult().intent);
        AppHost.until(() -> find(chooser.getWindow().getDecorView(), "示例科技有限公司") != null);
        return chooser;
    }

    /** taps the row named name (its check box when check), then runs the looper until rows show */
    private static void tap(ChoosePersonActivity chooser, String name, boolean check, String then) throws Exception {
        // The row is the parent of the TextView that matched. Its child 0 is used as the check
        // box, here and in the assertions further down.
        android.view.ViewGroup row = (android.view.ViewGroup) find(chooser.getWindow().getDecorView(), name).getParent();
        (check ? row.getChildAt(0) : row).performClick();
        AppHost.until(() -> find(chooser.getWindow().getDecorView(), then) != null);
    }

    /** the chooser confirmed; the page gets its answer to the call message */
    private static String confirm(ECWebFragment page, ChoosePersonActivity chooser, String message) {
        // The last evaluated script is recorded before confirming, so answer can tell the new
        // answer apart from any earlier one.
        String before = shadowOf((android.webkit.WebView) page.wvContainer).getLastEvaluatedJavascript();
        find(chooser.getWindow().getDecorView(), chooser.getString(R.string.confirm)).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not deliver activity results by itself. receiveResult matches the
        // chooser's intent to the page activity's start-for-result and hands it the chooser's code
        // and data, which is how the page's callback gets the choice.
        shadowOf(page.getActivity()).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return AppletPageTest.answer(page, message, before);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void peopleChosenOnThePeopleTabReachThePage() throws Exception {
        ECWebFragment page = page();
        String call = "EpointJSBridge://page:1/openLocal?{\"className\":\"" + ChoosePersonActivity.class.getName() + "\"}";
        ChoosePersonActivity chooser = chooser(page, call);
        // The steps are: open the top unit, tick a person in it, open the sub-unit, then tick a
        // person there. Each tap waits for a row that the step brings into view.
        tap(chooser, "示例科技有限公司", false, "李爱丽");
        tap(chooser, "李爱丽", false, "示例科技有限公司研发部");
        tap(chooser, "示例科技有限公司研发部", false, "王晓");
        tap(chooser, "王晓", false, "王晓");
        // The last tap waits on text that is already shown, so idling lets its selection update
        // finish before the snapshot and the count.
        shadowOf(Looper.getMainLooper()).idle();
        draw(chooser.getWindow().getDecorView(), "chooser-people");
        assertEquals(2, chooser.choosedUser.size());
        String answer = confirm(page, chooser, call);
        // The page's answer must report success and name both chosen people under choosedUser.
        assertTrue(answer, answer.contains("\"code\":1") && answer.contains("choosedUser") && answer.contains("李爱丽") && answer.contains("王晓"));
    }

    @Test
    public void aPersonUntickedOnMyGroupsIsUntickedOnThePeopleTab() throws Exception {
        ECWebFragment page = page();
        // Creates the chat group used below, containing the person who is ticked on the people
        // tab.
        app.home.HomePagesTest.groupWithAlice("选人组");
        ChoosePersonActivity chooser = chooser(page, "EpointJSBridge://page:1/openLocal?{\"className\":\"" + ChoosePersonActivity.class.getName() + "\"}");
        ChooseMainFragment main = (ChooseMainFragment) chooser.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChooseMainFragment).findFirst().get();
        tap(chooser, "示例科技有限公司", false, "李爱丽");
        tap(chooser, "李爱丽", false, "李爱丽");
        // Tabs are addressed by position: index 1 of names and tabs is the My groups tab.
        main.names.get(1).performClick();
        View groups = main.tabs.get(1).getView();
        AppHost.until(() -> find(groups, "选人组") != null);
        ((View) find(groups, "选人组").getParent()).performClick();
        AppHost.until(() -> find(groups, "李爱丽") != null);
        ((View) find(groups, "李爱丽").getParent()).performClick();
        assertTrue(chooser.choosedUser.isEmpty());
        main.names.get(0).performClick();
        // After switching back to the people tab, idling lets its list rebind, so the check box
        // reflects the shared selection and not its earlier state.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup row = (android.view.ViewGroup) find(main.tabs.get(0).getView(), "李爱丽").getParent();
        assertFalse(((android.widget.CheckBox) row.getChildAt(0)).isChecked());
    }

    @Test
    public void aUnitChosenInUnitModeReachesThePage() throws Exception {
        ECWebFragment page = page();
        String call = "EpointJSBridge://util:2/invokePluginApi?{\"path\":\"valvirio.provider.openNewPage\","
                + "\"dataMap\":{\"method\":\"goSelectPerson\",\"isouonly\":\"1\"}}";
        ChoosePersonActivity chooser = chooser(page, call);
        tap(chooser, "示例科技有限公司", false, "示例科技有限公司研发部");
        // In unit mode, the sub-unit is ticked through its check box while the rows of its people
        // are shown.
        tap(chooser, "示例科技有限公司研发部", true, "李爱丽");
        // Tapping a person in unit mode does not add them to the selection, as the empty
        // choosedUser below confirms.
        tap(chooser, "李爱丽", false, "李爱丽");
        assertEquals(1, chooser.choosedOuBean.size());
        assertTrue(chooser.choosedUser.isEmpty());
        String answer = confirm(page, chooser, call);
        assertTrue(answer, answer.contains("\"choosedOu\":[") && answer.contains("ou-002"));
    }

    @Test
    public void anUnablePersonAndOneOverTheMostStayUnticked() throws Exception {
        ECWebFragment page = page();
        ChoosePersonActivity chooser = chooser(page, "EpointJSBridge://util:3/invokePluginApi?{\"path\":\"valvirio.provider.openNewPage\","
                + "\"dataMap\":{\"method\":\"goSelectPerson\",\"unableselectusers\":\"user-002\",\"maxchoosecount\":\"1\"}}");
        tap(chooser, "示例科技有限公司", false, "李爱丽");
        // The person in the top unit's level is the unable one, so tapping them leaves the
        // selection empty.
        tap(chooser, "李爱丽", false, "李爱丽");
        assertTrue(chooser.choosedUser.isEmpty());
        tap(chooser, "示例科技有限公司研发部", false, "王晓");
        tap(chooser, "演示用户", false, "王晓");
        // With user-001 already chosen and a maximum of 1, tapping a second person leaves the
        // count at 1.
        tap(chooser, "王晓", false, "王晓");
        assertEquals(1, chooser.choosedUser.size());
        assertEquals("user-001", chooser.choosedUser.iterator().next().userguid);
    }

    @Test
    public void aChatGroupTickedOverTheMostStaysUnchosen() throws Exception {
        ECWebFragment page = page();
        app.home.HomePagesTest.groupWithAlice("选人组");
        ChoosePersonActivity chooser = chooser(page, "EpointJSBridge://util:4/invokePluginApi?{\"path\":\"valvirio.provider.openNewPage\","
                + "\"dataMap\":{\"method\":\"goSelectPerson\",\"maxchoosecount\":\"1\"}}");
        ChooseMainFragment main = (ChooseMainFragment) chooser.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChooseMainFragment).findFirst().get();
        tap(chooser, "示例科技有限公司", false, "李爱丽");
        tap(chooser, "李爱丽", false, "李爱丽");
        assertEquals(1, chooser.choosedUser.size());
        // Tab index 2 is the chat group tab.
        main.names.get(2).performClick();
        View chats = main.tabs.get(2).getView();
        AppHost.until(() -> find(chats, "选人组") != null);
        ((View) find(chats, "选人组").getParent()).performClick();
        assertTrue(chooser.choosedChatGroup.isEmpty());
    }

    /**
     * Runs after every test in this class.
     */
    @org.junit.After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void previewOpensTheFileAndFromAPageOffersItsDownload() throws Exception {
        String url = "http://127.0.0.1/preview/a.pdf";
        // The same url is passed twice; the test checks that the preview's web view loads it.
        PreviewFileActivity.go(RuntimeEnvironment.getApplication(), url, "a.pdf", url, "-1", true);
        Intent open = AppHost.next(2000);
        PreviewFileActivity page = Robolectric.buildActivity(PreviewFileActivity.class, open).setup().get();
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        // The toolbar's right action should start DownloadActivity, which is taken from the next
        // started intent.
        page.findViewById(R.id.toolbar_right_a).performClick();
        Intent download = AppHost.next(2000);
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
    }
}
