package service.locator;

import android.app.Application;

import com.quaralia.platform.service.providers.ICommonInfoProvider;
import com.quaralia.valvirio.service.impl.WplCommonInfoServiceImpl;
import com.quaralia.valvirio.service.provider.IWplLanguageServiceProvider;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.common.AppContext;
import app.common.ConfigStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** start 13: the Wpl providers are found through META-INF/services and keep the user/config state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceLocatorTest {

    @Before
    public void setUp() {
        AppContext.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void commonInfoProviderIsTheWplImplementationAndIsKept() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        assertTrue(provider instanceof WplCommonInfoServiceImpl);
        assertSame(provider, ProviderLocator.getProvider(ICommonInfoProvider.class));
    }

    @Test
    public void storedPluginSwitchDecidesAndDefaultsApply() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        ConfigStore.INSTANCE.putString("demo_enable", "1");
        assertTrue(provider.pluginEnable("demo"));
        ConfigStore.INSTANCE.putString("demo_enable", "0");
        assertFalse(provider.pluginEnable("demo"));

        ConfigStore.INSTANCE.putString("oauth-mobile-authorize", "");
        assertEquals("cookie", provider.getOauthMobileAuthorize());
        ConfigStore.INSTANCE.putString("ejs-authorize-domains", "a.test;b.test");
        assertEquals(2, provider.getEjsAuthorizeDomains().length);
    }

    @Test
    public void serviceWithoutProviderIsAnError() {
        assertNull(ServiceLocator.findService(IWplLanguageServiceProvider.class));
        try {
            ServiceLocator.getService(IWplLanguageServiceProvider.class);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
