/*
 * Exposes the plugin's actions, mapping the action name "location" to a LocationAction.
 */
package com.quaralia.baidumap.plugin;

import lib.frame.ui.plugin.PluginProvider;

public class BaiduMapProvider extends PluginProvider {
    @Override
    public void registerActions() {
        registerAction("location", new LocationAction());
    }
}
