/*
 * On application start, runs the base setup, then registers a new PluginProvider with the
 * PluginRouter singleton under plugin "ui", key "provider".
 */
package com.quaralia.ui.plugin;

import com.quaralia.plugin.router.PluginRouter;

import lib.frame.plugin.base.PluginApplication;
import lib.frame.ui.plugin.PluginProvider;

/**
 * 定义插件Logic
 *
 */
public class ApplicationLogic extends PluginApplication {

    private String pluginName = "ui";

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册插件路由
        PluginRouter.getInstance().registerProvider(pluginName, "provider", new PluginProvider());

    }

}
