package com.renlelio.mkey.sof.signature.impl;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Signing handle (RSA, PIN with each call). The signing service picks the algorithm from the opened container, so
// the calls are those of SM2SignatureWithPinNoCacheImpl.
public class RSASignatureWithPinNoCacheImpl extends SM2SignatureWithPinNoCacheImpl {
}
