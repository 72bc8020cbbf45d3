package app.jsbridge;

import mobile.frame.plugin.PluginActionBase;

/**
 * 注册app模块action的地方
 */
public class ActionRegistry extends PluginActionBase {
    @Override
    public void registerActions() {
        // These names are the action keys that script calls use; each registration creates one
        // handler instance.
        registerAction("openNewPage", new OpenNewPageHandler());
        registerAction("serverOperation", new ServerOperationHandler());
        registerAction("callbackOperation", new CallbackOperationHandler());
    }
}
