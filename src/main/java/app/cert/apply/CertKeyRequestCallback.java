/*
 * Runs after the key request step. On failure it turns the error into an ApplyCertResultVo for
 * whichever caller callback is present. On success it builds the subject DN, asks the manager's
 * certParser for the public key structure, and sends a personal or enterprise application to
 * certNetService. Personal and enterprise are told apart by testing userCallback and
 * enterpriseCallback for null. The key bytes, key type, subject, certTag and keyPin captured here
 * travel on into UserKeyNetCallback or EnterpriseKeyNetCallback. Manager fields such as user,
 * enterprise, algorithm, keyAlgorithm and accessToken are read when the reply arrives.
 */
package app.cert.apply;

import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import log.core.Logger2;
import app.netutil.AuditLogger;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

/**
 * 密钥请求回调
 */
public class CertKeyRequestCallback implements NetResultCallBack {

    public final CertManager outer;
    public final ApplyUserCertCallBack userCallback;
    public final ApplyEnterpriseCertCallBack enterpriseCallback;
    public final String subject;
    public final byte[] pubKey;
    public final Integer keyType;
    public final String keyPin;
    public final String certTag;

    public CertKeyRequestCallback(CertManager outer, ApplyUserCertCallBack userCallback, ApplyEnterpriseCertCallBack enterpriseCallback, String subject, byte[] pubKey, Integer keyType, String keyPin, String certTag) {
        this.outer = outer;
        this.userCallback = userCallback;
        this.enterpriseCallback = enterpriseCallback;
        this.subject = subject;
        this.pubKey = pubKey;
        this.keyType = keyType;
        this.keyPin = keyPin;
        this.certTag = certTag;
    }

    public static CertManager getOuter(CertKeyRequestCallback callback) {
        return callback.outer;
    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        ApplyCertResultVo applyCertResultVo = new ApplyCertResultVo();
        //请求错误转为ResultVo
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        applyCertResultVo.setResultCode(resultVo.getResultCode());
        applyCertResultVo.setResultDesc(resultVo.getResultDesc());
        // A null userCallback is taken to mean an enterprise request, and the failure then goes
        // only to enterpriseCallback.
        if (userCallback == null) {
            //企业
            enterpriseCallback.applyEnterpriseCertCallBack(applyCertResultVo);
        } else {
            //个人
            userCallback.applyUserCertCallBack(applyCertResultVo);
        }
        // Audited after the caller has been notified, with status 2, the manager's appName and
        // containerName2, and the mapped code as text.
        AuditLogger.record(outer.appName, outer.containerName2, outer.certName, outer.operationType, 2, resultVo.getResultCode() + "", resultVo.getResultDesc());
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        Logger2.log("getPubKeyBlobType->>", "结果：" + netResultVo.getResultCode());
        Logger2.log("getPubKeyBlobType->>", "结果：" + netResultVo.getResultDesc());
        String certDN;
        // Personal requests build the DN from the manager's user data and enterprise ones from its
        // enterprise data, passing null for the other argument.
        if (userCallback != null) {
            //个人
            certDN = outer.buildSubjectDn(outer.user, null);
        } else {
            //企业
            certDN = outer.buildSubjectDn(null, outer.enterprise);
        }

        //生成公钥结构体
        String uniqueId = outer.certParser.sign(
                outer.containerHandle,
                subject,
                Integer.parseInt(netResultVo.getPubKeyBlobType()),
                pubKey,
                keyType,
                certDN,
                AlgorithmMapper.getAlgorithmId(outer.algorithm),//算法
                0
        );
        // uniqueId holds what certParser.sign returned. It is built from the container handle, the
        // subject, the blob type the server sent as a decimal string (non-numeric text makes
        // Integer.parseInt throw), the key bytes and type, the DN and the mapped algorithm id. It
        // is sent as the public key structure in either application.
        Logger2.log("-申请证书>>>", "公钥体结构：" + uniqueId);
        Logger2.log("-申请证书>>>", "公钥体结构：" + outer.keyAlgorithm);

        //生成了本地公钥结构，发送网络请求申请证书
        if ("RSA".equals(outer.keyAlgorithm) || "SM2".equals(outer.keyAlgorithm)) {
            // Only an RSA or SM2 keyAlgorithm on the manager reaches the application requests; for
            // any other value this method ends after the logging without calling a callback.
            Logger2.log("-申请证书>>>", "公钥体结构：" + String.valueOf(enterpriseCallback));
            Logger2.log("-申请证书>>>", "公钥体结构：" + String.valueOf(userCallback));

            // The enterprise request passes algorithmType as text while the personal one passes it
            // as is; containerName2 fills the app key, session and app id slots in both.
            if (enterpriseCallback != null) {
                //企业申请证书
                outer.certNetService.applyEnterpriseCertificate(
                        outer.enterprise, //企业数据
                        uniqueId,  //公钥
                        outer.containerName2, //appkey
                        outer.algorithmType + "", //keyindex
                        outer.certStatus, //证书状态
                        outer.containerName2,  //会话
                        outer.appName,
                        outer.containerName2, //appid
                        outer.accessToken,
                        outer.applyType,
                        keyPin,
                        new EnterpriseKeyNetCallback(this, enterpriseCallback, pubKey, keyType, subject, certTag)
                );

            } else {
                // Reached only when enterpriseCallback is null; if userCallback is null as well,
                // no request is sent.
                if (userCallback != null) {
                    Logger2.log("-申请证书>>>", "个人申请证书");
                    //个人申请证书
                    outer.certNetService.applyCertificate(
                            outer.user, // 个人数据
                            outer.containerName2,
                            outer.algorithmType,
                            outer.certStatus,
                            outer.containerName2, //会话
                            outer.appName,
                            outer.containerName2,  //AppId
                            uniqueId,  //公钥体结构
                            outer.accessToken,
                            outer.applyType,
                            keyPin,
                            new UserKeyNetCallback(this, userCallback, pubKey, keyType, subject, certTag)
                    );
                }
            }
        }
    }
}
