package shared.common.app.util;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import service.locator.ServiceLocator;

/**
 * Which optional features this build turns on.
 */
public class FeatureUtil {

    /** face login needs the arcface plugin */
    public static boolean isFaceEnabled() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        return provider != null && provider.pluginEnable("arcface");
    }
}
