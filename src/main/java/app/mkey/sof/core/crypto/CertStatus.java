package app.mkey.sof.core.crypto;

import android.content.Context;

/** Key store handle of an opened container. */
public abstract class CertStatus {
    public Context context;

    public void init(Context context) {
        this.context = context;
    }
}
