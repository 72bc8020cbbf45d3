/*
 * Runs the second half of an application on a background thread. It decodes the public-key
 * structure left in the shared holder and asks the CertManager to sign and generate a certificate
 * from it together with certBytes2. On success, the returned signing certificate is passed to
 * applyEnterpriseOrUser in place of the structure. On failure, the result is rewritten to
 * SAR_CERT_APPLY_FAILED, delivered to the caller and logged.
 */
package app.cert.apply;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;

import app.config2.ResultCode;
import app.netutil.Base64Util;
import app.netutil.log.OperationLogger;

public class ApplyCertSignTask implements Runnable {
    public final ApplyCertResultHandler owner;
    /**
     * This is the same array that ApplyCertResultHandler filled, and only slot 0 is read.
     */
    public final String[] resultHolder;
    public final String identityNo;
    public final String applyId;
    public final String applyCode;
    public final String applyName;
    public final Enterprise enterprise;
    public final User user;
    public final String signerName;
    public final String certBase64;
    public final int certUsage;
    public final int certKind;
    public final String address;
    public final String phone;
    public final int validity;
    public final String remark;
    public final ApplyEnterpriseCertCallBack enterCb;
    public final ApplyUserCertCallBack userCb;

    public ApplyCertSignTask(ApplyCertResultHandler owner, String[] resultHolder, String identityNo, String applyId, String applyCode, String applyName, Enterprise enterprise, User user, String signerName, String certBase64, int certUsage, int certKind, String address, String phone, int validity, String remark, ApplyEnterpriseCertCallBack enterCb, ApplyUserCertCallBack userCb) {
        this.owner = owner;
        this.resultHolder = resultHolder;
        this.identityNo = identityNo;
        this.applyId = applyId;
        this.applyCode = applyCode;
        this.applyName = applyName;
        this.enterprise = enterprise;
        this.user = user;
        this.signerName = signerName;
        this.certBase64 = certBase64;
        this.certUsage = certUsage;
        this.certKind = certKind;
        this.address = address;
        this.phone = phone;
        this.validity = validity;
        this.remark = remark;
        this.enterCb = enterCb;
        this.userCb = userCb;
    }

    @Override
    public void run() {
        // If decoding throws, oldCert stays null and is passed on as null.
        byte[] oldCert = null;
        try {
            oldCert = Base64Util.stringToBytes(this.resultHolder[0]);
        } catch (Exception e) {
        }
        ApplyCertResultVo secondResult = ApplyCertResultHandler.getOwner(owner).signAndGenerateCert(identityNo, applyId, applyCode, applyName, oldCert, ApplyCertResultHandler.getOwner(owner).certBytes2);
        // A result code of exactly 0 counts as success, and every other value is treated as
        // failure.
        if (secondResult.getResultCode() == 0) {
            String signCert = secondResult.getSignCert();
            // The signCert from the second step takes the parameter position where
            // ApplyCertResultHandler passes the raw structure.
            ApplyCertResultHandler.getOwner(owner).applyEnterpriseOrUser(enterprise, user, identityNo, signerName, signCert, certBase64, applyId, certUsage, certKind, applyCode, applyName, address, phone, validity, remark, enterCb, userCb);
        } else {
            // The original description is kept so it can be appended after the generic failure
            // text. For example, a description D becomes the SAR_CERT_APPLY_FAILED description
            // followed by D.
            String orignalResultJson = secondResult.getResultDesc();
            ResultCode sarResultCode = ResultCode.SAR_CERT_APPLY_FAILED;
            secondResult.setResultCode(sarResultCode.getCode());
            secondResult.setResultDesc(sarResultCode.getDescription()+orignalResultJson);
            // Routing tests enterCb for null here, unlike the handler that started this task,
            // which tests userCb.
            if (enterCb == null) {
                userCb.applyUserCertCallBack(secondResult);
            } else {
                enterCb.applyEnterpriseCertCallBack(secondResult);
            }

            // The logged code is the overwritten SAR_CERT_APPLY_FAILED code, not the one returned
            // by signAndGenerateCert.
            OperationLogger.record(applyName, applyId,
                    ApplyCertResultHandler.getOwner(owner).certName, ApplyCertResultHandler.getOwner(owner).operationType,
                    2, secondResult.getResultCode()+"", secondResult.getResultDesc());
        }
    }
}
