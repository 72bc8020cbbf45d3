package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.signature.Signature;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.sof.api.SignService;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Base of the SM2 signing handles: holds the context and the signing service, and verifies.
public class SM2SignatureImpl implements Signature {
    public Context context = null;
    public SignService signatureLogicService;

    /** Drops the signing service; the signer is not used afterwards. */
    @Override
    public void finalize() {
        signatureLogicService = null;
    }

    public SM2SignatureImpl setContext(Context context) {
        signatureLogicService = ServiceLocator.getFactory(context).getSignService();
        this.context = context;
        return this;
    }

    @Override
    public boolean verifySignedFile(String filePath, String eventStamp, String timeStamp) {
        return false;
    }

    @Override
    public boolean verifySignedFileByP7(String filePath) {
        return false;
    }

    @Override
    public boolean verifySignedFileByP7De(String filePath, String timeStamp) {
        return false;
    }

    @Override
    public boolean verifySignedData(String identifyName, String signData, String originalData) {
        return signatureLogicService.verifySignedData(identifyName, signData, originalData);
    }

    @Override
    public boolean verifySignedDataByP7(String signData) {
        return signatureLogicService.verifySignedDataByP7(signData);
    }

    @Override
    public boolean verifySignedDataByP7De(String originalData, String signData) {
        return signatureLogicService.verifySignedDataByP7De(originalData, signData);
    }

    @Override
    public boolean verifySignedDataByP7DeWithByte(String originalData, byte[] signData) {
        return signatureLogicService.verifySignedDataByP7DeWithByte(originalData, signData);
    }

    @Override
    public boolean verifySignedDataWithByte(String identifyName, byte[] signData, String originalData) {
        return signatureLogicService.verifySignedDataWithByte(identifyName, signData, originalData);
    }

    @Override
    public boolean verifySignedHashData(String signData, byte[] dataHash, String publicKey) {
        return signatureLogicService.verifySignedHashData(signData, dataHash, publicKey);
    }
}
