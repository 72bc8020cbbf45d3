package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** DES cipher handle (cached PIN). */
public class DesCipherCached extends CertOper2 {
}
