/*
 * Registers three bridge action names, openNewPage, serverOperation and callbackOperation, each
 * mapped to a new handler instance.
 */
package app.jsbridge;

import lib.frame.ui.plugin.PluginProvider;

/**
 * 注册app模块action的地方
 */
public class ActionRegistry extends PluginProvider {
    @Override
    public void registerActions() {
        registerAction("openNewPage", new OpenNewPageHandler());
        registerAction("serverOperation", new ServerOperationHandler());
        registerAction("callbackOperation", new CallbackOperationHandler());
    }
}
