/*
 * Performs SM2 signing and verification synchronously for callers that supply an identifier, on
 * top of SM2SignatureImpl, whose signatureLogicService and setContext it uses. Each implemented
 * method writes a start log entry, forwards its arguments unchanged to the matching service
 * method, writes an end log entry and returns the service's answer. The SignResultVo methods pass
 * the whole result on, while the P7 variants return only its signature string. Verification
 * methods hand back the service's boolean as is. The service is not set up here, so the parent's
 * setup has to run before the first signing or verifying call.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignDataResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import app.netutil.DebugLog;

public class SM2SignatureWithPinNoCacheImpl extends SM2SignatureImpl implements SignatureWithPin {
    //获得该类的引用
    private SM2SignatureWithPinNoCacheImpl sm2SignatureWithPinNoCacheImpl = this;


    @Override
    public void finalize() {
        super.finalize();
    }

    /**
     * Returns the service's SignResultVo untouched, null included; the two log calls only bracket
     * the service call under the same tag.
     */
    @Override
    public SignResultVo signData(String identifyName, String originalData) {
        DebugLog.log("signData数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signData(identifyName, originalData);
        DebugLog.log("signData数据签名", null, "*******结束********", false);
        return signResultVo;
    }

    @Override
    public SignResultVo signDataWithHashByte(byte[] identifyName, String originalData) {
        return null;
    }

    /**
     * Returns only the signature string of the service's result, dropping its other fields; if the
     * service returns null, the getSignData call throws NullPointerException.
     */
    @Override
    public String signDataByP7(String identifyName, String originalData) {
        DebugLog.log("signDataByP7数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataByP7(identifyName, originalData);
        DebugLog.log("signDataByP7数据签名", null, "*******结束********", false);
        return signResultVo.getSignData();
    }

    /**
     * Same shape as signDataByP7 but backed by the service's signDataByP7De, with the same null
     * behaviour on the result.
     */
    @Override
    public String signDataByP7De(String identifyName, String originalData) {
        DebugLog.log("signDataByP7De数据签名", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataByP7De(identifyName, originalData);
        DebugLog.log("signDataByP7De数据签名", null, "*******结束********", false);
        return signResultVo.getSignData();
    }

    /**
     * The identifier arrives as a byte array and reaches the service in that form; no conversion
     * to a String happens here.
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

    /**
     * Unlike the P7 byte-array variants, this one returns the full SignResultVo rather than just
     * its signature string.
     */
    @Override
    public SignResultVo signDataWithByte(byte[] identifyName, String originalData) {
        DebugLog.log("signDataWithByte数据签名验证", null, "*******开始********", false);
        SignResultVo signResultVo = signatureLogicService.signDataWithByte(identifyName, originalData);
        DebugLog.log("signDataWithByte数据签名验证", null, "*******结束********", false);
        return signResultVo;
    }

    /**
     * No exception is caught here, so anything the service throws during verification reaches the
     * caller, and the end log entry is then not written.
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

    @Override
    public SignDataResultVo signFile(String filePath, String type) {
        return null;
    }

    /**
     * Forwards the context to the parent and returns this instance typed as the subclass, so
     * setContext can start a call chain.
     */
    @Override
    public SM2SignatureWithPinNoCacheImpl setContext(Context context) {
        super.setContext(context);
        return sm2SignatureWithPinNoCacheImpl;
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
