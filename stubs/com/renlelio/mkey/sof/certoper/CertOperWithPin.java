package com.renlelio.mkey.sof.certoper;

import android.content.Context;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Certificate handle of an opened container: export and read the certificates it holds.
public interface CertOperWithPin {
    CertOperWithPin setContext(Context context);

    String exportUserCert();

    String exportExChangeUserCert();

    String getCertInfo(int certInfoName);
}
