package com.renlelio.mkey.sof.factory;

import com.renlelio.mkey.sof.mkey.MKeyWithPin;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class MKeyFactory {
    private static MKeyWithPin mKeyWithPin;

    /** One SDK entry object per session; callers set its context before each use. */
    public static synchronized MKeyWithPin getMKeyWithPinInstance() {
        if (mKeyWithPin == null) {
            mKeyWithPin = new MKeyWithPin();
        }
        return mKeyWithPin;
    }

    /** Ends the session (sign-out): the next start gets a new entry object, and no opened container is handed on. */
    public static synchronized void release() {
        mKeyWithPin = null;
        ServiceLocator.getProvider().getCertOperLogic().endSession();
    }
}
