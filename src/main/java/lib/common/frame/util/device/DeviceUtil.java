package lib.common.frame.util.device;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import service.locator.ServiceLocator;

/**
 * Device checks of the login pages.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Whether the app already trusts this device: once the server has accepted a device, the
     * device-code page keeps the signed-in state (LoginDeviceCodeActivity.onTabReload), so a device
     * accepted again while that state is kept is one the app already trusts.
     */
    public static boolean isDeviceTrusted() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        return provider != null && provider.isLogin();
    }
}
