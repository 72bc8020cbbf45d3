package app.mkey.local.sdk.asym.impl;

import app.mkey.sof.core.crypto.CertInfo2;

/** Asymmetric handle of a container with two-party SM2 keys. */
public class ThresholdCertInfo extends CertInfo2 {
    public ThresholdCertInfo() {
        super("THRESHOLD");
    }
}
