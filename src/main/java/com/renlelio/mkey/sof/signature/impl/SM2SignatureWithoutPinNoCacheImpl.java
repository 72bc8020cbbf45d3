/*
 * Starts SM2 signing without a PIN and delivers results through a callback, like the cache
 * variant, but routes each entry point to a different set of service methods. Every sign method
 * logs a start entry, hands the data and the inherited context, cast to SignDataCallBack, to one
 * service method, logs an end entry and returns nothing. The context given to setContext must
 * implement SignDataCallBack, or each sign call throws ClassCastException. The trailing return
 * statements have no effect.
 */
package com.renlelio.mkey.sof.signature.impl;

import android.content.Context;

import com.renlelio.mkey.sof.interfaces.SignDataCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

import app.netutil.DebugLog;

public class SM2SignatureWithoutPinNoCacheImpl extends SM2SignatureImpl implements SignatureWithoutPin {

    /**
     * Same object as this, returned by setContext so the chained call keeps the subclass type.
     */
    private SM2SignatureWithoutPinNoCacheImpl sm2SignatureWithoutPinNoCacheImpl = this;


    @Override
    public void finalize() {
        super.finalize();
    }

    /**
     * Uses the service's signStringRawAsync, where the cache class's signData uses
     * signStringWithHashAsync, so the two classes can produce different output for the same call.
     */
    @Override
    public void signData(String originalData) {
        DebugLog.log("signData数据签名", null, "*******开始********", false);
        signatureLogicService.signStringRawAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signData数据签名", null, "*******结束********", false);
    }

    @Override
    public void signFile(String filePath) {
        return;
    }

    /**
     * The end log entry marks the return of the service call; the signature reaches the caller
     * through the callback.
     */
    @Override
    public void signDataByP7(String originalData) {
        DebugLog.log("signDataByP7数据签名", null, "*******开始********", false);
        signatureLogicService.signStringByP7Async(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7数据签名", null, "*******结束********", false);
        return;
    }

    @Override
    public void signDataByP7De(String originalData) {
        DebugLog.log("signDataByP7De数据签名", null, "*******开始********", false);
        signatureLogicService.signStringAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7De数据签名", null, "*******结束********", false);
        return;
    }

    /**
     * The byte-array P7De entry point goes to signBytesByHashAsync, and signDataWithByte goes to
     * signBytesWithHashAsync; these are separate service methods.
     */
    @Override
    public void signDataByP7DeWithByte(byte[] originalData) {
        DebugLog.log("signDataByP7DeWithByte数据签名", null, "*******开始********", false);
        signatureLogicService.signBytesByHashAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7DeWithByte数据签名", null, "*******结束********", false);
    }

    @Override
    public void signDataByP7WithByte(byte[] originalData) {
        DebugLog.log("signDataByP7WithByte数据签名", null, "*******开始********", false);
        signatureLogicService.signBytesAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataByP7WithByte数据签名", null, "*******结束********", false);
    }

    @Override
    public void signDataWithByte(byte[] originalData) {
        DebugLog.log("signDataWithByte数据签名", null, "*******开始********", false);
        signatureLogicService.signBytesWithHashAsync(originalData, (SignDataCallBack) context);
        DebugLog.log("signDataWithByte数据签名", null, "*******结束********", false);
    }


    /**
     * Forwards the context to the parent's setContext, which supplies the context field that the
     * sign methods cast, and returns this instance typed as the subclass.
     */
    @Override
    public SM2SignatureWithoutPinNoCacheImpl setContext(Context context) {

        super.setContext(context);
        return sm2SignatureWithoutPinNoCacheImpl;
    }

    @Override
    public void signFileByP7(String filePath) {
        return;
    }

    @Override
    public void signFileByP7De(String filePath) {
        return;
    }
}
