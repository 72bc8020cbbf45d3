// Stand-in for mPaaS xmedia (com.alipay.xmedia): the set of config classes that are loaded.
package com.alipay.xmedia.common.basicmodule.configloader.loader;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ConfigLoader {
    private static final ConfigLoader INSTANCE = new ConfigLoader();
    private final Set<Class<?>> configs = new CopyOnWriteArraySet<>();

    public static ConfigLoader getIns() {
        return INSTANCE;
    }

    public void registerConfig(Class<?> configClass) {
        if (configClass != null) configs.add(configClass);
    }
}
