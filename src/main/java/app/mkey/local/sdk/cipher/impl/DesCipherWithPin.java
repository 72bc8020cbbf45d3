package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.PinCertOper;

/** DES cipher handle (PIN with each call). */
public class DesCipherWithPin extends PinCertOper {
}
