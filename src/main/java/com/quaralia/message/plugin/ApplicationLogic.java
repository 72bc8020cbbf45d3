/*
 * Registers a message provider with the plugin router when this plugin's application is created,
 * under the name "message" and the key "provider".
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.router.PluginRouter;

import lib.frame.message.provider.MessageProvider;
import lib.frame.plugin.base.PluginApplication;

public class ApplicationLogic extends PluginApplication {

    private String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRouter.getInstance().registerProvider(pluginName, "provider", new MessageProvider());
    }
}
