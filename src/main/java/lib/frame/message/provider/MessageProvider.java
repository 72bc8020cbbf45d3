package lib.frame.message.provider;

import lib.frame.ui.plugin.PluginProvider;

/**
 * The message plugin's provider. Its operations (localOperation, serverOperation) are fast plugin
 * operations that PluginManager loads itself, so it registers no handler actions of its own.
 */
public class MessageProvider extends PluginProvider {
    @Override
    public void registerActions() {
    }
}
