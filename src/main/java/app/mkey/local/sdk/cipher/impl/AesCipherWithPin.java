package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.PinCertOper;

/** AES cipher handle (PIN with each call). */
public class AesCipherWithPin extends PinCertOper {
}
