package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** 3DES cipher handle (PIN from the PIN screen). */
public class TripleDesCipher extends CertOper2 {
}
