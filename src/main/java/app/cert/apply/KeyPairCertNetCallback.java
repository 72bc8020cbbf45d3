/*
 * Handles the server reply to a threshold key-pair request during reissue. On success it decodes
 * the server's partial public key p1 and records the thresholdNo for the container. It asks the
 * device through wrapKey to build the key pair and then signs a public key structure with
 * certParser. When certType is 2 it hands the rest to a CertReapplyTask on a new thread; otherwise
 * it reports the signed structure and the encryption key at once. Each failure writes SAR codes
 * into the shared applyResult and calls the ReApplyUserCertCallBack once.
 */
package app.cert.apply;

import static app.cert.apply.CertManager.*;

import app.config2.AlgorithmMapper;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.SofParamUtils;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;

import java.util.Arrays;

/**
 * 门限算法生成密钥对回调
 */
public class KeyPairCertNetCallback implements NetResultCallBack {

    private final CertManager outer;
    private final ReApplyUserCertCallBack userCallback;
    private final String thresholdNo;
    private final String pin;
    private final boolean userOnly;
    private final int certType;

    public KeyPairCertNetCallback(CertManager outer, ReApplyUserCertCallBack userCallback, String thresholdNo, String pin, boolean userOnly, int certType) {
        this.outer = outer;
        this.userCallback = userCallback;
        this.thresholdNo = thresholdNo;
        this.pin = pin;
        this.userOnly = userOnly;
        this.certType = certType;
    }

    /**
     * Static accessor used by CertReapplyTask to reach the CertManager fields it reads and writes.
     */
    public static CertManager getOwner(KeyPairCertNetCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        outer.applyResult.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
        outer.applyResult.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
        userCallback.reApplyUserCertCallBack(outer.applyResult);
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        Logger2.log("补办证书>>>", "SM2门限部分公钥p1>>" + netResultVo.getP1());
        byte[] p1 = null;
        try {
            p1 = Base64Util.stringToBytes(netResultVo.getP1());
        } catch (Exception e) {
            // A p1 decode failure reports the apply-failed code, while the later failures in this
            // class report the reapply-failed code.
            outer.applyResult.setResultCode(ResultCode.SAR_CERT_APPLY_FAILED.getCode());
            outer.applyResult.setResultDesc(ResultCode.SAR_CERT_APPLY_FAILED.getDesc());
            userCallback.reApplyUserCertCallBack(outer.applyResult);
            return;
        }

        Logger2.log("门限算法申请证书>>>", "门限算法唯一标识thresholdNo>>>" + thresholdNo);
        // The threshold identifier is recorded against the app and container before the key is
        // wrapped, with -1 in the certificate-number and flag positions.
        outer.appDataStore.configureAccess(outer.appName, outer.containerName2, -1L, -1, thresholdNo);

        byte[] pubbb = new byte[200];
        Integer publen = new Integer(237);
        Logger2.log("补办证书>>>", "SM2门限生成秘钥对pin>>******");
        Logger2.log("补办证书>>>", "SM2门限生成秘钥对p1>>" + Arrays.toString(p1));
        Logger2.log("补办证书>>>", "SM2门限生成秘钥对p1Len>>" + p1.length);
        Logger2.log("补办证书>>>", "SM2门限容器句柄>>" + outer.containerHandle);

        // A return of 0 means success; the output public key is then read from pubbb together with
        // publen.
        int result = outer.sofApi.wrapKey(outer.containerHandle, pin,
                p1, p1.length, pubbb, publen);
        Logger2.log("补办证书>>>", "SM2门限生成秘钥对结果>>" + result);
        if (result == 0) {
            // A one-element array is used because CertReapplyTask takes the certificates as a
            // String array and decodes element 0 as p1; the sign call below overwrites it.
            String[] signPublicKey = {"123"};
            //公钥体结构
            int algorithmMark = AlgorithmMapper.getAlgorithmId(outer.algorithm);
            String certLabel;
            // userOnly is true when ReApplyCertNetCallback had no enterprise callback, so the
            // subject DN is built from the user; otherwise it is built from the enterprise.
            if (userOnly) {
                certLabel = outer.buildSubjectDn(outer.user, null);
            } else {
                certLabel = outer.buildSubjectDn(null, outer.enterprise);
            }
            signPublicKey[0] = outer.certParser.sign(outer.containerHandle, pin, certType,
                    pubbb, publen, certLabel, algorithmMark, 0);

            Logger2.log("补办证书>>>", "SM2门限公钥结构>>" + signPublicKey[0]);
            // An empty signed structure counts as a reapply failure, just like a non-zero wrapKey
            // result.
            if (!(SofParamUtils.isEmpty(signPublicKey[0]))) {
                // The encryption public key is the Base64 form of pubbb over publen bytes.
                String encryptPublicKey = Base64Util.bytesToString(pubbb, publen);
                if (2 == certType) {
                    // 在新线程中补办证书
                    new Thread(new CertReapplyTask(this, signPublicKey, encryptPublicKey, this.pin, this.userCallback)).start();
                } else {
                    // For other certificate types the signed structure itself is reported as
                    // signCert, without a further device call.
                    outer.applyResult.setResultCode(ResultCode.SAR_OK.getCode());
                    outer.applyResult.setResultDesc(ResultCode.SAR_OK.getDesc());
                    outer.applyResult.setSignCert(signPublicKey[0]);
                    outer.applyResult.setEncCert(encryptPublicKey);
                    userCallback.reApplyUserCertCallBack(outer.applyResult);
                }
            } else {
                outer.applyResult.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
                outer.applyResult.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
                userCallback.reApplyUserCertCallBack(outer.applyResult);
            }
        } else {
            outer.applyResult.setResultCode(ResultCode.SAR_CERT_REAPPLY_FAILED.getCode());
            outer.applyResult.setResultDesc(ResultCode.SAR_CERT_REAPPLY_FAILED.getDesc());
            userCallback.reApplyUserCertCallBack(outer.applyResult);
        }
    }
}
