/*
 * Verifies SM2 signatures through a SignService and serves as the base for the PIN-based signing
 * class. setContext looks up the SignService from the ServiceLocator factory for the given
 * Context, then stores both in public fields. Each verify method writes a start log entry, passes
 * its arguments unchanged to the service method of the same name, writes an end log entry and
 * returns the boolean. Until setContext has run, signatureLogicService is null, so any verify call
 * made before it throws NullPointerException.
 */
package com.renlelio.mkey.sof.signature.impl;

import app.mkey.sof.core.service.provider.locator.ServiceLocator;
import app.mkey.sof.core.service.provider.ServiceProvider;

import android.content.Context;

import com.renlelio.mkey.sof.signature.Signature;

import app.sof.api.SignService;
import app.netutil.DebugLog;

public class SM2ThreSignatureImpl implements Signature {
    /**
     * Public and null until setContext assigns it; code outside the class can read or replace it.
     */
    public Context context = null;
    //保存所有操作的指针
    public SignService signatureLogicService;

    //设置操作上下文
    public SM2ThreSignatureImpl setContext(Context context) {
        // The service is fetched before the context is stored, so if the lookup throws, the
        // previous context stays in place. Calling setContext again replaces both, and every later
        // call then uses the new service.
        signatureLogicService = ServiceLocator.getFactory(context).getSignService();
        this.context = context;
        return this;
    }


    /**
     * The body is empty, so the finalize calls that subclasses forward to their parent end here
     * without doing anything.
     */
    @Override
    public void finalize() {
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


    /**
     * Arguments reach the service in the order given; no exception is caught, so a service failure
     * reaches the caller and skips the end log entry.
     */
    @Override
    public boolean verifySignedData(String identifyName, String signData, String originalData) {
        DebugLog.log("verifySignedData数据签名验证", null, "*******开始********", false);
        boolean b = signatureLogicService.verifySignedData(identifyName, signData, originalData);
        DebugLog.log("verifySignedData数据签名验证", null, "*******结束********", false);
        return b;
    }

    @Override
    public boolean verifySignedDataByP7(String signData) {
        DebugLog.log("verifySignedDataByP7数据签名验证", null, "*******开始********", false);
        boolean b = signatureLogicService.verifySignedDataByP7(signData);
        DebugLog.log("verifySignedDataByP7数据签名验证", null, "*******结束********", false);
        return b;
    }

    @Override
    public boolean verifySignedDataByP7De(String originalData, String signData) {
        DebugLog.log("verifySignedDataByP7De数据签名验证", null, "*******开始********", false);
        boolean b = signatureLogicService.verifySignedDataByP7De(originalData, signData);
        DebugLog.log("verifySignedDataByP7De数据签名验证", null, "*******结束********", false);

        return b;
    }

    @Override
    public boolean verifySignedDataByP7DeWithByte(String originalData, byte[] signData) {
        DebugLog.log("verifySignedDataByP7DeWithByte数据签名验证", null, "*******开始********", false);
        boolean b = signatureLogicService.verifySignedDataByP7DeWithByte(originalData, signData);
        DebugLog.log("verifySignedDataByP7DeWithByte数据签名验证", null, "*******结束********", false);
        return b;

    }

    @Override
    public boolean verifySignedDataWithByte(String identifyName, byte[] signData, String originalData) {
        DebugLog.log("verifySignedDataWithByte数据签名验证", null, "*******开始********", false);
        boolean b = signatureLogicService.verifySignedDataWithByte(identifyName, signData, originalData);
        DebugLog.log("verifySignedDataWithByte数据签名验证", null, "*******结束********", false);
        return b;
    }

    /**
     * The caller supplies the hash and the public key; no hashing is done here before the service
     * checks the signature.
     */
    @Override
    public boolean verifySignedHashData(String signData, byte[] dataHash, String publicKey) {
        DebugLog.log("verifySignedHashData数据签名验证", null, "*******开始********", false);
        boolean b = signatureLogicService.verifySignedHashData(signData, dataHash, publicKey);
        DebugLog.log("verifySignedHashData数据签名验证", null, "*******结束********", false);
        return b;
    }

}
