package app.mkey.local.sdk.digest;

import android.content.Context;

/** Hash handle of an opened container. */
public abstract class EncryptResult {
    public Context context;

    public void init(Context context) {
        this.context = context;
    }
}
