package app.mkey.local.sdk.cipher;

import android.content.Context;

/** Symmetric cipher handle that takes the PIN with each call; the key logic opens it with init. */
public abstract class PinCertOper {
    public Context context;

    public void init(Context context) {
        this.context = context;
    }
}
