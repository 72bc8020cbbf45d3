package lib.frame.ui.plugin;

import java.util.HashMap;

import plugin.handler.PluginHandler;

/**
 * A plugin's provider: the actions it answers, by name. Subclasses register theirs in
 * {@link #registerActions()}, which runs when the provider is built.
 */
public class PluginProvider {

    public final HashMap<String, PluginHandler> mActions = new HashMap<>();

    public PluginProvider() {
        registerActions();
    }

    public void registerActions() {
    }

    public void registerAction(String name, PluginHandler action) {
        mActions.put(name, action);
    }
}
