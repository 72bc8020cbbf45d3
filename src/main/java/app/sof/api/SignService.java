/*
 * Declares signing and verification. The synchronous signers take the data as a String or byte[]
 * together with a String PIN and return a SignResultVo, and the verify methods return a boolean.
 * The Async methods take only the message and a SignDataCallBack, with no PIN argument, and report
 * through that callback.
 */
package app.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.interfaces.SignDataCallBack;

public interface SignService {
    /**
     * P7 and P7De forms each exist for both String and byte[] data, and all of them return a
     * SignResultVo.
     */
    SignResultVo signDataByP7WithByte(byte[] toSignData, String strPinCode);
    SignResultVo signDataByP7DeWithByte(byte[] toSignData, String strPinCode);
    SignResultVo signDataByP7(String toSignData, String strPinCode);

    SignResultVo signDataByP7De(String toSignData, String strPinCode);

    SignResultVo signData(String toSignData, String strPinCode);

    /**
     * signDataWithByte and signDataWithHashByte share one parameter list, so only the method name
     * tells them apart.
     */
    SignResultVo signDataWithByte(byte[] toSignData, String strPinCode);

    SignResultVo signDataWithHashByte(byte[] toSignData, String strPinCode);

    /**
     * 对签名数据进行验证
     */
    boolean verifySignedHashData(String encryptedMessage, byte[] originalMessage, String certID);
    /**
     * 对签名数据进行验证
     */
    boolean verifySignedDataWithByte(String encryptedData, byte[] originalData, String certID);
    /**
     * 对签名数据进行验证
     */
    boolean verifySignedDataByP7DeWithByte(String encryptedData, byte[] originalData);
    
    /**
     * 对签名数据进行验证
     */
    boolean verifySignedDataByP7(String originalData);
    
    /**
     * 对签名数据进行验证
     */
    boolean verifySignedDataByP7De(String encryptedData, String originalData);
    
    /**
     * 对签名数据进行验证
     */
    boolean verifySignedData(String encryptedData, String originalData, String cerID);

    void setContext(Context context);

    /**
     * Void with no callback, and the PIN arrives as a Long, unlike the String PINs of the
     * synchronous signers.
     */
    void signWithKeyPacket(String message, String certID, String enHashAlg, Long pinCode, String detach, Long algid, String symmId, String outputPath);

    /**
     * @param message	待签名原文　byte[]
     * @param callBack	SignDataCallBack回调方法　
     */
    void signBytesWithHashAsync(byte[] message, SignDataCallBack callBack);

    /**
     * @param message	待签名原文　string
     * @param callBack	SignDataCallBack回调方法　
       */
    void signStringWithHashAsync(String message, SignDataCallBack callBack);

    /**
     * @param message	待签名原文　String
     * @param callBack	SignDataCallBack回调方法　
     */
    void signStringByP7Async(String message, SignDataCallBack callBack);

    /**
     * The Async signers come in String and byte[] pairs, and none takes a PIN parameter.
     */
    void signBytesAsync(byte[] message, SignDataCallBack callBack);

    /**
     * @param message	待签名原文　string
     * @param callBack	SignDataCallBack回调方法　
     */
    void signStringAsync(String message, SignDataCallBack callBack);

    /**
     * @param message	待签名原文　byte[]
     * @param callBack	SignDataCallBack回调方法　
     */
    void signBytesByHashAsync(byte[] message, SignDataCallBack callBack);

    /**
     * @param message	待签名原文　byte[]
     * @param callBack	SignDataCallBack回调方法　
     */
    void signBytesRawAsync(byte[] message,SignDataCallBack callBack);

    void signStringRawAsync(String message,SignDataCallBack callBack);

    void signStringDetachedAsync(String message, SignDataCallBack callBack);
    void signBytesDetachedAsync(byte[] message,SignDataCallBack callBack);

    void signStringWithPolicyAsync(String message, SignDataCallBack callBack);

    void signBytesWithPolicyAsync(byte[] message, SignDataCallBack callBack);

    /**
     * Takes a Long id, the same release(Long) shape that KeyExchange and PacketSigner declare.
     */
    void release(Long id);
}
