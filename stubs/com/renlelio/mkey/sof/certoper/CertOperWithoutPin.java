package com.renlelio.mkey.sof.certoper;

import android.content.Context;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Certificate handle of an opened container whose PIN comes from the PIN UI or the cache.
public interface CertOperWithoutPin {
    CertOperWithoutPin setContext(Context context);
}
