package app.mkey.local.sdk.cipher;

import android.content.Context;

/** Symmetric cipher handle of an opened container; the key logic opens it with init. */
public abstract class CertOper2 {
    public Context context;

    public void init(Context context) {
        this.context = context;
    }
}
