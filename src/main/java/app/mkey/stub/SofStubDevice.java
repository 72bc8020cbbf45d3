/*
 * Answers every int-returning SofCryptoApi method with status 0 and touches no device. Its only
 * visible outputs are the name arrays filled by listDevices and listKeys and the buffer filled by
 * loadKeyBlob. Java passes the boxed Long and Integer arguments by value and they are immutable,
 * so no handle, length or error code flows back through them. The constructor takes a NetSession
 * from ServiceLocator's provider.
 */
package app.mkey.stub;

import app.mkey.sof.core.netutil.NetSession;
import app.mkey.bridge.SofCryptoApi;
import app.mkey.sof.core.service.provider.ServiceProvider;
import app.mkey.sof.core.service.provider.locator.ServiceLocator;

@SuppressWarnings("all")
public class SofStubDevice implements SofCryptoApi {

    /**
     * Public and replaceable by callers. It is filled from the provider's NetSession during
     * construction.
     */
    public NetSession session;
    public long tokenA = 124578963L;
    public long tokenB = 963258147L;

    /**
     * ServiceLocator.getProvider() must return a provider; otherwise getNetSession throws
     * NullPointerException and the object is never built.
     */
    public SofStubDevice() {
        ServiceProvider p = ServiceLocator.getProvider();
        // This is always true in a fresh instance, since the field starts null, so the session is
        // fetched on every construction.
        if (session == null) {
            session = p.getNetSession();
        }
    }

    @Override
    public int encryptStream(Long handle, String name, byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, Integer outLen) {
        // No argument is read, so null arrays, handles or lengths still give 0.
        return 0;
    }

    @Override
    public int closeSession(Long hCon, String szDeviceName, Integer errCode) {
        return 0;
    }

    @Override
    public int listDevices(String[] names) {
        // Requires names.length of at least 2: a shorter array throws
        // ArrayIndexOutOfBoundsException and a null one throws NullPointerException. Slots from
        // index 2 on keep their old contents.
        names[0] = "app1";
        names[1] = "app2";

        return 0;
    }

    @Override
    public int setPolicy(Long handle, boolean signFlag, byte[] out, Integer outLen) {
        String result = "rsa_public_key_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        // out is left as passed, and the result is 0 for any handle or flag.
        return 0;
    }

    @Override
    public int wrapKey(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "你好";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int hashData(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "encrypt_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int listKeys(Long handle, String[] names) {
        // Needs at least one slot. Only names[0] is written, and a null or empty array throws
        // before 0 can be returned.
        names[0] = "container1";

        return 0;
    }

    @Override
    public int setUsage(Long handle, boolean signFlag, byte[] out, Integer outLen) {
        String result = "certifation_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int encryptBlock(Long handle, String name, byte[] data, int dataLen, byte[] out, int outLen, int mode) {
        // outLen and mode are plain ints here and are not read; the call succeeds for any values.
        return 0;
    }

    @Override
    public int decryptBlock(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, int outLen) {
        return 0;
    }

    @Override
    public int deriveKey(int algId, byte[] key, int keyLen, byte[] data, int dataLen, Long keyHandle) {
        // keyHandle is a boxed Long passed by value, so no derived key handle reaches the caller.
        return 0;
    }

    @Override
    public int setLogEnabled(Long handle, boolean enabled, byte[] data, int dataLen) {
        return 0;
    }

    @Override
    public int generateKey(Long handle, String containerName, byte[] out, Integer outLen) {
        String result = "ecc_public_key_blob";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public void finalize() {

    }

    @Override
    public int renameContainer(Long handle, String oldName, String newName, Integer errCode) {
        return 0;
    }

    @Override
    public int signDigest(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "signature_part_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int exportPublicKey(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        return 0;
    }

    @Override
    public int encryptEnvelope(Long handle, String name, byte[] data, Integer dataLen, byte[] out, Integer outLen) {
        String result = "threshold_enveloped_key_blob";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int loadKeyFile(Long handle, String name, int type, byte[] out, Integer outLen) {
        String result = "rsa_public_key_blob";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int getVersion(String version) {
        // version is not read, so success is reported for any string, null included.
        return 0;
    }

    @Override
    public int allocateBuffer(Long handle, Integer size, Integer errCode) {
        return 0;
    }

    @Override
    public int copyKey(Long sourceHandle, String name, Long targetHandle) {
        return 0;
    }

    @Override
    public int convertData(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        return 0;
    }

    @Override
    public int login(String szDeviceName, String szAppName, String szPin) {
        // Any device name, application name and PIN, null included, yield 0, so callers never see
        // a failed login from this class.
        return 0;
    }

    @Override
    public int getKeyInfo(Long handle, String name) {
        return 0;
    }

    @Override
    public int transformData(Long keyHandle, String strSignEncKeyPin, byte[] pbEnvelopedBlob, int uiDecHandleType, byte[] outData, int uiSignKeyLen, byte[] signEncKeyBlob, int uiEncKeyLen, byte[] encKeyBlob, Integer errCode) {
        String result = "signature_part_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        // outData, signEncKeyBlob and encKeyBlob stay as passed, and 0 is returned for any inputs.
        return 0;
    }

    @Override
    public int deleteKey(Long handle, String name, byte[] data, int dataLen) {
        return 0;
    }

    @Override
    public int verifySignature(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, int outLen) {
        return 0;
    }

    @Override
    public int getKeyLength(Long handle, Integer length) {
        return 0;
    }

    @Override
    public int loadKeyBlob(Long handle, byte[] data, int dataLen, byte[] out, Integer outLen) {
        // fill the output with its own indices
        for (int i = 0; i < out.length; i++) {
            // The cast keeps the low 8 bits, so index 200 stores -56 and index 256 wraps back to
            // 0. out must be non-null, while data, dataLen and outLen are not read.
            out[i] = (byte) i;
        }
        int passKeyLen = out.length;

        // The whole of out is overwritten whatever its length. An empty array gets nothing written
        // and still returns 0.
        return 0;
    }

    @Override
    public int signRaw(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "signature_data_p1";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        // out stays as passed, and 0 is returned whatever is given.
        return 0;

    }

    @Override
    public int getDeviceHandle(String deviceName, Long handle) {
        // handle arrives as a Long by value, so no device handle is produced for the caller.
        return 0;
    }

    @Override
    public int releaseHandle(Long handle) {
        return 0;
    }

    @Override
    public int setAuthState(Long handle, boolean signFlag, byte[] out, Integer outLen) {
        String result = "ecc_public_key";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int moveKey(Long sourceHandle, String name, Long targetHandle) {
        return 0;
    }

    @Override
    public int importKeyPair(Long handle, String name, int algId, byte[] wrappedKey, int wrappedKeyLen, byte[] data, byte[] out, Integer outLen) {
        return 0;
    }

    @Override
    public int decryptStream(Long handle, String name, byte[] data, int dataLen, byte[] key, int keyLen, byte[] out, Integer outLen) {
        String result = "你好";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int openSession(String szDeviceName, String szAppName, int ulAppAccessRight, int flags, Long handle) {
        // Nothing is opened: handle remains the caller's own Long, and 0 reports success.
        return 0;
    }

    @Override
    public int computeMac(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "你好";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int exportKey(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "rsa_signature_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int verifyBlock(byte[] key, int keyLen, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "encrypt_data";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        return 0;
    }

    @Override
    public int unwrapKey(Long handle, String containerName, byte[] data, int dataLen, byte[] out, Integer outLen) {
        String result = "你好";
        byte[] bs = (result.getBytes());
        int length = bs.length;
        // Like decryptStream and computeMac, this leaves out untouched and returns 0.
        return 0;
    }

}
