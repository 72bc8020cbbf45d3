package app.mkey.local.sdk.digest.impl;

import app.mkey.local.sdk.digest.KeyResult;

/** MAC handle of an opened container. */
public class MacOperImplC extends KeyResult {
}
