/*
 * Tests portal data for a signed-in host: PortalRepository fetches cards and a second instance
 * reads the same cards back from the cache, AppStartLoader saves tabs and falls back on saved tabs
 * when the platform cannot be reached, and ECWebActivity shows EC home applets behind a bottom
 * navigation. Before each test, setUp starts HomeTestSupport and signs in. The loader's
 * callback-style methods are turned into a result string by run, which waits on a Reply.
 */
package app.portal;

import android.app.Application;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quaralia.app.R;
import com.quaralia.ec.view.ECWebActivity;

import com.google.gson.JsonObject;
import com.quaralia.platform.service.providers.ICommonInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.quaralia.app.bean.CardDetailBean;
import app.common.ConfigStore;
import app.core.callback.ResponseCallback;
import app.home.HomeTestSupport;
import app.valvirio.auth.LoginStateManager;
import android.util.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The portal's data (PortalRepository: cards fetched, then read back from the cache; AppStartLoader: tabs and start parameters), TabHomeFragment. */
@RunWith(RobolectricTestRunner.class)
public class PortalDataTest {
    /**
     * The provider returned by HomeTestSupport.start, passed to signIn.
     */
    private ICommonInfoProvider info;

    @Before
    public void setUp() throws Exception {
        info = HomeTestSupport.start();
        HomeTestSupport.signIn(info);
    }

    @Test
    public void portalCardsAreFetchedThenReadBackFromTheCache() {
        PortalRepository repository = new PortalRepository();
        // blockingFirst takes the first emission of the card stream for tab "tab-home": two cards,
        // with the Boolean flag true.
        Pair<List<CardDetailBean>, Boolean> fetched = repository.loadAllPortals("", "tab-home").blockingFirst();
        assertEquals(2, fetched.first.size());
        assertTrue(fetched.second);
        assertNotNull(repository.getAppQuickStart());

        // When the repository reports a child portal, the portal guid shown is read from
        // ConfigStore; otherwise an empty guid is used.
        String shown = repository.hasChildPortal ? ConfigStore.INSTANCE.getString("showing_protalguid_tab-homedemo") : "";
        // A new PortalRepository instance gives the same two cards, so the cache is held outside
        // the first instance.
        Pair<List<CardDetailBean>, Boolean> cached = new PortalRepository().loadCards(shown).blockingFirst();
        assertEquals(2, cached.first.size());
        assertTrue(cached.second);
    }

    /**
     * Records "ok" or "failed" in an AtomicReference, so the waiting test thread sees the value
     * whichever thread runs the callback.
     */
    static class Reply implements ResponseCallback<Object> {
        final AtomicReference<String> done = new AtomicReference<>();

        @Override public void onResponse(Object value) { done.set("ok"); }

        @Override public void onFailure(int code, String message, JsonObject data) { done.set("failed"); }
    }

    /**
     * Each call gets a fresh Reply, so an earlier result cannot satisfy the wait. The method
     * returns once a result is set.
     */
    private static String run(java.util.function.Consumer<Reply> call) throws Exception {
        Reply reply = new Reply();
        call.accept(reply);
        HomeTestSupport.await(() -> reply.done.get() != null);
        return reply.done.get();
    }

    @Test
    public void startLoaderSavesTheTabsAndFailsOnlyWithoutSavedOnes() throws Exception {
        AppStartLoader loader = new AppStartLoader();
        // loadSettings succeeds and saves a tab list that includes tab-setting.
        assertEquals("ok", run(loader::loadSettings));
        assertTrue(LoginStateManager.INSTANCE.getTabList().contains("tab-setting"));
        assertEquals("ok", run(loader::saveSettings));

        // the platform out of reach: the saved tabs stand in, and without them the start fails
        lib.core.frame.common.helper.ConfigManager.getInstance().setPlatformRestUrl("http://127.0.0.1:9/rest/mobile/");
        assertEquals("ok", run(loader::loadSettings));
        // With the saved tabs cleared to an empty string, the unreachable platform leaves nothing
        // to fall back on. The load fails and no tab list remains.
        LoginStateManager.INSTANCE.saveTabList("");
        assertEquals("failed", run(loader::loadSettings));
        assertFalse(LoginStateManager.INSTANCE.hasTabList());
    }

    /** TabHomeFragment: the EC applets of homeList behind a bottom navigation. */
    @Test
    public void ecHomeShowsItsAppletsBehindBottomNavigation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two applets, each with an appId, a name and selected and unselected colours; iconRes is
        // 0.
        String applets = "[{\"iconRes\":0,\"appId\":\"app-work\",\"name\":\"工作\",\"selectedColor\":-16776961,\"unSelectedColor\":-7829368},"
                + "{\"iconRes\":0,\"appId\":\"app-mine\",\"name\":\"我的\",\"selectedColor\":-16776961,\"unSelectedColor\":-7829368}]";
        // isECHome set to "1" opens ECWebActivity as the tabbed EC home built from homeList.
        Intent intent = new Intent(app, ECWebActivity.class).putExtra("isECHome", "1").putExtra("homeList", applets);
        ECWebActivity home = Robolectric.buildActivity(ECWebActivity.class, intent).setup().get();
        HomeTestSupport.await(() -> home.findViewById(R.id.ec_bottom_navigator) != null);
        BottomNavigationView tabs = home.findViewById(R.id.ec_bottom_navigator);
        // The menu has one item per applet, in array order, so item 1 carries the second applet's
        // name.
        assertEquals(2, tabs.getMenu().size());
        assertEquals("我的", tabs.getMenu().getItem(1).getTitle().toString());
    }
}
