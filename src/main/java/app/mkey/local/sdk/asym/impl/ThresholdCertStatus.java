package app.mkey.local.sdk.asym.impl;

import app.mkey.sof.core.crypto.CertStatus;

/** Key store handle of a container with two-party SM2 keys. */
public class ThresholdCertStatus extends CertStatus {
}
