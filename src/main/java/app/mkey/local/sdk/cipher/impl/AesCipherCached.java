package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** AES cipher handle (cached PIN). */
public class AesCipherCached extends CertOper2 {
}
