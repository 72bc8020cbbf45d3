package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** DES cipher handle (PIN from the PIN screen). */
public class DesCipher extends CertOper2 {
}
