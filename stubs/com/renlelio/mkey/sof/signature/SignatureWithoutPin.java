package com.renlelio.mkey.sof.signature;

import android.content.Context;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Signing whose PIN comes from the PIN UI or the cache; results arrive through the context's
// SignDataCallBack.
public interface SignatureWithoutPin extends Signature {
    SignatureWithoutPin setContext(Context context);

    void signData(String originalData);

    void signDataWithByte(byte[] originalData);

    void signDataByP7(String originalData);

    void signDataByP7De(String originalData);

    void signDataByP7WithByte(byte[] originalData);

    void signDataByP7DeWithByte(byte[] originalData);

    void signFile(String filePath);

    void signFileByP7(String filePath);

    void signFileByP7De(String filePath);
}
