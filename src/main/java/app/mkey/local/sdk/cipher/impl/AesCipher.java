package app.mkey.local.sdk.cipher.impl;

import app.mkey.local.sdk.cipher.CertOper2;

/** AES cipher handle (PIN from the PIN screen). */
public class AesCipher extends CertOper2 {
}
