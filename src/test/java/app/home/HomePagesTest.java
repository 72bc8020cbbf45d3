/*
 * Opens the home pages the way the main pager does, by route with a tab guid extra, inside a bare
 * FragmentActivity, and checks what each shows against data from the backend after a sign-in made
 * before every test. Since loading is asynchronous, each test waits with HomeTestSupport.await
 * until its view or adapter is filled before asserting. Shared helpers find text in a view tree,
 * list the portal's application names, run a repository call until its callback answers, create a
 * group holding user-002, and locate a group by name in an expandable list. The web page tests
 * drive an ECWebFragment's runtime events and title menu directly.
 */
package app.home;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaralia.pagerouter.core.PageRouter;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.quaralia.ec.view.ECWebFragment;

import app.contact.fragment.ContactFragment;
import app.contact.fragment.GroupFragment;
import app.contact.fragment.OfflineChatGroupFragment;
import app.contact.group.MyGroupRepository;
import app.contact.menu.address.AddressBookFragment;
import app.home.portal.ui.PortalFragment;
import app.ui.binding.DimensionItemBinding;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home pages opened through their routes, as the main page opens them:
 * the portal (/fragment/mainmodule), the contacts (/fragment/m820contact, /fragment/contact, the recent
 * contacts of /fragment/maincontact),
 * the user centre (/fragment/usercenter); a web page's reminds (ECWebFragment with RemindManager and ApiEventDelegator).
 */
@RunWith(RobolectricTestRunner.class)
public class HomePagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ICommonInfoProvider info;

    @Before
    public void setUp() throws Exception {
        // Starts the test environment and signs in before each test, so every page loads as a
        // signed-in user.
        info = HomeTestSupport.start();
        HomeTestSupport.signIn(info);
    }

    /** Opens the page of path (with tabguid) in an activity, as the main pager does. */
    private static Fragment open(String path) {
        // The route's navigation returns the fragment itself, with tabguid set to a fixed tab
        // value.
        Fragment page = (Fragment) PageRouter.getsInstance().build(path).withString("tabguid", "tab-home").navigation();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment and creates its view before open returns, so callers can
        // read its view at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /**
     * Searches depth first, checking a view before its children, and returns the first TextView
     * whose text contains the given text, or null if none does; a TextView matching itself is
     * returned at once.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void portalShowsTheCardsOfTheUsersPortal() throws Exception {
        PortalFragment portal = (PortalFragment) open("/fragment/mainmodule");
        // Waits until the portal data has arrived and at least two cards are in the container,
        // then asserts there are exactly two.
        HomeTestSupport.await(() -> portal.getViewModel().getPortalDetailLiveData().getValue() != null
                && portal.getBinding().llCardContainer.getChildCount() >= 2);
        assertEquals(2, portal.getBinding().llCardContainer.getChildCount());
        assertNotNull("the header shows the portal's name", find(portal.getView(), "工作台"));
        assertNotNull(find(portal.getBinding().llCardContainer, "常用应用"));
        // the application card (type 0) shows the user's applications, and one added shows after a refresh
        assertEquals(java.util.List.of("示例小程序", "通知公告"), appNames(portal));
        // The test expects status code 1 for adding app-004.
        assertEquals(1, com.quaralia.app.restapi.SystemApiCall.addApplication("app-004").blockingFirst().getStatus().getCode());
        portal.getViewModel().refreshCards();
        // After the refresh the new application shows as a third name at the end of the list.
        HomeTestSupport.await(() -> appNames(portal).size() == 3);
        assertEquals(java.util.List.of("示例小程序", "通知公告", "证书服务"), appNames(portal));
        // the refreshed cards reach the page compared with the ones shown
        assertNotNull(portal.getViewModel().getPortalDetailLiveData().getValue().getIndexDiff());
    }

    private static java.util.List<String> appNames(PortalFragment portal) {
        // Only GridCardView children are read; any other kind of card adds no names, and an empty
        // container gives an empty list.
        java.util.List<String> names = new java.util.ArrayList<>();
        ViewGroup cards = portal.getBinding().llCardContainer;
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i) instanceof com.quaralia.app.widget.card.gridcard.GridCardView) {
                for (com.quaralia.app.bean.ApplicationBean a : ((com.quaralia.app.widget.card.gridcard.GridCardView) cards.getChildAt(i)).getAppBeans()) {
                    names.add(a.getApplicationname());
                }
            }
        }
        return names;
    }

    @Test
    public void addressBookShowsTheDimensionsAndOpensTheNextDepartment() throws Exception {
        Fragment menu = open("/fragment/m820contact");
        // A one-slot array, because a lambda can only capture effectively final locals, yet it has
        // to hand the found fragment back out.
        AddressBookFragment[] book = new AddressBookFragment[1];
        HomeTestSupport.await(() -> {
            // The address book is a child fragment of the menu page, so it is looked up in the
            // menu's child fragment manager.
            for (Fragment f : menu.getChildFragmentManager().getFragments()) if (f instanceof AddressBookFragment) book[0] = (AddressBookFragment) f;
            return book[0] != null && book[0].binding.dimensionContainer.getChildCount() > 0;
        });
        ViewGroup dimension = (ViewGroup) book[0].binding.dimensionContainer.getChildAt(0);
        androidx.recyclerview.widget.RecyclerView ous = DimensionItemBinding.bind(dimension).ouRecyclerView;
        // A RecyclerView creates its row views only after measure and layout; without these two
        // calls getChildAt(0) would be null.
        ous.measure(0, 0);
        ous.layout(0, 0, 320, 480);
        ous.getChildAt(0).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("NextDepartmentActivity"));
        // Clicking the first unit opens NextDepartmentActivity with a non-empty ouGuid.
        assertTrue(next.getStringExtra("ouGuid").length() > 0);
        // the unit's page lists its departments and people
        FragmentActivity unit = (FragmentActivity) Robolectric.buildActivity(com.quaralia.app.v820.main.contact.organizational.NextDepartmentActivity.class, next).setup().get();
        ContactFragment[] people = new ContactFragment[1];
        HomeTestSupport.await(() -> {
            for (Fragment f : unit.getSupportFragmentManager().getFragments()) if (f instanceof ContactFragment) people[0] = (ContactFragment) f;
            return people[0] != null && people[0].ouAdapter != null && people[0].ouAdapter.getItemCount() > 0;
        });
        // The page's ContactFragment receives that value under the key ouguid, spelled in lower
        // case.
        assertEquals(next.getStringExtra("ouGuid"), people[0].getArguments().getString("ouguid"));
    }

    @Test
    public void addressBookOpensTheUsersGroups() throws Exception {
        Fragment menu = open("/fragment/m820contact");
        AddressBookFragment[] book = new AddressBookFragment[1];
        HomeTestSupport.await(() -> {
            for (Fragment f : menu.getChildFragmentManager().getFragments()) if (f instanceof AddressBookFragment) book[0] = (AddressBookFragment) f;
            // The presenter must exist before the group row click can be handled.
            return book[0] != null && book[0].presenter != null;
        });
        book[0].binding.myGroupLayout.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("ContactMyGroupActivity"));
    }

    @Test
    public void organisationContactsDrillDownToAPersonsDetail() throws Exception {
        ContactFragment contacts = (ContactFragment) open("/fragment/contact");
        HomeTestSupport.await(() -> contacts.ouAdapter != null && contacts.ouAdapter.getItemCount() > 0);
        assertEquals("ou-001", contacts.ouAdapter.getItem(0).get("ouguid"));
        // Clicking the first unit, ou-001, loads its two rows, and the parent row list also holds
        // two entries.
        contacts.onItemClick(contacts.ouAdapter, null, 0);
        HomeTestSupport.await(() -> contacts.ouAdapter.getItemCount() == 2);
        assertEquals(2, contacts.parentOuAdapter.getItemCount());
        // Of the two rows the one with view type 1 is taken as the person; clicking it starts a
        // page for user-002.
        int person = contacts.ouAdapter.getItemViewType(0) == 1 ? 0 : 1;
        contacts.onItemClick(contacts.ouAdapter, null, person);
        assertEquals("user-002", shadowOf(app).getNextStartedActivity().getStringExtra("userguid"));
        // Going up returns true and leaves one row; a second call at the top returns false.
        assertTrue(contacts.locateParentOu());
        HomeTestSupport.await(() -> contacts.ouAdapter.getItemCount() == 1);
        assertEquals(1, contacts.ouAdapter.getItemCount());
        assertFalse(contacts.locateParentOu());
    }

    @Test
    public void aSubUnitShowsItsParentUnitsRow() throws Exception {
        ContactFragment contacts = (ContactFragment) open("/fragment/contact");
        HomeTestSupport.await(() -> contacts.ouAdapter != null && contacts.ouAdapter.getItemCount() > 0);
        // Entering a sub-unit makes the parent unit's row container visible.
        contacts.onItemClick(contacts.ouAdapter, null, 0);
        HomeTestSupport.await(() -> contacts.parentOuAdapter != null);
        assertEquals(View.VISIBLE, contacts.binding.parentOuContainer.getVisibility());
    }

    @Test
    public void contactsTabListsTheRecentContactsFromTheServer() throws Exception {
        // Records user-002 as a recent contact on the server before the tab is opened, so exactly
        // one recent entry is expected.
        assertEquals("ok", run(r -> new lib.base.app.model.RecentContactModel().updateUser(-1, java.util.Map.of("userguid", "user-002"), r)));
        app.contact.fragment.MainContactFragment contacts = (app.contact.fragment.MainContactFragment) open("/fragment/maincontact");
        HomeTestSupport.await(() -> contacts.recentUserAdapter != null && contacts.recentUserAdapter.getItemCount() > 0);
        assertEquals(1, contacts.recentUserAdapter.getItemCount());
        // Laid out by hand so the list creates rows whose text can be searched.
        contacts.binding.rvRecent.measure(0, 0);
        contacts.binding.rvRecent.layout(0, 0, 320, 480);
        assertNotNull(find(contacts.binding.rvRecent, "李爱丽"));
    }

    @Test
    public void userCentreShowsTheUserAndOpensTheSettings() throws Exception {
        Fragment centre = open("/fragment/usercenter");
        // Waits for the demo user's name before checking the settings entry.
        HomeTestSupport.await(() -> find(centre.getView(), "演示用户") != null);
        assertNotNull(find(centre.getView(), "演示用户"));
        assertNotNull(find(centre.getView(), app.getString(com.quaralia.app.R.string.system_setting)));
        centre.getView().findViewById(com.quaralia.app.R.id.setting_item_setting).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        // the help centre and the maintenance page open as the help-centre mini-app
        centre.getView().findViewById(com.quaralia.app.R.id.setting_item_helper).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("pageUrl").startsWith("h5://helpcenter?"));
        centre.getView().findViewById(com.quaralia.app.R.id.setting_item_maintenance).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("pageUrl").startsWith("h5://helpcenter/maintenance"));
    }

    /** A web page (ECWebFragment on the backend's notice page) in an activity. */
    private static ECWebFragment webPage() {
        Bundle args = new Bundle();
        args.putString("pageUrl", BackendServer.base() + "h5/notice/index.html");
        // newInstance is the Kotlin companion factory, called from Java through Companion.
        ECWebFragment page = ECWebFragment.Companion.newInstance(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void webPageShowsTheLocatingRemindWhileItsRuntimeLocates() throws Exception {
        ECWebFragment page = webPage();
        // Waits until the page has its event delegator and runtime API, since the events are
        // posted into that API's live data.
        HomeTestSupport.await(() -> page.getApiEventDelegator() != null && page.getApiEventDelegator().getRuntimeApi() != null);
        // An event whose first value is 2 makes the locating remind active with the dark location
        // icon and shows the remind view with the locate text.
        page.getApiEventDelegator().getRuntimeApi().getEventLiveData().postValue(new kotlin.Pair<>(2, new JsonObject()));
        HomeTestSupport.await(() -> !page.remindDelegator.getActiveReminds().isEmpty());
        assertEquals(com.quaralia.app.R.drawable.ec_ic_location_dark, (int) page.remindDelegator.getActiveReminds().get(0).getFirst());
        TextView remind = page.getView().findViewById(com.quaralia.app.R.id.ec_remind_view);
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertTrue(remind.getText().toString().contains(app.getString(com.quaralia.app.R.string.ec_locate)));
        // An event with first value 3 hides the remind view again.
        page.getApiEventDelegator().getRuntimeApi().getEventLiveData().postValue(new kotlin.Pair<>(3, new JsonObject()));
        HomeTestSupport.await(() -> remind.getVisibility() == View.GONE);
        assertEquals(View.GONE, remind.getVisibility());
    }

    @Test
    public void aRemindTurnedOffIsNoLongerActive() throws Exception {
        ECWebFragment page = webPage();
        HomeTestSupport.await(() -> page.getApiEventDelegator() != null && page.getApiEventDelegator().getRuntimeApi() != null);
        page.getApiEventDelegator().getRuntimeApi().getEventLiveData().postValue(new kotlin.Pair<>(2, new JsonObject()));
        HomeTestSupport.await(() -> !page.remindDelegator.getActiveReminds().isEmpty());
        page.getApiEventDelegator().getRuntimeApi().getEventLiveData().postValue(new kotlin.Pair<>(3, new JsonObject()));
        // postValue delivers on the main thread, so the looper is idled before the active reminds
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page.remindDelegator.getActiveReminds().isEmpty());
    }

    @Test
    public void webPageTitleMenuAnswersTheChosenTitle() throws Exception {
        ECWebFragment page = webPage();
        HomeTestSupport.await(() -> page.getApiEventDelegator() != null && page.getApiEventDelegator().getNavigatorApi() != null);
        JsonObject params = new JsonObject();
        com.google.gson.JsonArray titles = new com.google.gson.JsonArray();
        // Three titles; the test picks the second one, at index 1.
        for (String t : new String[]{"全部", "待办", "已办"}) titles.add(t);
        params.add("titles", titles);
        java.util.concurrent.atomic.AtomicReference<JsonObject> answer = new java.util.concurrent.atomic.AtomicReference<>();
        // The callback stores the answer and returns Unit.INSTANCE, as a Kotlin function called
        // from Java must.
        page.getApiEventDelegator().getNavigatorApi().setMultiTitle(page, "p1", params, a -> { answer.set(a); return kotlin.Unit.INSTANCE; });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        page.getToolbarBinding().getTvTitle().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        androidx.recyclerview.widget.RecyclerView list = menu.findViewById(com.quaralia.ec.R.id.rv_list);
        // Clicking the second row closes the menu, sets it as the title and answers which as 1,
        // counted from zero.
        list.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
        assertEquals("待办", page.getToolbarBinding().getTvTitle().getText().toString());
        assertTrue(String.valueOf(answer.get()), answer.get().toString().contains("\"which\":1"));
    }

    /** Runs a group call of the contact plugin to its answer; returns "ok" or the failure. */
    private static String run(java.util.function.Consumer<app.core.callback.ResponseCallback<JsonObject>> call) throws Exception {
        // Stays null until one of the callbacks answers, which is what the wait below checks.
        java.util.concurrent.atomic.AtomicReference<String> done = new java.util.concurrent.atomic.AtomicReference<>();
        call.accept(new app.core.callback.ResponseCallback<JsonObject>() {
            @Override public void onResponse(JsonObject value) { done.set("ok"); }

            // A failure is returned as "failed " followed by the message, so asserting "ok" shows
            // the reason.
            @Override public void onFailure(int code, String message, JsonObject data) { done.set("failed " + message); }
        });
        HomeTestSupport.await(() -> done.get() != null);
        return done.get();
    }

    /** Creates the user's group name with alice in it; returns its guid. */
    public static String groupWithAlice(String name) throws Exception {
        MyGroupRepository groups = new MyGroupRepository(RuntimeEnvironment.getApplication());
        assertEquals("ok", run(r -> groups.addGroup(name, r)));
        assertEquals("ok", run(r -> groups.fetchGroupList("personal", r)));
        String guid = null;
        // The loop does not stop at the first match, so with duplicate names the last group's guid
        // wins; with no match guid stays null.
        for (java.util.Map<String, String> g : groups.getGroupList()) if (name.equals(g.get("groupname"))) guid = g.get("groupguid");
        // Copied into a new variable because guid is reassigned and so cannot be captured by the
        // lambda.
        String added = guid;
        assertEquals("ok", run(r -> groups.addMemberToGroup(added, "user-002", r)));
        return guid;
    }

    @Test
    public void groupPageShowsTheUsersGroupsWithTheirMembersAndOpensAMember() throws Exception {
        groupWithAlice("项目组");
        GroupFragment page = (GroupFragment) open("/fragment/group");
        HomeTestSupport.await(() -> page.expandAdapter != null && named(page.expandAdapter, -1, "项目组") >= 0);
        int group = named(page.expandAdapter, -1, "项目组");
        assertTrue(group >= 0);
        // The new group has two members, user-002 among them; the row holding user-002 is picked
        // by its guid.
        assertEquals(2, page.expandAdapter.getChildrenCount(group));
        assertFalse(page.binding.refreshLayout.isRefreshing());
        int alice = "user-002".equals(page.expandAdapter.getChild(group, 0).get("userguid")) ? 0 : 1;
        page.onChildClick(page.binding.expandableList, null, group, alice, 0);
        assertEquals("user-002", shadowOf(app).getNextStartedActivity().getStringExtra("userguid"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void choosingFromAGroupHandsTheChosenMemberBack() throws Exception {
        groupWithAlice("选人组");
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity.Builder builder =
                com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity.Builder.from(caller);
        // Single choice: one person is chosen and handed back.
        builder.setSingle(true);
        builder.setRequestCode(7);
        // By now the builder has started the chooser for a result, so its intent is read and used
        // to build the chooser.
        Intent start = shadowOf(caller).getNextStartedActivityForResult().intent;
        FragmentActivity chooser = Robolectric.buildActivity(com.quaralia.app.widget.chooseperson.view.activity.ChoosePersonActivity.class, start).setup().get();
        // the chooser's main tab: its groups tab, a group, its member
        View screen = chooser.getWindow().getDecorView();
        String groupsTab = chooser.getString(com.quaralia.app.R.string.home_my_groups);
        HomeTestSupport.await(() -> find(screen, groupsTab) != null);
        find(screen, groupsTab).performClick();
        HomeTestSupport.await(() -> find(screen, "选人组") != null);
        ((View) find(screen, "选人组").getParent()).performClick();
        HomeTestSupport.await(() -> find(screen, "李爱丽") != null);
        com.quaralia.app.widget.ChooseOrderTest.draw(screen, "chooser-main");
        ((View) find(screen, "李爱丽").getParent()).performClick();
        // Choosing the member finishes the chooser, whose result carries a JSON array under
        // choosedUser holding only user-002.
        assertTrue(chooser.isFinishing());
        com.google.gson.JsonArray users = com.google.gson.JsonParser.parseString(shadowOf(chooser).getResultIntent().getStringExtra("choosedUser")).getAsJsonArray();
        assertEquals(1, users.size());
        assertEquals("user-002", users.get(0).getAsJsonObject().get("userguid").getAsString());
    }

    /** The position of the group named name among the headings (kind -1) or among the rows under heading kind; -1 when absent. */
    private static int named(android.widget.ExpandableListAdapter list, int kind, String name) {
        // A negative kind walks the headings; otherwise kind is a heading index and its rows are
        // walked. Each entry must be a Map carrying groupname.
        int n = kind < 0 ? list.getGroupCount() : list.getChildrenCount(kind);
        for (int i = 0; i < n; i++) {
            Object row = kind < 0 ? list.getGroup(i) : list.getChild(kind, i);
            if (name.equals(((java.util.Map<?, ?>) row).get("groupname"))) return i;
        }
        return -1;
    }

    @Test
    public void offlineChatGroupsAreSortedByWhoManagesThemAndADeletedOneLeaves() throws Exception {
        String guid = groupWithAlice("讨论组");
        OfflineChatGroupFragment page = (OfflineChatGroupFragment) open("/fragment/offlinechatgroup");
        HomeTestSupport.await(() -> page.adapter != null && named(page.adapter, 0, "讨论组") >= 0);
        assertTrue(named(page.adapter, 0, "讨论组") >= 0);
        // The group made by this user is listed under heading 0, while heading 1 has no rows.
        assertEquals(0, page.adapter.getChildrenCount(1));
        java.util.Map<String, Object> deleted = new java.util.HashMap<>();
        deleted.put("id", guid);
        // Posting a MessageEvent of type 8194 with the group's guid under id removes the group
        // from the list.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.event.MessageEvent(8194, deleted));
        HomeTestSupport.await(() -> named(page.adapter, 0, "讨论组") < 0);
        assertEquals(-1, named(page.adapter, 0, "讨论组"));
    }
}
