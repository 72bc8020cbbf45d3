package app.network.config;

import android.content.Context;
import android.text.TextUtils;

import app.common.AppContext;
import app.settings.AppConfig;

/**
 * The environment whose endpoints requests go to: "network_env" in AppConfig names it (ONLINE
 * when unset). The shipped setting net_endpoint_host (a string resource, "host:port"), or
 * "network_host" in AppConfig, points all its hosts at one server.
 */
public final class EnvironmentManager {

    private EnvironmentManager() {
    }

    public static Environment2 getCurrent() {
        Environment2 env = Environment2.ONLINE;
        String name = AppConfig.getConfigValue("network_env");
        if (!TextUtils.isEmpty(name)) {
            try {
                env = Environment2.valueOf(name);
            } catch (IllegalArgumentException ignored) {
                // an unknown name keeps ONLINE
            }
        }
        String host = AppConfig.getConfigValue("network_host");
        if (TextUtils.isEmpty(host)) {
            Context context = AppContext.getApplication();
            int id = context.getResources().getIdentifier("net_endpoint_host", "string", context.getPackageName());
            host = id == 0 ? null : context.getString(id);
        }
        if (!TextUtils.isEmpty(host)) {
            Endpoints endpoints = env.getEndpoints();
            endpoints.apiHost = host;
            endpoints.uploadHost = host;
            endpoints.downloadHost = host;
        }
        return env;
    }
}
