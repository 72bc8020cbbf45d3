/*
 * Declares String-based key operations: importing a key pair, encrypting, decrypting and hashing.
 * close takes a Long session handle, and encrypt and decrypt both take the key first.
 */
package app.sof.api;

public interface KeyOperations {

    /**
     * 导入密钥对证书
     */
    void importKeyPair(String algorithm, String certData, String keyData, Long privateKeyInfo, String length, Long keyInfo, String sessionKey);
    /**
     * 加密消息
     */
    String encrypt(String key, String des);
    /**
     * 解密消息
     */
    String decrypt(String key, String data);
    /**
     * 哈希摘要
     */
    String digest(String msg, String hashAlg);

    void close(Long sessionhandle);
}
