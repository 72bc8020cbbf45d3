package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** SM4 cipher handle (cached PIN). */
public class SM4CipherCached extends CertOper2 {
}
