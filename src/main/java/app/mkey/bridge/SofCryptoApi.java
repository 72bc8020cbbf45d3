/*
 * Declares low-level cryptographic calls for sessions, devices, keys, signing, hashing, encryption
 * and MACs, every one returning an int. Most take a Long handle as the first argument. Java passes
 * Integer, Long and String arguments as references to immutable objects, so a callee cannot change
 * them for the caller. That leaves the int return and the byte[] or String[] arguments as the only
 * ways these methods can hand data back.
 */
package app.mkey.bridge;

public interface SofCryptoApi {
    int setLogEnabled(Long handle, boolean keepSession, byte[] pin, int useHsm);

    int openSession(String sessionInfo, String packageName, int openMode, int cryptoConfig, Long callback);

    int closeSession(Long deviceId, String imeiOrPin, Integer status);

    int exportKey(Long handle, String plainKeyData, byte[] signData, int pinRetries, byte[] certPin, Integer encryptAlgorithm);

    int encryptBlock(Long handle, String inputData, byte[] encryptedData, int encryptedDataLength, byte[] certPin, int pin, int mode);

    /**
     * The caller creates the String[]; an implementation can fill its elements, but the array's
     * length, fixed by the caller, bounds how many entries fit.
     */
    int listDevices(String[] deviceIdArray);

    int signRaw(Long handle, String plainKeyData, byte[] keyId, int inputDataLength, byte[] certPin, Integer sessionKeyId);

    /**
     * Each buffer comes with a separate int length, and Java does not tie a length to its array,
     * so a caller resizing a buffer must update its paired length as well.
     */
    int decryptBlock(byte[] encryptData, int encryptDataLength, byte[] decryptData, int signDataLength, byte[] userRsaPrivateKey, int userRsaPrivateKeyLength);

    int getKeyLength(Long handle, Integer keyLength);

    int setAuthState(Long handle, boolean setAuth ,byte[] text, Integer keyCount);

    int setPolicy(Long handle, boolean policyEnabled, byte[] remark, Integer sceneId);

    int computeMac(Long handle, String plainKeyData, byte[] keyId,int keyIdLength, byte[] signData,Integer sessionKeyId);

    int exportPublicKey(Long handle, String peerPublicKeyInfo, byte[] bytCipherKeyTra, int nPrivateKeyIndex,byte[] bytPassKeyRan, Integer nPasswordRand);

    int deleteKey(Long handle, String plainKeyData, byte[] signData, int pinRetries);

    int login(String imeiOrPin, String sessionIds, String pinCode);

    int loadKeyBlob(Long handle, byte[] bytKeyPair, int nKeyPairLen, byte[] oldPin, Integer keepOrigin);

    /**
     * Same shape as decryptBlock except the last length is a boxed Integer; verifySignature below
     * takes every length as a plain int.
     */
    int verifyBlock(byte[] inDara, int inDaraLength, byte[] signData, int signDataLength, byte[] userRsaPrivateKey, Integer userRsaPrivateKeyLength);

    /**
     * decryptStream and encryptStream have identical parameter lists, so calling one in place of
     * the other still compiles.
     */
    int decryptStream(Long handle, String plainKeyData, byte[] signData, int dataLength, byte[] encryptedData, int encryptedDataLength, byte[] certPin, Integer encryptAlgorithm);
    int importKeyPair(Long handle, String peerPublicKeyInfo, int nPrivateKeyIndex, byte[] oldPin, int oldPinLength, byte[] newPin, byte[] certPin, Integer encryptAlgorithm);

    int hashData(byte[] inData, int inDataLen, byte[] bytPassKeyRan, int nPasswordRand,byte[] bytCipherKeyTra, Integer bytCipherKeyTraLength);
    int verifySignature(byte[] signData, int signatureLength, byte[] hashData, int hashDataLength, byte[] userRsaPublicKey, int userRsaPublicKeyLength);
    int getKeyInfo(Long handle, String plainKeyData);

    /**
     * As with listDevices, entries come back only through the caller-supplied String[].
     */
    int listKeys(Long handle, String[] strings);

    int generateKey(Long handle, String plainKeyData , byte[] keyId,Integer sessionKeyId);

    int encryptEnvelope(Long handle, String plainKeyData,byte[] signData, Integer dataLength, byte[] userRsaCertKey, Integer userRsaCertKeyLength);

    int loadKeyFile(Long handle, String filePath, int fileType, byte[] oldPin, Integer keepOrigin);

    int encryptStream(Long handle, String plainKeyData, byte[] signData, int dataLength, byte[] encryptedData, int encryptedDataLength, byte[] certPin, Integer encryptAlgorithm);

    int transformData(Long handle, String keyName, byte[] firstData, int firstDataLength, byte[] secondData, int secondDataLength, byte[] thirdData, int thirdDataLength, byte[] outputData, Integer outputDataLength);

    /**
     * setUsage and setAuthState share the same parameter types (Long, boolean, byte[], Integer),
     * so the compiler cannot catch one being called for the other.
     */
    int setUsage(Long handle, boolean setAuth, byte[] text, Integer keyCount);

    /**
     * copyKey and moveKey share the signature (Long, String, Long), so a mix-up between them
     * compiles.
     */
    int copyKey(Long handle, String requestHandle, Long keyId);

    int unwrapKey(Long handle, String plainKeyData, byte[] wrappingKeyId, int wrappingKeyIdLength, byte[] sourceKeyId, Integer sourceKeyIdLength);

    int renameContainer(Long handle, String plainKeyData, String rsaPrivateKeyIndex, Integer certPin);

    int moveKey(Long handle, String requestHandle, Long keyId);

    int getVersion(String version);

    int signDigest(Long handle, String requestHandle, byte[] keyId, int pin, byte[] signData, Integer sessionKeyId);

    int wrapKey(Long handle, String plainKeyData, byte[] keyId, int pin, byte[] userRsaCertKey, Integer userRsaCertKeyLength);

    int convertData(Long handle, String keyName, byte[] inputData, int inputDataLength, byte[] outputData, Integer outputDataLength);

    int allocateBuffer(Long handle, Integer origin, Integer offset);

    int releaseHandle(Long origin);

    /**
     * Unlike the methods that open with a Long handle, this one starts with an int and takes its
     * Long last.
     */
    int deriveKey(int origin, byte[] inData, int inDataLength, byte[] outData, int signData, Long outDataLength);

    int getDeviceHandle(String inData, Long outData);
}
