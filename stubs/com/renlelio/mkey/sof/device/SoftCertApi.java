package com.renlelio.mkey.sof.device;

import android.util.Base64;

import com.renlelio.mkey.sof.entity.CertDN;
import com.renlelio.mkey.sof.entity.CertInfo;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.text.SimpleDateFormat;
import java.util.Locale;

import app.mkey.bridge.CertApi;

// Stand-in for the certificate key SDK (com.renlelio.mkey.sof), which no registry serves.
// Certificate work of the soft key: parsing X.509 certificates, building the PKCS#10 request of a
// container's key pair, and reading a certificate extension by OID.
public class SoftCertApi implements CertApi {
    private final SoftCryptoDevice device;

    public SoftCertApi(SoftCryptoDevice device) {
        this.device = device;
    }

    @Override
    public CertInfo parseCertificate(byte[] cert) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(SoftCrypto.firstObject(cert));
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            CertInfo info = new CertInfo();
            info.setVersion(String.valueOf(holder.getVersionNumber()));
            info.setSerial(holder.getSerialNumber().toString(16));
            info.setIssuer(dn(holder.getIssuer()));
            info.setSubject(dn(holder.getSubject()));
            info.setSubjectCN(info.getSubject().getCN());
            info.setStartDate(format.format(holder.getNotBefore()));
            info.setEndDate(format.format(holder.getNotAfter()));
            info.setSignAlg(new org.bouncycastle.operator.DefaultAlgorithmNameFinder().getAlgorithmName(holder.getSignatureAlgorithm()));
            info.setPublicKey(Base64.encodeToString(holder.getSubjectPublicKeyInfo().getEncoded(), Base64.NO_WRAP));
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    private static CertDN dn(X500Name name) {
        CertDN dn = new CertDN();
        dn.setCN(value(name, BCStyle.CN));
        dn.setOrg(value(name, BCStyle.O));
        dn.setOU(value(name, BCStyle.OU));
        dn.setS(value(name, BCStyle.ST));
        dn.setL(value(name, BCStyle.L));
        dn.setEmail(value(name, BCStyle.EmailAddress));
        return dn;
    }

    private static String value(X500Name name, ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? "" : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /**
     * Type 2: the PKCS#10 request (Base64 DER) for subjectDn, signed with the key pair of the
     * container on the handle, which the PIN opens. Type 1: the given public key, normalised to
     * Base64 DER. Null on any failure.
     */
    @Override
    public String sign(Long containerHandle, String pin, int type, byte[] publicKeyBlob, Integer blobLength, String subjectDn, int algorithmId, int flags) {
        try {
            PublicKey publicKey = SoftCrypto.publicKey(publicKeyBlob);
            if (type == 1) {
                return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
            }
            PrivateKey privateKey = device.signingKey(containerHandle, pin);
            if (privateKey == null || subjectDn == null) {
                return null;
            }
            String algorithm = privateKey instanceof RSAKey ? "SHA256WITHRSA" : "SM3WITHSM2";
            ContentSigner signer = new JcaContentSignerBuilder(algorithm).setProvider(SoftCrypto.BC).build(privateKey);
            PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(subject(subjectDn), publicKey).build(signer);
            return Base64.encodeToString(request.getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The subject that CertManager.buildSubjectDn writes: "commonName,alice;countryName,CN;". */
    private static X500Name subject(String subjectDn) {
        X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);
        for (String pair : subjectDn.split(";")) {
            int comma = pair.indexOf(',');
            if (comma > 0) {
                String name = pair.substring(0, comma);
                builder.addRDN(BCStyle.INSTANCE.attrNameToOID(DN_NAMES.getOrDefault(name, name)), pair.substring(comma + 1));
            }
        }
        return builder.build();
    }

    private static final java.util.Map<String, String> DN_NAMES = java.util.Map.of("commonName", "CN", "organizationalUnitName", "OU",
            "organizationName", "O", "localityName", "L", "stateOrProvinceName", "ST", "countryName", "C");

    /** Assembling a request from two-party signature parts is not done by this device. */
    @Override
    public String encrypt(byte[] userCert, int certLength, byte[] receiverCert, int receiverCertLength) {
        return null;
    }

    /** The value of the certificate's extension with the given OID, as text; null when absent. */
    @Override
    public String decrypt(byte[] cert, int certLength, String oid) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(SoftCrypto.firstObject(cert));
            Extension extension = holder.getExtension(new ASN1ObjectIdentifier(oid));
            if (extension == null) {
                return null;
            }
            org.bouncycastle.asn1.ASN1Primitive value = extension.getParsedValue().toASN1Primitive();
            if (value instanceof org.bouncycastle.asn1.ASN1String) {
                return ((org.bouncycastle.asn1.ASN1String) value).getString();
            }
            if (value instanceof org.bouncycastle.asn1.ASN1OctetString) {
                return new String(((org.bouncycastle.asn1.ASN1OctetString) value).getOctets(), "UTF-8");
            }
            return value.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
