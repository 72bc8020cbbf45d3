package com.renlelio.mkey.sof.signature.impl;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Signing handle (RSA, PIN from the PIN UI). The signing service picks the algorithm from the opened container, so
// the calls are those of SM2SignatureWithoutPinNoCacheImpl.
public class RSASignatureWithoutPinNoCacheImpl extends SM2SignatureWithoutPinNoCacheImpl {
}
