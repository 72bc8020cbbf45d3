/*
 * Gives the inherited server-operation action the shared BztRx2SsoModel singleton as its SSO
 * model.
 */
package com.quaralia.workarea.bzt.plugin.sso;

import framework.modules.sso.action.ServerOperationAction;

public class BztServerOperationAction extends ServerOperationAction {
    @Override
    public BztRx2SsoModel getSsoModel() {
        return BztRx2SsoModel.getInstance();
    }
}
