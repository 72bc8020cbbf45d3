/*
 * Starts SM2 signing without a PIN, on top of SM2SignatureImpl, and reports the result through a
 * callback instead of a return value. Each sign method logs a start entry, calls its own service
 * method with the data and with the inherited context cast to SignDataCallBack, logs an end entry
 * and returns void. The Context passed to setContext therefore has to implement SignDataCallBack,
 * or every sign call throws ClassCastException before the service is reached. String inputs and
 * byte-array inputs go to separate service methods.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

import app.netutil.DebugLog;

public class SM2SignatureWithoutPinCacheImpl extends SM2SignatureImpl implements SignatureWithoutPin {
    //保存当前的指针
    private SM2SignatureWithoutPinCacheImpl sm2SignatureWithoutPinCacheImpl = this;


    @Override
    public void finalize() {
        super.finalize();
    }

    /**
     * Nothing is returned, so the signature can only reach the caller through the callback handed
     * to the service.
     */
    @Override
    public void signData(String originalData) {

        DebugLog.log("signData数据签名", null, "*******开始********", false);
        // The cast runs at each call, not in setContext, so a context that does not implement
        // SignDataCallBack fails only when signing is attempted.
        signatureLogicService.signStringWithHashAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signData数据签名", null, "*******结束********", false);
    }

    @Override
    public void signFile(String filePath) {

    }

    @Override
    public void signDataByP7(String originalData) {

        DebugLog.log("signDataByP7数据签名", null, "*******开始********", false);
        // Each override is paired with its own service method, named unlike the no-cache class's
        // but signing the same way: the P7 entry points attached, the P7De ones detached.
        signatureLogicService.signStringDetachedAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7数据签名", null, "*******结束********", false);

    }

    @Override
    public void signDataByP7De(String originalData) {
        DebugLog.log("signDataByP7De数据签名", null, "*******开始********", false);
        signatureLogicService.signStringWithPolicyAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7De数据签名", null, "*******结束********", false);
    }

    /**
     * The byte array is passed by reference, so changes the caller makes to it after this call
     * returns may be seen by the service.
     */
    @Override
    public void signDataByP7DeWithByte(byte[] originalData) {

        DebugLog.log("signDataByP7DeWithByte数据签名", null, "*******开始********", false);
        signatureLogicService.signBytesWithPolicyAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7DeWithByte数据签名", null, "*******结束********", false);
    }

    @Override
    public void signDataByP7WithByte(byte[] originalData) {

        DebugLog.log("signDataByP7WithByte数据签名", null, "*******开始********", false);
        signatureLogicService.signBytesDetachedAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7WithByte数据签名", null, "*******结束********", false);
    }

    @Override
    public void signDataWithByte(byte[] originalData) {

        DebugLog.log("signDataWithByte数据签名", null, "*******开始********", false);
        signatureLogicService.signBytesRawAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataWithByte数据签名", null, "*******结束********", false);
    }


    /**
     * The sign methods read the parent's context field; this override only calls the parent's
     * setContext and returns this instance as the subclass type.
     */
    @Override
    public SM2SignatureWithoutPinCacheImpl setContext(Context context) {
        super.setContext(context);
        return sm2SignatureWithoutPinCacheImpl;
    }

    @Override
    public void signFileByP7(String filePath) {

    }

    @Override
    public void signFileByP7De(String filePath) {
        return;
    }
}
