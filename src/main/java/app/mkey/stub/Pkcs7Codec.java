package app.mkey.stub;

import android.util.Base64;

import com.renlelio.SecureCredential.CoreComponent.ASN1Methods;
import com.renlelio.mkey.sof.entity.P7SignDataInfo;

import java.util.Arrays;

import app.mkey.bridge.P7SignApi;
import app.netutil.Base64Util;
import app.netutil.DebugLog;
import log.core.Logger2;

/**
 * 基于 ASN1Methods 封装与解析 P7 签名值结构
 */

public class Pkcs7Codec implements P7SignApi {
    public ASN1Methods asn1 = ASN1Methods.getInstance();

    /**
     * 封装P7Detached签名值结构（算法，数字证书，签名值-ASN.1结构封装）
     */
    @Override
    public String signData(byte[] eccSignatureBlob, byte[] cert, String inputData, int algorithm) {
        // The output buffer holds at most 2048 bytes. Integer is immutable in Java, so the native
        // call cannot change this local variable. The length preset here is the one used to
        // convert the buffer below.
        byte[] p7SignPkg = new byte[2048];
        Integer p7SignPkgLen = 268;

        // eccSignatureBlob and cert must be non-null, because their lengths are read for logging
        // before the native call.
        DebugLog.dump("封装P7Detached签名值结构asn1Methods.SKFCreateP7DetachedSignPkg:", null, "" +
                "  eccSignatureBlob:" + Base64Util.bytesToStringGb(eccSignatureBlob) +
                "  eccSignatureBlobLen:" + eccSignatureBlob.length +
                "  inputData:" + inputData +
                "  cert:" + Base64Util.bytesToStringGb(cert) +
                "  cert.length:" + cert.length +
                "  algorithm" + algorithm +
                "  p7SignPkg:" + Base64Util.bytesToStringGb(p7SignPkg) +
                "  p7SignPkgLen:" + p7SignPkgLen, false);
        Logger2.write("-------eccSignatureBlob---->", android.util.Base64.encodeToString(eccSignatureBlob, 0, eccSignatureBlob.length, Base64.DEFAULT) + "....");
        Logger2.write("-------eccSignatureBlobLen---->", eccSignatureBlob.length + "....");
        Logger2.write("-------inputData---->", inputData + "....");
        Logger2.write("-------cert---->", android.util.Base64.encodeToString(cert, 0, cert.length, Base64.DEFAULT) + "....");
        Logger2.write("-------cert.length---->", cert.length + "....");
        Logger2.write("-------algorithm---->", algorithm + "....");
        // A return of 0 means success. Any other value makes this method return null.
        int res = asn1.SKFCreateP7DetachedSignPkg(eccSignatureBlob, eccSignatureBlob.length, inputData, cert, cert.length, algorithm, p7SignPkg, p7SignPkgLen);
        p7SignPkgLen = app.cert.apply.SignSession.derLength(p7SignPkg, p7SignPkgLen);
        String p7Detached = res != 0 ? null : Base64Util.bytesToString(p7SignPkg, p7SignPkgLen);
        DebugLog.dump("封装P7Detached签名值结构asn1Methods.SKFCreateP7DetachedSignPkg:", null, "" +
                "  result:" + res, false);
        return p7Detached;
    }

    /**
     * 封装P7Attached签名值结构（算法，数字证书，待签名原文，签名值-ASN.1结构封装）
     */
    @Override
    public String signHash(byte[] eccSignatureBlob, Integer eccSignatureBlobLen, byte[] cert, String inputData, int algorithm) {
        // The output buffer holds at most 2048 bytes. The preset length, not a value from the
        // native call, is used for the conversion below.
        byte[] p7SignPkg = new byte[2048];
        Integer p7SignPkgLen = 258;

        // eccSignatureBlobLen comes from the caller, not from the array. It must be non-null and
        // no larger than eccSignatureBlob.length, because the Base64 log below encodes that many
        // bytes.
        DebugLog.dump("封装P7Attached签名值结构asn1Methods.SKFCreateP7AttachedSignPkg:", null, "" +
                "  eccSignatureBlob:" + Base64Util.bytesToStringGb(eccSignatureBlob) +
                "  eccSignatureBlobLen:" + eccSignatureBlobLen +
                "  inputData:" + inputData +
                "  cert:" + Base64Util.bytesToStringGb(cert) +
                "  cert.length:" + cert.length +
                "  algorithm" + algorithm +
                "  p7SignPkg:" + Base64Util.bytesToStringGb(p7SignPkg) +
                "  p7SignPkgLen:" + p7SignPkgLen, false);
        Logger2.write("-------eccSignatureBlob---->", android.util.Base64.encodeToString(eccSignatureBlob, 0, eccSignatureBlobLen, Base64.DEFAULT) + "....");
        Logger2.write("-------eccSignatureBlob-byte--->", Arrays.toString(eccSignatureBlob));
        Logger2.write("-------eccSignatureBlobLen---->", eccSignatureBlobLen + "....");
        Logger2.write("-------inputData---->", ":" + inputData);
        Logger2.write("-------cert---->", android.util.Base64.encodeToString(cert, 0, cert.length, Base64.DEFAULT) + "....");
        Logger2.write("-------cert--byte-->", Arrays.toString(cert));
        Logger2.write("-------cert.length---->", cert.length + "....");
        Logger2.write("-------algorithm---->", algorithm + "....");
        int res = asn1.SKFCreateP7AttachedSignPkg(eccSignatureBlob, eccSignatureBlobLen, inputData, cert, cert.length, algorithm, p7SignPkg, p7SignPkgLen);
        p7SignPkgLen = app.cert.apply.SignSession.derLength(p7SignPkg, p7SignPkgLen);
        String p7Attached;
        if (res != 0) {
            p7Attached = null;
            // On failure the dump below receives null instead of the buffer.
            p7SignPkg = null;
        } else {
            p7Attached = Base64Util.bytesToString(p7SignPkg, p7SignPkgLen);
        }
        DebugLog.dump("封装P7Attached签名值结构asn1Methods.SKFCreateP7AttachedSignPkg:", null, "" +
                "  result:" + res +
                "  p7SignPkg:" + Base64Util.bytesToStringGb(p7SignPkg) +
                "  p7SignPkgLen:" + p7SignPkgLen, false);
        return p7Attached;
    }

    /**
     * 解包P7Detached签名值结构（分解算法，数字证书，签名值-ASN.1解包）
     */
    @Override
    public P7SignDataInfo unpackSignature(byte[] p7AttStructure) {
        // Buffers hold 700 signature bytes and 2000 certificate bytes. The preset lengths must
        // stay within them for the conversions below.
        byte[] signBlob = new byte[700];
        Integer signBlobLen = 263;
        byte[] cert = new byte[2000];
        Integer certLen = 261;
        // The algorithm is not passed to the native call, so the returned info always carries this
        // preset value.
        Integer algorithm = 267;
        // p7AttStructure must be non-null. A nonzero result returns null, but the dumps below
        // still run.
        int res = asn1.SKFAnalysisP7DetachedSignPkg(p7AttStructure, p7AttStructure.length, signBlob, signBlobLen, cert, certLen);
        certLen = app.cert.apply.SignSession.derLength(cert, certLen);
        signBlobLen = app.cert.apply.SignSession.derLength(signBlob, signBlobLen);
        P7SignDataInfo p7SignDataInfo = null;
        if (res == 0) {
            p7SignDataInfo = new P7SignDataInfo();
            p7SignDataInfo.setAlgorithm(algorithm);
            p7SignDataInfo.setCert(Base64Util.bytesToString(cert, certLen));
            p7SignDataInfo.setCertLen(certLen);
            p7SignDataInfo.setSignBlob(Base64Util.bytesToString(signBlob, signBlobLen));
            p7SignDataInfo.setSignBlobLen(signBlobLen);
        }
        DebugLog.dump("解析p7Detached签名值结构asn1Methods.SKFAnalysisP7DetachedSignPkg:", null, "" +
                "  p7AttStructure:" + Base64Util.bytesToStringGb(p7AttStructure) +
                "  p7AttStructure.length:" + p7AttStructure.length +
                "  signBlob:" + Base64Util.bytesToStringGb(signBlob) +
                "  signBlobLen" + signBlobLen +
                "  cert:" + Base64Util.bytesToStringGb(cert) +
                "  certLen" + certLen, false);
        DebugLog.dump("解析p7Detached签名值结构asn1Methods.SKFAnalysisP7DetachedSignPkg:", null, "" +
                "  result:" + res, false);
        return p7SignDataInfo;
    }

    /**
     * 解包P7Attached签名值结构（算法，数字证书，待签名原文，签名值-ASN.1解包）
     */
    @Override
    public P7SignDataInfo unpackEnvelope(byte[] p7AttStructure) {
        byte[] signBlob = new byte[700];
        Integer signBlobLen = 311;
        byte[] plainData = new byte[700];
        Integer plainDataLen = 312;
        byte[] cert = new byte[2000];
        Integer certLen = 313;
        // The algorithm is not passed to the native call, so the returned info always carries this
        // preset value.
        Integer algorithm = 314;
        int res = asn1.SKFAnalysisP7AttachedSignPkg(p7AttStructure, p7AttStructure.length, signBlob, signBlobLen, plainData, plainDataLen, cert, certLen);
        plainDataLen = plainData.length;
        certLen = app.cert.apply.SignSession.derLength(cert, certLen);
        signBlobLen = app.cert.apply.SignSession.derLength(signBlob, signBlobLen);
        P7SignDataInfo p7SignDataInfo = null;
        if (res == 0) {
            p7SignDataInfo = new P7SignDataInfo();
            p7SignDataInfo.setAlgorithm(algorithm);
            p7SignDataInfo.setCert(Base64Util.bytesToString(cert, certLen));
            p7SignDataInfo.setCertLen(certLen);
            // Plain data is decoded as text with the default charset, which is UTF-8 on Android.
            // Certificate and signature bytes go through Base64Util instead. plainDataLen must be
            // at most 700, or the String constructor throws.
            // The text (Base64) ends where the buffer's zero fill begins.
            p7SignDataInfo.setPlainData(new String(plainData, 0, plainDataLen).replaceAll("\u0000+$", ""));
            p7SignDataInfo.setSignBlob(Base64Util.bytesToString(signBlob, signBlobLen));
            p7SignDataInfo.setSignBlobLen(signBlobLen);
        }
        DebugLog.dump("解析p7Attached签名值结构asn1Methods.SKFAnalysisP7AttachedSignPkg:", null, "" +
                "  p7AttStructure:" + Base64Util.bytesToStringGb(p7AttStructure) +
                "  p7AttStructure.length:" + p7AttStructure.length +
                "  signBlob:" + Base64Util.bytesToStringGb(signBlob) +
                "  signBlobLen" + signBlobLen +
                "  plainData:" + Base64Util.bytesToStringGb(plainData) +
                "  plainDataLen" + plainDataLen +
                "  cert:" + Base64Util.bytesToStringGb(cert) +
                "  certLen" + certLen, false);
        DebugLog.dump("解析p7Attached签名值结构asn1Methods.SKFAnalysisP7AttachedSignPkg:", null, "" +
                "  result:" + res, false);
        return p7SignDataInfo;
    }

    @Override
    public void finalize() throws Throwable {
    }
}
