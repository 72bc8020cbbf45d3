package app.mkey.local.sdk.digest.impl;

import app.mkey.local.sdk.digest.EncryptResult;

/** Hash handle of an opened container. */
public class HashOperImplB extends EncryptResult {
}
