package app.network.util;

import android.content.Context;

import app.common.AppContext;

/** The application context for the network layer. */
public final class NetContextHolder {
    private NetContextHolder() {
    }

    public static Context getContext() {
        return AppContext.getApplication();
    }
}
