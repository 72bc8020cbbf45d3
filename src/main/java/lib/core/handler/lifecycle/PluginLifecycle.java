package lib.core.handler.lifecycle;

import android.app.Application;

/**
 * The start of a plugin: PluginRouter creates each class named in the plugin_provider array, hands
 * it the application and calls onCreate.
 */
public interface PluginLifecycle {
    void setApplication(Application application);

    void onCreate();
}
