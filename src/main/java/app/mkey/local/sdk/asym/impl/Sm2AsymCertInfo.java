package app.mkey.local.sdk.asym.impl;

import app.mkey.sof.core.crypto.CertInfo2;

/** Asymmetric handle of a container with SM2 keys. */
public class Sm2AsymCertInfo extends CertInfo2 {
    public Sm2AsymCertInfo() {
        super("SM2_1");
    }
}
