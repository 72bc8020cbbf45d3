package app.mkey.local.sdk.asym.impl;

import app.mkey.sof.core.crypto.CertStatus;

/** Key store handle of a container with SM2 keys. */
public class Sm2CertStatus extends CertStatus {
}
