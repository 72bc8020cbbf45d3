package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.PinCertOper;

/** 3DES cipher handle (PIN with each call). */
public class TripleDesCipherWithPin extends PinCertOper {
}
