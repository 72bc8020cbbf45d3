/*
 * Sets up the plugin when its application is created: registers the map provider under the plugin
 * name "baidumap" and the key "provider", then records privacy consent for the map and location
 * SDKs before initializing the map SDK.
 */
package com.quaralia.baidumap.plugin;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.quaralia.plugin.router.PluginRouter;

import lib.frame.plugin.base.PluginApplication;

/**
 * 应用初始化逻辑
 */
public class ApplicationLogic extends PluginApplication {
    /**
     * 插件名字
     */
    private String pluginName = "baidumap";

    @Override
    public void onCreate() {
        super.onCreate();

        PluginRouter.getInstance().registerProvider(pluginName, "provider", new BaiduMapProvider());
        SDKInitializer.setAgreePrivacy(mApplication, true);
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.initialize(mApplication);
    }
}
