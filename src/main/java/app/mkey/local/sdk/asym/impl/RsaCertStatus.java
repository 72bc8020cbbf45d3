package app.mkey.local.sdk.asym.impl;

import app.mkey.sof.core.crypto.CertStatus;

/** Key store handle of a container with RSA keys. */
public class RsaCertStatus extends CertStatus {
}
