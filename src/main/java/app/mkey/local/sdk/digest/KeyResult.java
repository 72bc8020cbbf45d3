package app.mkey.local.sdk.digest;

import android.content.Context;

/** Key reader handle (secret and MAC operations) of an opened container. */
public abstract class KeyResult {
    public Context context;

    public void init(Context context) {
        this.context = context;
    }
}
