package lib.account.core.info;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import service.locator.ServiceLocator;

/**
 * Identifiers of the signed-in account, read from the kept user info.
 */
public class AccountInfo {

    /** the WeChat open id bound to the account; "" when none is bound */
    public static String getUserOpenId() {
        return ServiceLocator.getService(ICommonInfoProvider.class).getUserInfo().optString("openid");
    }
}
