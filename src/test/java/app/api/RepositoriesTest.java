/*
 * Runs the app's repository singletons and MyGroupRepository under Robolectric against the test
 * backend, which HomeTestSupport starts and signs into before each test. Observable calls are read
 * with blockingFirst and checked through ok, which fails with the server's status text unless the
 * code is 1. Callback-style calls go through run, which waits until a Reply records an outcome.
 * Several tests change server data (visited messages, postponed notices, groups) and then confirm
 * the change with a second read.
 */
package app.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import app.contact.group.MyGroupRepository;
import app.core.callback.ResponseCallback;
import app.home.HomeTestSupport;
import io.reactivex.Observable;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The repositories in app/api against the backend: AuthApi2 (SMS code, identity), AuthRepository,
 * MessageRepository (help notices), NoticeChannelRepository (channel notices, put off), PortalRepository, TipsApi;
 * the user's own groups (MyGroupRepository).
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesTest {

    @Before
    public void setUp() throws Exception {
        // signIn needs the provider that start returns, so start must come first.
        ICommonInfoProvider info = HomeTestSupport.start();
        HomeTestSupport.signIn(info);
    }

    private static JsonObject ok(Observable<BaseData<JsonObject>> call) {
        BaseData<JsonObject> reply = call.blockingFirst();
        // The status text is the assertion message, so a failing test shows why the server
        // refused.
        assertEquals(reply.getStatus().getText(), 1, reply.getStatus().getCode());
        return reply.getCustom();
    }

    @Test
    public void smsCodeIsSentAndCheckedAndAWrongOneRefused() {
        assertEquals("13800000000", ok(AuthApi2.INSTANCE.fetchLoginInfo("demo", "")).get("mobile").getAsString());
        ok(AuthApi2.INSTANCE.sendVerifyCode("13800000000", "forget"));
        String code = Store.lastSmsCode("13800000000");
        // A wrong code, made by prefixing x to the real one, is tried first. The real code is
        // still accepted afterwards, so the refused attempt does not use it up.
        assertNotEquals(1, AuthApi2.INSTANCE.checkSmsCode("13800000000", "forget", "x" + code, "").blockingFirst().getStatus().getCode());
        ok(AuthApi2.INSTANCE.checkSmsCode("13800000000", "forget", code, ""));
        assertEquals("1", ok(AuthApi2.INSTANCE.fetchUserConfig()).get("skipcheckidentity").getAsString());
    }

    @Test
    public void helpActivitiesReadAreLeftOutOfTheUnreadList() {
        JsonArray activities = ok(MessageRepository.INSTANCE.getMessageList(1, 10, 1)).getAsJsonArray("activitylist");
        assertEquals(1, activities.size());
        JsonArray guids = new JsonArray();
        guids.add(activities.get(0).getAsJsonObject().get("id"));
        ok(MessageRepository.INSTANCE.markMessagesVisited(guids, "1", 2));
        // With the last argument 1 the visited activity is left out (0 left of 1), while with 0 it
        // still appears.
        assertEquals(0, ok(MessageRepository.INSTANCE.getMessageList(1, 10, 1)).getAsJsonArray("activitylist").size());
        assertEquals(1, ok(MessageRepository.INSTANCE.getMessageList(1, 10, 0)).getAsJsonArray("activitylist").size());
    }

    @Test
    public void channelNoticePutOffLeavesThePage() {
        JsonObject page = ok(NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10));
        int total = page.get("total").getAsInt();
        String guid = page.getAsJsonArray("infolist").get(0).getAsJsonObject().get("messageguid").getAsString();
        ok(NoticeChannelRepository.INSTANCE.postponeMessage(guid, 60));
        JsonObject after = ok(NoticeChannelRepository.INSTANCE.getChannelNotices(1, 10));
        // Putting off the first notice for 60 drops it from the page's total by one, for example
        // from 3 to 2.
        assertEquals(total - 1, after.get("total").getAsInt());
        // Putting off a notice guid the server does not know is refused with a non-1 status.
        assertNotEquals(1, NoticeChannelRepository.INSTANCE.postponeMessage("no-such-notice", 5).blockingFirst().getStatus().getCode());
    }

    @Test
    public void portalAppInfoAndTipsComeFromThePlatform() {
        JsonObject portal = ok(PortalRepository.INSTANCE.getPortalTabs("", "tab-home"));
        assertTrue(portal.getAsJsonArray("cardlist").size() > 0);
        assertEquals("1", portal.get("hasorderbtn").getAsString());
        assertTrue(AuthRepository.INSTANCE.getAppInfo("valvirio").blockingFirst().getCustom().getAppName().length() > 0);
        assertNotEquals(1, AuthRepository.INSTANCE.getAppInfo("no-such-app").blockingFirst().getStatus().getCode());
        assertTrue(ok(TipsApi.INSTANCE.fetchTips()).getAsJsonArray("cornerlist").size() > 0);
    }

    static class Reply implements ResponseCallback<JsonObject> {
        /**
         * An AtomicReference lets a callback on another thread publish its outcome to the polling
         * test thread; null means no outcome yet.
         */
        final AtomicReference<String> done = new AtomicReference<>();

        @Override public void onResponse(JsonObject value) { done.set("ok"); }

        /**
         * The failure text starts with "failed", which the last delete check relies on.
         */
        @Override public void onFailure(int code, String message, JsonObject data) { done.set("failed " + message); }
    }

    /**
     * Hands a fresh Reply to call, then waits through HomeTestSupport.await until done is set. It
     * returns "ok" or "failed" followed by the server's message.
     */
    private static String run(Consumer<Reply> call) throws Exception {
        Reply reply = new Reply();
        call.accept(reply);
        HomeTestSupport.await(() -> reply.done.get() != null);
        return reply.done.get();
    }

    private static String groupNamed(MyGroupRepository groups, String name) throws Exception {
        assertEquals("ok", run(r -> groups.fetchGroupList("personal", r)));
        // The list is refetched first so it matches the server. The method returns the groupguid
        // of the first group whose groupname matches exactly, or null when none does.
        for (Map<String, String> g : groups.getGroupList()) if (name.equals(g.get("groupname"))) return g.get("groupguid");
        return null;
    }

    /** The user's own groups (MyGroupRepository, as the group page uses it): create, rename, delete. */
    @Test
    public void ownGroupIsCreatedRenamedAndDeleted() throws Exception {
        MyGroupRepository groups = new MyGroupRepository(RuntimeEnvironment.getApplication());
        assertEquals("ok", run(r -> groups.addGroup("项目组", r)));
        String guid = groupNamed(groups, "项目组");
        assertNotNull(guid);
        assertEquals("ok", run(r -> groups.editGroup(guid, "项目二组", r)));
        // A rename keeps the group's guid, so the same guid is found under the new name.
        assertEquals(guid, groupNamed(groups, "项目二组"));
        assertEquals("ok", run(r -> groups.deleteGroup(guid, r)));
        assertNull(groupNamed(groups, "项目二组"));
        // A second delete of the same guid fails, which shows that the first delete removed the
        // group on the server.
        assertTrue(run(r -> groups.deleteGroup(guid, r)).startsWith("failed"));
    }
}
