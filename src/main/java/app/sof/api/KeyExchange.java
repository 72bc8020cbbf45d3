/*
 * Declares key agreement over certificate and key data, plus release of a Long handle.
 */
package app.sof.api;

public interface KeyExchange {
    /**
     * 密钥协商
     */
    void exchangeKey(String certData, String keyData, Long privateKeyInfo, String length, Long keyInfo, String sessionKey, String algorithm);

    void release(Long id);
}
