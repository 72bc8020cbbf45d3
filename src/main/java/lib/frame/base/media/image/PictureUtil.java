package lib.frame.base.media.image;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import java.util.HashMap;
import java.util.Map;

import service.locator.ServiceLocator;

/**
 * Where a user's photo, or the colour that stands for it, is asked for.
 */
public class PictureUtil {

    /** the platform rest url, ending with a slash */
    public static String getPictureBaseUrl(String userGuid) {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        String url = provider.getPlatformRestUrl();
        if (url == null) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** the query of getUserPictureNew for one user */
    public static Map<String, String> getPictureParams(String userGuid) {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        Map<String, String> params = new HashMap<>();
        params.put("userguid", userGuid);
        params.put("appguid", provider.getAppKey());
        return params;
    }
}
