package com.quaralia.workarea.bzt.plugin.sso;

import app.common.plugin.sso.LocalOperationAction;

public class BztLocalOperationAction extends LocalOperationAction {

    @Override
    public BztRx2SsoModel getSsoModel() {
        // Makes the inherited SSO actions use the Bzt model singleton.
        return BztRx2SsoModel.getInstance();
    }

}
