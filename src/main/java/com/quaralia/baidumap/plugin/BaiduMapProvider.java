package com.quaralia.baidumap.plugin;

import app.core.plugin.BaseProvider;

public class BaiduMapProvider extends BaseProvider {
    @Override
    public void registerActions() {
        // Only one action is exposed; LocationAction dispatches on the "method" value, including
        // openMap.
        registerAction("location", new LocationAction());
    }
}
