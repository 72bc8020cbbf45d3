package com.renlelio.mkey.sof.signature;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignDataResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Signing that takes the PIN (or identity) with each call and answers directly.
public interface SignatureWithPin extends Signature {
    SignatureWithPin setContext(Context context);

    SignResultVo signData(String identifyName, String originalData);

    SignResultVo signDataWithByte(byte[] identifyName, String originalData);

    SignResultVo signDataWithHashByte(byte[] identifyName, String originalData);

    String signDataByP7(String identifyName, String originalData);

    String signDataByP7De(String identifyName, String originalData);

    String signDataByP7WithByte(byte[] identifyName, String originalData);

    String signDataByP7DeWithByte(byte[] identifyName, String originalData);

    SignDataResultVo signFile(String filePath, String type);

    String signFileByP7(String filePath, String type);

    String signFileByP7De(String filePath, String type);
}
