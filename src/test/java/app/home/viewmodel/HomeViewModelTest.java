/*
 * Checks the main-page view models against the test backend after a real sign-in. Each test builds
 * fresh view models, triggers a load or a check, then reads their LiveData, using
 * HomeTestSupport.await to run the main looper while a server answer is pending. Setup order
 * matters: the device and backend come up first, the app-type switch is put on the server store,
 * and only then does sign-in run, so the token and user info the view models read are already in
 * place.
 */
package app.home.viewmodel;

import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.features.main.WplTabBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import org.json.JSONObject;
import app.home.HomeTestSupport;
import app.tab.TabListViewModel;
import app.valvirio.auth.LoginStateManager;
import kotlin.Pair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main tabs (HomeViewModel, TabListViewModel): the tab list, the agreement version, the prompts. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewModelTest {
    /**
     * The user's info provider from HomeTestSupport.start; tests overwrite its user info and token
     * directly to steer what the view models see.
     */
    private ICommonInfoProvider info;

    @Before
    public void setUp() throws Exception {
        info = HomeTestSupport.start();
        // the phone-binding check is one of an app that is not the platform's own (platform apps skip it): the server says so
        server.Store.APP_SWITCHES.put("wpl_key_app_type", "0");
        HomeTestSupport.signIn(info);
    }

    @Test
    public void tabsFromTheServerAreSavedAndShownAtMostFiveWithTheDefaultSelected() throws Exception {
        // TabListViewModel posts TRUE once the server's tabs are saved in LoginStateManager, and
        // the saved list must include "tab-setting".
        TabListViewModel tabs = new TabListViewModel();
        tabs.loadTabList();
        HomeTestSupport.await(() -> tabs.getTabListLiveData().getValue() != null);
        assertEquals(Boolean.TRUE, tabs.getTabListLiveData().getValue());
        assertTrue(LoginStateManager.INSTANCE.getTabList().contains("tab-setting"));

        // Builds seven tabs t0 to t6 in which only t2 has ismaindefault 1; saving them directly
        // skips the server, so HomeViewModel reads exactly this list.
        StringBuilder seven = new StringBuilder("[");
        for (int i = 0; i < 7; i++) seven.append(i == 0 ? "" : ",").append("{\"tabguid\":\"t").append(i)
                .append("\",\"ismaindefault\":").append(i == 2 ? 1 : 0).append("}");
        LoginStateManager.INSTANCE.saveTabList(seven.append("]").toString());
        HomeViewModel home = new HomeViewModel();
        // An unknown tab id falls back to the default tab: the shown list is cut to five and the
        // selected index is 2, the position of t2.
        home.loadTabList("no-such-tab");
        Pair<List<WplTabBean>, Integer> shown = home.getTabListData().getValue();
        assertEquals(5, shown.getFirst().size());
        assertEquals(2, (int) shown.getSecond());
        // A known id among the first five wins over the default, so t4 selects index 4.
        home.loadTabList("t4");
        assertEquals(4, (int) home.getTabListData().getValue().getSecond());

        // An empty saved list yields a null tab list, not an empty one.
        LoginStateManager.INSTANCE.saveTabList("");
        home.loadTabList("t4");
        assertNull(home.getTabListData().getValue().getFirst());
    }

    @Test
    public void agreementVersionAndPhoneFlagsComeFromTheServer() throws Exception {
        HomeViewModel home = new HomeViewModel();
        home.checkAgreementVersion();
        HomeTestSupport.await(() -> home.getAgreementVersionData().getValue() != null);
        assertFalse(home.getAgreementVersionData().getValue().isEmpty());

        // The binding check posts nothing to LiveData; its result is stored in ConfigStore under
        // demo_isPhone, so the wait polls that key until it is non-empty.
        home.checkLoginIdBinding();
        HomeTestSupport.await(() -> !app.common.ConfigStore.INSTANCE.getString("demo_isPhone").isEmpty());
        assertEquals("true", app.common.ConfigStore.INSTANCE.getString("demo_isPhone"));
    }

    @Test
    public void passwordPromptFollowsTheModifyMode() {
        HomeViewModel home = new HomeViewModel();
        // With pwdmodifymode "3" a prompt is posted even when the argument is false, and its
        // second value is true.
        info.setUserInfo("{\"loginid\":\"demo\",\"pwdmodifymode\":\"3\"}");
        home.showPasswordModifyPrompt(false);
        assertTrue(home.getPwdPromptData().getValue().getSecond());

        HomeViewModel other = new HomeViewModel();
        // With forcemodifypwd "1" and the argument false nothing is posted, so the value stays
        // null; with true a prompt is posted whose second value is false.
        info.setUserInfo("{\"loginid\":\"demo\",\"forcemodifypwd\":\"1\"}");
        other.showPasswordModifyPrompt(false);
        assertNull(other.getPwdPromptData().getValue());
        other.showPasswordModifyPrompt(true);
        assertFalse(other.getPwdPromptData().getValue().getSecond());
    }

    @Test
    public void hotStartWithARevokedTokenReportsItsErrorCode() throws Exception {
        // A token the server rejects makes checkAppHotStart post the HTTP status 401 as its error
        // code.
        info.setToken(new JSONObject("{\"access_token\":\"revoked-token\"}"));
        HomeViewModel home = new HomeViewModel();
        home.checkAppHotStart();
        HomeTestSupport.await(() -> home.getErrorCodeData().getValue() != null);
        assertEquals(401, (int) home.getErrorCodeData().getValue());
    }
}
