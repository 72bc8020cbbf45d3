package com.renlelio.mkey.sof.factory;

import com.renlelio.mkey.sof.mkey.MKeyWithPin;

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

    /** Ends the session (sign-out): the next start gets a new entry object. */
    public static synchronized void release() {
        mKeyWithPin = null;
    }
}
