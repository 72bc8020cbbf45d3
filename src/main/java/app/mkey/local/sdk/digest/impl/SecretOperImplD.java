package app.mkey.local.sdk.digest.impl;

import app.mkey.local.sdk.digest.KeyResult;

/** Secret key handle of an opened container. */
public class SecretOperImplD extends KeyResult {
}
