/*
 * Continues a certificate application once the network step replies. On failure it maps the
 * network result to an ApplyCertResultVo, reports it and records a failed operation. On success it
 * builds a subject DN, stores the decoded certificate bytes on the CertManager and asks certParser
 * to produce a public-key structure. It then applies directly, or hands the work to
 * ApplyCertSignTask on a new thread for one algorithm and blob-type pair. The CertManager's
 * certBytes2 field is shared with that task, which reads it after this handler writes it.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.log.OperationLogger;

public class ApplyCertResultHandler implements NetResultCallBack {
    public final CertManager manager;
    public final ApplyUserCertCallBack userCb;
    public final ApplyEnterpriseCertCallBack enterCb;
    public final String applyName;
    public final String applyId;
    public final User user;
    public final Enterprise enterprise;
    public final String certBase64;
    public final String identityNo;
    public final String signerName;
    public final int certUsage;
    public final int certKind;
    public final String applyCode;
    public final String address;
    public final String phone;
    public final int validity;
    public final String remark;

    public ApplyCertResultHandler(CertManager manager, ApplyUserCertCallBack userCb, ApplyEnterpriseCertCallBack enterCb, String applyName, String applyId, User user, Enterprise enterprise, String certBase64, String identityNo, String signerName, int certUsage, int certKind, String applyCode, String address, String phone, int validity, String remark) {
        this.manager = manager;
        this.userCb = userCb;
        this.enterCb = enterCb;
        this.applyName = applyName;
        this.applyId = applyId;
        this.user = user;
        this.enterprise = enterprise;
        this.certBase64 = certBase64;
        this.identityNo = identityNo;
        this.signerName = signerName;
        this.certUsage = certUsage;
        this.certKind = certKind;
        this.applyCode = applyCode;
        this.address = address;
        this.phone = phone;
        this.validity = validity;
        this.remark = remark;
    }

    public static CertManager getOwner(ApplyCertResultHandler handler) {
        return handler.manager;
    }

    @Override
    public void getFailureResult(NetResultVo result) {
        ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
        ResultVo resultVo = NetResultCode.toResultVo(result);
        applyCertResultVo.setResultCode(resultVo.getResultCode());
        applyCertResultVo.setResultDesc(resultVo.getResultDesc());
        if (userCb == null) {
            this.enterCb.applyEnterpriseCertCallBack(applyCertResultVo);
        } else {
            this.userCb.applyUserCertCallBack(applyCertResultVo);
        }
        // The log records SAR_CERT_APPLY_FAILED rather than the network code that was just
        // reported to the caller.
        ResultCode restResultCode = ResultCode.SAR_CERT_APPLY_FAILED;
        OperationLogger.record(applyName, applyId, this.manager.certName, this.manager.operationType, 2, restResultCode.getCode() + "", restResultCode.getDescription());
    }

    @Override
    public void getSuccessResult(NetResultVo result) {
        Logger2.log("getPubKeyBlobType->>", "结果：" + result.getResultCode());
        Logger2.log("getPubKeyBlobType->>", "结果：" + result.getResultDesc());
        // The one-element array is handed to ApplyCertSignTask, which reads the built structure
        // from slot 0. The initial "123" is overwritten by the sign call before any read.
        String[] resultHolder = {"123"};
        String signFullName;
        // The subject DN comes from the user when a user callback is present, and otherwise from
        // the enterprise.
        if (this.userCb != null) {
            signFullName = this.manager.buildSubjectDn(this.user, null);
        } else {
            signFullName = this.manager.buildSubjectDn(null, this.enterprise);
        }
        try {
            // If decoding throws, the exception is swallowed and certBytes2 keeps whatever value
            // it held before. The sign call below then uses that older array.
            byte[] certdata = Base64Util.stringToBytes(certBase64);
            this.manager.certBytes2 = certdata;
        } catch (Exception e) {
        }
        int algorithmType = AlgorithmMapper.getAlgorithmId(this.manager.algorithm);
        // Integer.parseInt throws NumberFormatException when the reply's blob type is not a
        // decimal integer, and nothing here catches it.
        int pubKeyBlobType = Integer.parseInt(result.getPubKeyBlobType());
        // The final argument is 0 on this apply path. UpdateCertInfoCallback passes 1, and passes
        // the pin where this passes identityNo.
        resultHolder[0] = this.manager.certParser.sign(this.manager.containerHandle, this.identityNo, pubKeyBlobType, this.manager.certBytes2, this.manager.certBytes2.length, signFullName, algorithmType,0);
        Logger2.log("部分P10值>>", "该值为：" + resultHolder[0]);
        // A null structure ends the flow with SAR_CERT_APPLY_FAILED, and the log description gets
        // an extra suffix appended.
        if (resultHolder[0] == null) {
            ApplyCertResultVo vo = new ApplyCertResultVo();
            ResultCode temp = ResultCode.SAR_CERT_APPLY_FAILED;
            vo.setResultCode(temp.getCode());
            vo.setResultDesc(temp.getDescription());
            if (this.userCb == null) {
                this.enterCb.applyEnterpriseCertCallBack(vo);
            } else {
                this.userCb.applyUserCertCallBack(vo);
            }
            OperationLogger.record(applyName, applyId, this.manager.certName, this.manager.operationType, 2, temp.getCode() + "", (temp.getDescription() + "封装公钥体失败"));
            return;
        }
        // Only the pair algorithm id 196864 with blob type 2 takes the threaded path. For example,
        // blob type 1 with the same algorithm applies directly, using the structure as the
        // public-key body.
        if (algorithmType != 196864 || pubKeyBlobType != 2) {
            Logger2.log("-申请证书>>>", "公钥体结构：" + resultHolder[0]);
            this.manager.applyEnterpriseOrUser(this.enterprise, this.user, this.identityNo, this.signerName, resultHolder[0], this.certBase64, this.applyId, this.certUsage, this.certKind, this.applyCode, this.applyName, this.address, this.phone, this.validity, this.remark, this.enterCb, this.userCb);
            return;
        }
        // On this path the network call and the caller callbacks run on the new thread rather than
        // on the thread that delivered this reply.
        new Thread(new ApplyCertSignTask(this, resultHolder, this.identityNo, this.applyId, this.applyCode, this.applyName, this.enterprise, this.user, this.signerName, this.certBase64, this.certUsage, this.certKind, this.address, this.phone, this.validity, this.remark, this.enterCb, this.userCb)).start();
    }
}
