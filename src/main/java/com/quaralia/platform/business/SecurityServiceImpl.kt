/*
 * Encrypts and decrypts strings according to the SecurityParam type. Type 1 uses local AES/CBC
 * with securityParams[0] as the key and [1] as the IV. Type 2 hands the work to an SM2 plugin
 * reached through PluginRouter at "sm.provider.operation". Any other type, a null param, or too
 * few entries returns the input unchanged. The four public methods differ only in direction and in
 * whether the caller picks the SM2 mode flag; the plain forms fix it at 0, which sends the key to
 * the plugin. Most failures fall back to the input text, but SM2 decryption yields the array's
 * initial empty string.
 */
package com.quaralia.platform.business

import android.text.TextUtils
import android.util.Base64
import app.common.AppContext
import com.quaralia.core.util.security.SecurityParam
import com.quaralia.platform.service.providers.ISecurityProvider
import com.quaralia.plugin.router.PluginRouter
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class SecurityServiceImpl : ISecurityProvider {
    /** AES in CBC mode with PKCS#5 padding, the given IV and key. */
    private fun aesCbc(mode: Int, data: ByteArray, iv: ByteArray, key: SecretKeySpec): ByteArray {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(mode, key, IvParameterSpec(iv))
        return cipher.doFinal(data)
    }

    private fun decryptAes(
        cipherText: String,
        key: String,
        iv: String
    ): String {
        try {
            // Key and IV are the raw UTF-8 bytes of the strings, so the key must be 16, 24 or 32
            // bytes and the IV 16 bytes. A wrong length, bad Base64 or a padding error is caught,
            // and the ciphertext comes back unchanged.
            if (cipherText != null && !TextUtils.isEmpty(iv) && !TextUtils.isEmpty(key)) {
                // Flag 2 is Base64.NO_WRAP, matching the encoding that encryptAes produces.
                val value = Base64.decode(cipherText, 2)
                val decryptBytes = aesCbc(
                    Cipher.DECRYPT_MODE,
                    value,
                    iv.toByteArray(charset("UTF-8")),
                    SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
                )
                // The plaintext bytes are decoded with the platform default charset, while
                // encryptAes encodes plaintext as UTF-8.
                return String(decryptBytes, Charset.defaultCharset())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cipherText
    }

    private fun encryptAes(secretText: String, key: String, iv: String): String {
        val encryptText = try {
            // An empty key or IV returns the plaintext unencrypted, and so does any cipher
            // exception. On success the result is NO_WRAP Base64, e.g. a 5-byte plaintext pads to
            // one 16-byte block, which gives 24 Base64 characters.
            if (TextUtils.isEmpty(iv) || TextUtils.isEmpty(key)) {
                return secretText
            } else {
                val encryptBytes = aesCbc(
                    Cipher.ENCRYPT_MODE,
                    secretText.toByteArray(charset("UTF-8")),
                    iv.toByteArray(charset("UTF-8")),
                    SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
                )
                Base64.encodeToString(encryptBytes, 2)
            }
        } catch (e: java.lang.Exception) {
            return secretText
        }
        return encryptText
    }

    /**
     * 解密
     *
     * @param content      需要解密的内容
     * @param isEncryptMD5 为0时才传入私钥
     * @return 解密结果
     */
    private fun decryptSm2(
        content: String,
        prik: String,
        isEncryptMD5: Int
    ): String {
        val params: MutableMap<String, String> = HashMap()
        params["method"] = "decryptSM2"
        params["ciphertext"] = content
        // The private key is sent only when it is non-empty and the mode is 0; otherwise the
        // plugin gets just the method and the ciphertext.
        if (!TextUtils.isEmpty(prik) && isEncryptMD5 == 0) {
            params["prik"] = prik
        }
        // data[0] is read right after callByPath returns, so it holds the decrypted text only if
        // the callback has run by then. A failed call, or a callback that has not yet run, leaves
        // the empty initial value.
        val data = arrayOf("")
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "sm.provider.operation",
            params,
            ArrayResultCallback(data)
        )
        return data[0]
    }

    /**
     * 根据sm2加密内容
     *
     * @param content      需要加密的内容
     * @param isEncryptMD5 为0时才传入公钥
     * @return 加密结果,失败时为原内容
     */
    private fun encryptSm2(
        content: String,
        pubk: String,
        isEncryptMD5: Int
    ): String {
        val params: MutableMap<String, String> = HashMap()
        params["method"] = "encryptSM2"
        params["plaintext"] = content
        // The public key goes to the plugin only when it is non-empty and the mode is 0.
        if (!TextUtils.isEmpty(pubk) && isEncryptMD5 == 0) {
            params["pubk"] = pubk
        }
        // Unlike decryption, a failed call writes the plaintext back through
        // ArrayResultOrFallbackCallback, so the caller gets the content unchanged rather than an
        // empty string.
        val data = arrayOf("")
        PluginRouter.getInstance().callByPath(
            AppContext.application,
            "sm.provider.operation",
            params,
            ArrayResultOrFallbackCallback(data, content)
        )
        return data[0]
    }

    override fun encrypt(clearText: String, securityParam: SecurityParam?):String {
        // Type 1 needs at least [key, iv]; with fewer entries the text is returned unencrypted.
        return if (securityParam != null && securityParam.securityType == 1) {
            val paramArray = securityParam.securityParams
            if(paramArray != null && paramArray.size >= 2) {
                val key = paramArray[0]
                val iv = paramArray[1]
                encryptAes(clearText, key, iv)
            } else clearText
        } else if (securityParam != null && securityParam.securityType == 2) {
            val paramArray = securityParam.securityParams
            // For type 2 only the first entry is used, as the public key, with mode 0.
            if(!paramArray.isNullOrEmpty()) {
                val pubkey = paramArray[0]
                return encryptSm2(clearText, pubkey, 0)
            } else clearText
        } else clearText
    }

    /**
     * 根据安全参数加密
     *
     * @param clearText     待加密的内容
     * @param securityParam 安全参数
     * @param encryptMD5    SM2加密时为0才传入公钥
     * @return 加密内容
     */
    override fun encryptWithMode(
        clearText: String,
        securityParam: SecurityParam?,
        encryptMD5: Int
    ): String {
        return if (securityParam != null && securityParam.securityType == 1) {//AES
            val securityPara = securityParam.securityParams
            if(securityPara != null && securityPara.size >= 2) {
                val key = securityPara[0]
                val iv = securityPara[1]
                encryptAes(clearText, key, iv)
            } else clearText
        } else if (securityParam != null && securityParam.securityType == 2) {
            val securityPara = securityParam.securityParams
            // encryptMD5 is forwarded as the SM2 mode, so any nonzero value keeps the public key
            // out of the plugin call.
            if(!securityPara.isNullOrEmpty()) {
                val pubkey = securityPara[0]
                encryptSm2(clearText, pubkey, encryptMD5)
            } else clearText
        } else clearText
    }

    /**
     * 根据安全参数解密
     *
     * @param secretText    待解密的内容
     * @param securityParam 安全参数
     * @return 解密内容
     */
    override fun decrypt(secretText: String, securityParam: SecurityParam?): String {
        return if (securityParam != null && securityParam.securityType == 1) {//AES
            val securityPara = securityParam.securityParams
            if(securityPara != null && securityPara.size >= 2) {
                val key = securityPara[0]
                val iv = securityPara[1]
                return decryptAes(secretText, key, iv)
            } else secretText
        } else if (securityParam != null && securityParam.securityType == 2) {
            val securityPara = securityParam.securityParams
            if(!securityPara.isNullOrEmpty()) {
                // For type 2 the first entry is taken as the private key and sent with mode 0.
                val prik = securityPara[0]
                return decryptSm2(secretText, prik, 0)
            } else secretText
        } else secretText
    }

    /**
     * Works like decrypt, except that the caller's encryptMD5 decides whether the private key is
     * sent to the SM2 plugin, which happens only when it is 0.
     */
    override fun decryptWithMode(
        secretText: String,
        securityParam: SecurityParam?,
        encryptMD5: Int
    ): String {
        return if (securityParam != null && securityParam.securityType == 1) {//AES
            val securityPara = securityParam.securityParams
            if(securityPara != null && securityPara.size >= 2) {
                val key = securityPara[0]
                val iv = securityPara[1]
                decryptAes(secretText, key, iv)
            }else secretText
        } else if (securityParam != null && securityParam.securityType == 2) {
            val securityPara = securityParam.securityParams
            if(!securityPara.isNullOrEmpty()) {
                val prik = securityPara[0]
                decryptSm2(secretText, prik, encryptMD5)
            } else secretText
        } else secretText
    }
}
