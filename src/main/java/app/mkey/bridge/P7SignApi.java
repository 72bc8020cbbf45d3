/*
 * Declares two methods unpacking signature or envelope bytes into P7SignDataInfo, and two signing
 * methods, over raw data or a hash, returning String.
 */
package app.mkey.bridge;

import com.renlelio.mkey.sof.entity.P7SignDataInfo;

public interface P7SignApi {
    P7SignDataInfo unpackSignature(byte[] signatureBytes);

    P7SignDataInfo unpackEnvelope(byte[] envelopeBytes);

    String signData(byte[] inputData, byte[] p7AttachData, String pin, int pinRetries);

    String signHash(byte[] hashData, Integer hashType, byte[] p7AttachData, String pin, int pinRetries);
}
