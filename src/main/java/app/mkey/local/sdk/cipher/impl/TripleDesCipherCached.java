package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** 3DES cipher handle (cached PIN). */
public class TripleDesCipherCached extends CertOper2 {
}
