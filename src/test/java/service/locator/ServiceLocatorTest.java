/*
 * Checks lookup through ServiceLocator: the ICommonInfoProvider returned is the Wpl implementation
 * and the very object ProviderLocator gives. Its plugin switch and OAuth default follow
 * ConfigStore, its authorised domains come after AppHost.launch, and a lookup for an interface
 * with no provider gives null from findService and an exception from getService.
 */
package service.locator;

import com.quaralia.app.AppHost;
import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.service.impl.WplCommonInfoServiceImpl;
import com.quaralia.valvirio.service.provider.IWplLanguageServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.ConfigStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The Wpl providers are found through META-INF/services and keep the user/config state. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {

    @After
    public void closePages() {
        AppHost.closePages();
    }

    @Test
    public void commonInfoProviderIsTheWplImplementationAndIsKept() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        assertTrue(provider instanceof WplCommonInfoServiceImpl);
        // assertSame, not equals: both locators must give one shared instance, so state set
        // through either is seen by all callers.
        assertSame(provider, ProviderLocator.getProvider(ICommonInfoProvider.class));
    }

    @Test
    public void storedPluginSwitchDecidesAndDefaultsApply() throws Exception {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        // The switch is read on each call, so rewriting demo_enable flips the answer without a new
        // provider.
        ConfigStore.INSTANCE.putString("demo_enable", "1");
        assertTrue(provider.pluginEnable("demo"));
        ConfigStore.INSTANCE.putString("demo_enable", "0");
        assertFalse(provider.pluginEnable("demo"));

        // An empty stored value falls back to "cookie".
        ConfigStore.INSTANCE.putString("oauth-mobile-authorize", "");
        assertEquals("cookie", provider.getOauthMobileAuthorize());
        // the authorised domains are the server's, from the app parameters that the launch loads
        AppHost.launch();
        assertArrayEquals(new String[]{"open.example.com"}, provider.getEjsAuthorizeDomains());
    }

    @Test
    public void serviceWithoutProviderIsAnError() {
        // findService gives null for a missing provider while getService throws
        // IllegalStateException; fail() runs only if no exception came.
        assertNull(ServiceLocator.findService(IWplLanguageServiceProvider.class));
        try {
            ServiceLocator.getService(IWplLanguageServiceProvider.class);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
