package app.home.contract;

import app.core.callback.ResponseCallback;

/**
 * A message type's top and isenable flags, local and as the server last answered them, are exposed
 * through four int getters. setNoDisturb takes a boxed Boolean, so null can reach it.
 */
public interface SectionedPagingView {
    int getServerTop();

    int getEnable();

    int getTop();

    int getServerEnable();

    void setTop(boolean onTop, ResponseCallback responseCallback);

    void setNoDisturb(Boolean noDisturb, ResponseCallback responseCallback);

    void deleteAll(ResponseCallback responseCallback);

    void loadLocalSettings(ResponseCallback responseCallback);

    void loadServerSettings(ResponseCallback responseCallback);

    void markAllRead(ResponseCallback responseCallback);
}
