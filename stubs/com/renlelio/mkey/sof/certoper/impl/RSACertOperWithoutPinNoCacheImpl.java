package com.renlelio.mkey.sof.certoper.impl;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// The container's algorithm is fixed when it is opened, so this handle works as CertOperImpl.
public class RSACertOperWithoutPinNoCacheImpl extends CertOperImpl {
}
