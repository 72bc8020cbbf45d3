package com.renlelio.mkey.sof.signature;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
public interface SignatureWithoutPin {
}
