/*
 * Implements P7SignApi with canned values and never reads its arguments, so null or empty input
 * does not throw. The signing methods return the Base64 form of fixed ASCII strings. The two
 * unpack methods build a new P7SignDataInfo on each call with algorithm 65538 and placeholder
 * certificate and signature text.
 */
package app.mkey.stub;

import android.util.Base64;

import com.renlelio.mkey.sof.entity.P7SignDataInfo;

import app.mkey.bridge.P7SignApi;
import app.netutil.Base64Util;

public class StubPkcs7Codec implements P7SignApi {

    @Override
    public String signData(byte[] eccSignatureBlob, byte[] cert, String inputData, int algorithm) {
        // NO_WRAP yields a single line with no trailing newline, unlike Base64.DEFAULT.
        String p7Detached = Base64.encodeToString("encap_p7_detached_signature_data".getBytes(), Base64.NO_WRAP);
        return p7Detached;
    }

    @Override
    public String signHash(byte[] eccSignatureBlob, Integer eccSignatureBlobLen, byte[] cert, String inputData, int algorithm) {
        String p7Attached = Base64.encodeToString("encap_p7_attached_signature_data".getBytes(), Base64.NO_WRAP);
        return p7Attached;
    }

    @Override
    public P7SignDataInfo unpackSignature(byte[] p7AttStructure) {
        P7SignDataInfo p7SignDataInfo = new P7SignDataInfo();
        p7SignDataInfo.setAlgorithm(65538);

        byte[] cert = "cert".getBytes();
        p7SignDataInfo.setCert(Base64Util.bytesToStringGb(cert));
        p7SignDataInfo.setCertLen(cert.length);

        byte[] signBlob = "bare_signature_value".getBytes();
        p7SignDataInfo.setSignBlob(Base64Util.bytesToStringGb(signBlob));
        p7SignDataInfo.setSignBlobLen(signBlob.length);
        return p7SignDataInfo;
    }

    @Override
    public P7SignDataInfo unpackEnvelope(byte[] p7AttStructure) {
        P7SignDataInfo p7SignDataInfo = new P7SignDataInfo();
        p7SignDataInfo.setAlgorithm(65538);

        byte[] cert = "cert".getBytes();
        p7SignDataInfo.setCert(Base64Util.bytesToStringGb(cert));
        p7SignDataInfo.setCertLen(cert.length);

        // The default charset (UTF-8 on Android) encodes these two characters as six bytes. No
        // plain-data length is set on the info object.
        byte[] plainData = "你好".getBytes();
        p7SignDataInfo.setPlainData(Base64Util.bytesToStringGb(plainData));

        byte[] signBlob = "bare_signature_value".getBytes();
        p7SignDataInfo.setSignBlob(Base64Util.bytesToStringGb(signBlob));
        p7SignDataInfo.setSignBlobLen(signBlob.length);
        return p7SignDataInfo;
    }

    @Override
    public void finalize() throws Throwable {
    }
}
