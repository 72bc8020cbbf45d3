package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.PinCertOper;

/** SM4 cipher handle (PIN with each call). */
public class SM4CipherWithPin extends PinCertOper {
}
