package app.mkey.local.sdk.asym.impl;

import app.mkey.sof.core.crypto.CertInfo2;

/** Asymmetric handle of a container with RSA keys. */
public class RsaAsymCertInfo extends CertInfo2 {
    public RsaAsymCertInfo() {
        super("RSA");
    }
}
