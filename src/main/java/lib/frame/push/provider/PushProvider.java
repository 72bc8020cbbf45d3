package lib.frame.push.provider;

import app.push.bridge.PushBridgeHandler;
import lib.frame.ui.plugin.PluginProvider;

/**
 * The push plugin's provider: "epointpush.provider.operation" reaches the push bridge (register,
 * unregister, debug switch).
 */
public class PushProvider extends PluginProvider {
    @Override
    public void registerActions() {
        registerAction("operation", new PushBridgeHandler());
    }
}
