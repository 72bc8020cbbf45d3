// Stand-in for the Weex SDK (com.taobao.weex): the engine keeps its config and the registered components and modules. There is no JS runtime here,
// so nothing executes bundles (see WXSDKInstance.renderByUrl).
package com.taobao.weex;

import android.app.Application;
import android.content.Context;

import com.taobao.weex.common.CustomTypeModuleFactory;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public final class WXSDKEngine {
    private static InitConfig config;
    private static boolean initialized;
    private static final Map<String, Class<?>> components = new HashMap<>();
    private static final Map<String, Object> modules = new HashMap<>();

    private WXSDKEngine() {
    }

    /**
     * This only records the application and the config. The SDK's initialize also loads its native
     * library and starts the JS framework, and neither happens here.
     */
    public static void initialize(Application application, InitConfig initConfig) {
        WXEnvironment.sApplication = application;
        config = initConfig;
        initialized = true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        if (type == null || clazz == null) return false;
        synchronized (components) {
            components.put(type, clazz);
        }
        return true;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> clazz) {
        if (name == null || clazz == null) return false;
        synchronized (modules) {
            modules.put(name, clazz);
        }
        return true;
    }

    /**
     * The global flag is ignored here.
     */
    public static boolean registerModule(String name, CustomTypeModuleFactory<?> factory, boolean global) {
        if (name == null || factory == null) return false;
        synchronized (modules) {
            modules.put(key(name, factory.getInstanceId()), factory);
        }
        return true;
    }

    public static void unregisterModule(String name, String instanceId, boolean global) {
        synchronized (modules) {
            modules.remove(key(name, instanceId));
        }
    }

    public static void reload(Context context, boolean remoteDebug) {
        // nothing runs bundles here, so there is no JS framework to restart
    }

    private static String key(String name, String instanceId) {
        return instanceId == null ? name : name + "#" + instanceId;
    }

    public interface Destroyable {
        void destroy();
    }

    public abstract static class DestroyableModule extends WXModule implements Destroyable {
    }
}
