package com.quaralia.app.util;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import service.locator.ServiceLocator;

/**
 * What the signed-in user's password needs.
 */
public class PasswordUtils {

    /**
     * The user has no password yet (user info "pwdstatus" is "0"), so one must be set rather than
     * changed.
     */
    public static boolean needSetPassword() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        return provider != null && "0".equals(provider.getUserInfo().optString("pwdstatus"));
    }
}
