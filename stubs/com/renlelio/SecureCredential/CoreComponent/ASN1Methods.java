package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.mkey.sof.device.SoftCrypto;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

// Stand-in for the certificate key SDK's ASN.1 component (com.renlelio.SecureCredential), which no
// registry serves. It packs a signature value the key made, with its certificate, into PKCS#7 /
// CMS SignedData (detached or with the content attached) and unpacks such structures. The
// signature is over the content itself (no signed attributes). Outputs are written into the
// caller's arrays, as much as fits; the DER is self-delimiting.
public class ASN1Methods {
    private static final ASN1Methods INSTANCE = new ASN1Methods();
    /** Algorithm ids of the key SDK: SM2 with SM3, else RSA with SHA-256. */
    private static final int SGD_SM2_1 = 0x00020100;

    public static ASN1Methods getInstance() {
        return INSTANCE;
    }

    private static ContentSigner fixedSigner(byte[] signature, int algorithm) {
        String name = (algorithm & 0x00020000) != 0 || algorithm == SGD_SM2_1 || algorithm == 1 ? "SM3WITHSM2" : "SHA256WITHRSA";
        AlgorithmIdentifier id = new DefaultSignatureAlgorithmIdentifierFinder().find(name);
        return new ContentSigner() {
            private final ByteArrayOutputStream ignored = new ByteArrayOutputStream();

            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return id;
            }

            @Override
            public OutputStream getOutputStream() {
                return ignored;
            }

            @Override
            public byte[] getSignature() {
                return signature;
            }
        };
    }

    private int create(byte[] signature, int signatureLength, String inputData, byte[] cert, int certLength, int algorithm,
                       boolean attach, byte[] out) {
        try {
            byte[] sig = new byte[Math.min(signatureLength, signature.length)];
            System.arraycopy(signature, 0, sig, 0, sig.length);
            X509CertificateHolder holder = new X509CertificateHolder(SoftCrypto.firstObject(cert));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
                    .setDirectSignature(true).build(fixedSigner(sig, algorithm), holder));
            generator.addCertificate(holder);
            CMSSignedData data = generator.generate(new CMSProcessableByteArray(inputData.getBytes(StandardCharsets.UTF_8)), attach);
            SoftCrypto.copyInto(data.getEncoded("DER"), out);
            return 0;
        } catch (Exception e) {
            return 0x0A000001;
        }
    }

    public int SKFCreateP7DetachedSignPkg(byte[] signature, int signatureLength, String inputData, byte[] cert, int certLength,
                                          int algorithm, byte[] out, Integer outLength) {
        return create(signature, signatureLength, inputData, cert, certLength, algorithm, false, out);
    }

    public int SKFCreateP7AttachedSignPkg(byte[] signature, int signatureLength, String inputData, byte[] cert, int certLength,
                                          int algorithm, byte[] out, Integer outLength) {
        return create(signature, signatureLength, inputData, cert, certLength, algorithm, true, out);
    }

    private int analyse(byte[] p7, int length, byte[] signatureOut, byte[] plainOut, byte[] certOut) {
        try {
            byte[] der = new byte[Math.min(length, p7.length)];
            System.arraycopy(p7, 0, der, 0, der.length);
            CMSSignedData data = new CMSSignedData(SoftCrypto.firstObject(der));
            SignerInformation signer = data.getSignerInfos().getSigners().iterator().next();
            SoftCrypto.copyInto(signer.getSignature(), signatureOut);
            Object cert = data.getCertificates().getMatches(signer.getSID()).iterator().next();
            SoftCrypto.copyInto(((X509CertificateHolder) cert).getEncoded(), certOut);
            if (plainOut != null) {
                if (data.getSignedContent() == null) {
                    return 0x0A000006;
                }
                // the content as the key SDK hands it out: Base64 text, as its P7 verification reads it
                SoftCrypto.copyInto(java.util.Base64.getEncoder().encode((byte[]) data.getSignedContent().getContent()), plainOut);
            }
            return 0;
        } catch (Exception e) {
            return 0x0A000006;
        }
    }

    public int SKFAnalysisP7DetachedSignPkg(byte[] p7, int length, byte[] signatureOut, Integer signatureLength, byte[] certOut,
                                            Integer certLength) {
        return analyse(p7, length, signatureOut, null, certOut);
    }

    public int SKFAnalysisP7AttachedSignPkg(byte[] p7, int length, byte[] signatureOut, Integer signatureLength, byte[] plainOut,
                                            Integer plainLength, byte[] certOut, Integer certLength) {
        return analyse(p7, length, signatureOut, plainOut, certOut);
    }
}
