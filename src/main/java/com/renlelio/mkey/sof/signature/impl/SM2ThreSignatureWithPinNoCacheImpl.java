/*
 * Signs with SM2 synchronously for callers that supply an identifier, on top of
 * SM2ThreSignatureImpl, which provides the SignService through setContext along with all of the
 * verification methods. Each sign method logs a start entry, calls the service method of the same
 * name with the identifier and data unchanged, logs an end entry and returns either the whole
 * SignResultVo or, for the P7 variants, only its signature string. setContext must be called
 * before any signing, because the parent assigns signatureLogicService only there. Without that
 * call, every sign method throws NullPointerException.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignDataResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import app.netutil.DebugLog;

public class SM2ThreSignatureWithPinNoCacheImpl extends SM2ThreSignatureImpl implements SignatureWithPin {
    /**
     * Same object as this, returned by setContext so that a chained call keeps the subclass type.
     */
    private SM2ThreSignatureWithPinNoCacheImpl sm2ThreSignatureWithPinNoCacheImpl = this;


    /**
     * Forwards to the parent, whose finalize body is empty, so nothing is released here.
     */
    @Override
    public void finalize() {
        super.finalize();
    }

    /**
     * Returns the service's SignResultVo unchanged, null included.
     */
    @Override
    public SignResultVo signData(String identifyName, String originalData) {
        DebugLog.log("signData数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signData(identifyName, originalData);
        DebugLog.log("signData数据签名", null, "*******结束********", false);
        return signResultVo;
    }

    @Override
    public SignDataResultVo signFile(String filePath, String type) {
        return null;
    }

    /**
     * Only the signature string is returned, and any other field of the result is dropped; if the
     * service returns null, getSignData throws NullPointerException.
     */
    @Override
    public String signDataByP7(String identifyName, String originalData) {
        DebugLog.log("signDataByP7数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataByP7(identifyName, originalData);
        DebugLog.log("signDataByP7数据签名", null, "*******结束********", false);
        return signResultVo.getSignData();
    }

    @Override
    public String signDataByP7De(String identifyName, String originalData) {
        DebugLog.log("signDataByP7De数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataByP7De(identifyName, originalData);
        DebugLog.log("signDataByP7De数据签名", null, "*******结束********", false);
        return signResultVo.getSignData();
    }

    /**
     * The identifier stays a byte array all the way to the service's signDataByP7DeWithByte; the
     * result is reduced to its signature string, as in signDataByP7.
     */
    @Override
    public String signDataByP7DeWithByte(byte[] identifyName, String originalData) {
        DebugLog.log("signDataByP7DeWithByte数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataByP7DeWithByte(identifyName, originalData);
        DebugLog.log("signDataByP7DeWithByte数据签名", null, "*******结束********", false);
        return signResultVo.getSignData();

    }

    @Override
    public String signDataByP7WithByte(byte[] identifyName, String originalData) {
        DebugLog.log("signDataByP7WithByte数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataByP7WithByte(identifyName, originalData);
        DebugLog.log("signDataByP7WithByte数据签名", null, "*******结束********", false);
        return signResultVo.getSignData();
    }

    @Override
    public SignResultVo signDataWithByte(byte[] identifyName, String originalData) {
        DebugLog.log("signDataWithByte数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataWithByte(identifyName, originalData);
        DebugLog.log("signDataWithByte数据签名", null, "*******结束********", false);
        return signResultVo;
    }

    /**
     * Delegates to the service's signDataWithHashByte and returns the full result, as
     * signDataWithByte does with its own service method.
     */
    @Override
    public SignResultVo signDataWithHashByte(byte[] identifyName, String originalData) {
        DebugLog.log("signDataWithByte数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataWithHashByte(identifyName, originalData);
        DebugLog.log("signDataWithByte数据签名", null, "*******结束********", false);
        return signResultVo;
    }


    /**
     * The parent's setContext looks up the SignService for this context and stores both; this
     * override then returns the same instance typed as the subclass.
     */
    @Override
    public SM2ThreSignatureWithPinNoCacheImpl setContext(Context context) {
        super.setContext(context);
        return sm2ThreSignatureWithPinNoCacheImpl;
    }


    @Override
    public String signFileByP7(String filePath, String type) {
        return "";
    }

    @Override
    public String signFileByP7De(String filePath, String type) {
        return "";
    }


}
