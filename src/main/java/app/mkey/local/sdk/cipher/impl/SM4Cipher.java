package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** SM4 cipher handle (PIN from the PIN screen). */
public class SM4Cipher extends CertOper2 {
}
