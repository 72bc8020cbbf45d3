/*
 * Declares certificate operations: parsing raw certificate bytes into a CertInfo, plus signing,
 * encryption and decryption calls that each return their result as a String.
 */
package app.mkey.bridge;

import com.renlelio.mkey.sof.entity.CertInfo;

public interface CertApi {
    CertInfo parseCertificate(byte[] cert);

    String sign(Long deviceHandle, String imei, int hashType, byte[] userCert, Integer policyId, String pin, int deviceType, int pinRetries);

    String encrypt(byte[] userCert, int certLength, byte[] receiverCert, int receiverCertLength);

    String decrypt(byte[] encryptedData, int dataLength, String pin);
}
