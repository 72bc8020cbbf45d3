package app.frame.core.state;

import com.quaralia.platform.service.providers.ICommonInfoProvider;

import service.locator.ServiceLocator;

/**
 * The signed-in state kept across the app; {@link #clear()} drops it (the token) when the user is
 * sent back to login.
 */
public class AppStateManager {
    private static final AppStateManager INSTANCE = new AppStateManager();

    public static AppStateManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        ICommonInfoProvider provider = ServiceLocator.getService(ICommonInfoProvider.class);
        if (provider != null) {
            provider.clearToken();
        }
    }
}
