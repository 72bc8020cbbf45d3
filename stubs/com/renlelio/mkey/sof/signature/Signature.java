package com.renlelio.mkey.sof.signature;

import android.content.Context;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Verification, common to every signing handle.
public interface Signature {
    Signature setContext(Context context);

    boolean verifySignedFile(String filePath, String eventStamp, String timeStamp);

    boolean verifySignedFileByP7(String filePath);

    boolean verifySignedFileByP7De(String filePath, String timeStamp);

    boolean verifySignedData(String identifyName, String signData, String originalData);

    boolean verifySignedDataByP7(String signData);

    boolean verifySignedDataByP7De(String originalData, String signData);

    boolean verifySignedDataByP7DeWithByte(String originalData, byte[] signData);

    boolean verifySignedDataWithByte(String identifyName, byte[] signData, String originalData);

    boolean verifySignedHashData(String signData, byte[] dataHash, String publicKey);
}
