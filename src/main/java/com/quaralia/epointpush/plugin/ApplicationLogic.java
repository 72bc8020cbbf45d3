/*
 * Initializes the push manager with the host application when this plugin's application is
 * created, then registers a push provider with the plugin router under the plugin's name and the
 * key "provider".
 */
package com.quaralia.epointpush.plugin;

import com.quaralia.plugin.router.PluginRouter;

import lib.frame.plugin.base.PluginApplication;
import push.manager.PushManager2;
import lib.frame.push.provider.PushProvider;

public class ApplicationLogic extends PluginApplication {
    private String pluginName = "epointpush";

    @Override
    public void onCreate() {
        super.onCreate();
        PushManager2.INSTANCE.initialize(mApplication);
        PluginRouter.getInstance().registerProvider(pluginName, "provider", new PushProvider());
    }
}
