package app.mkey.stub;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;

/**
 * Re-encodes a certificate's public key for the CA: the DER SubjectPublicKeyInfo, cut to the
 * first DER object of the given bytes.
 */
public class CertEncoder {
    public static byte[] encode(byte[] publicKey) throws IOException {
        try (ASN1InputStream in = new ASN1InputStream(publicKey)) {
            return SubjectPublicKeyInfo.getInstance(in.readObject()).getEncoded();
        }
    }
}
