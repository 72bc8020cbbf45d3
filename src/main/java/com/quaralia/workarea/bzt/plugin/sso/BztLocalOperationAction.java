/*
 * Supplies the single BztRx2SsoModel instance as the SSO model for the inherited local-operation
 * action.
 */
package com.quaralia.workarea.bzt.plugin.sso;

import framework.modules.sso.action.LocalOperationAction;

public class BztLocalOperationAction extends LocalOperationAction {

    @Override
    public BztRx2SsoModel getSsoModel() {
        return BztRx2SsoModel.getInstance();
    }

}
