package lib.frame.plugin.base;

import android.app.Application;

import lib.core.handler.lifecycle.PluginLifecycle;

/**
 * Base of a plugin's ApplicationLogic: keeps the application for the plugin's setup in onCreate.
 */
public class PluginApplication implements PluginLifecycle {

    protected Application mApplication;

    @Override
    public void setApplication(Application application) {
        mApplication = application;
    }

    @Override
    public void onCreate() {
    }
}
