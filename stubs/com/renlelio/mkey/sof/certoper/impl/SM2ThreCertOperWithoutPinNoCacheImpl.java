package com.renlelio.mkey.sof.certoper.impl;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public class SM2ThreCertOperWithoutPinNoCacheImpl {
}
