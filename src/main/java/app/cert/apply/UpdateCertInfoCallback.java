/*
 * Handles the network reply when a certificate's user or enterprise information is updated. On
 * success, it builds a subject DN (only for blob type 2), decodes certBase64 into the
 * CertManager's certBytes2 and asks certParser for a public-key structure. It then registers the
 * user or enterprise again, or starts an UpdateCertThresholdRunnable thread when the pin is
 * "THRESHOLD" and the blob type is 2. Every failure writes its code and description into the
 * manager's shared applyResult, hands that same object to the matching callback and records a
 * failed operation. isUser selects which of the two callbacks and registration calls are used.
 */
package app.cert.apply;

import app.config2.AlgorithmMapper;
import app.config2.NetResultCode;
import app.config2.ResultCode;
import app.netutil.Base64Util;
import log.core.Logger2;
import app.netutil.log.OperationLogger;
import app.netutil.SofParamUtils;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

public class UpdateCertInfoCallback implements NetResultCallBack {
    public final CertManager manager;
    public final boolean isUser;
    public final String certBase64;
    public final UpdateUserInfoCallBack userCallBack;
    public final UpdateEntInfoCallBack entCallBack;
    public final long userId;
    public final String keyInfo;
    public final String alias;

    public UpdateCertInfoCallback(CertManager manager, boolean isUser, String certBase64, UpdateUserInfoCallBack userCallBack, UpdateEntInfoCallBack entCallBack, long userId, String keyInfo, String alias) {
        this.manager = manager;
        this.isUser = isUser;
        this.certBase64 = certBase64;
        this.userCallBack = userCallBack;
        this.entCallBack = entCallBack;
        this.userId = userId;
        this.keyInfo = keyInfo;
        this.alias = alias;
    }

    /** The step that saves the certificates an info update returns; UserInfoApplyCallback reads the manager through it. */
    public static final class CertApplyOwner {
        public final UpdateUserCallback owner;

        CertApplyOwner(UpdateUserCallback owner) {
            this.owner = owner;
        }
    }

    public static CertManager getOwner(UpdateCertInfoCallback callback) {
        return callback.manager;
    }

    @Override
    public void getSuccessResult(NetResultVo netResultVo) {
        // Integer.parseInt throws NumberFormatException on a non-numeric blob type, before any
        // callback is reached.
        int pubKeyBlobType = Integer.parseInt(netResultVo.getPubKeyBlobType());
            String signFullName;
            // Only blob type 2 gets a real subject DN. Every other type signs with an empty name.
            if (pubKeyBlobType == 2){
                    if (isUser)
                    {
                       signFullName =  manager.buildSubjectDn(manager.user,null);
                    }else{
                        signFullName =  manager.buildSubjectDn(null,manager.enterprise);
                    }

            }else {
                signFullName = "";
            }

            try {
                byte[] certdata = Base64Util.stringToBytes(certBase64);
                // Unlike ApplyCertResultHandler, a decode failure here is reported and ends the
                // flow, so certBytes2 is never used stale on this path.
                manager.certBytes2 = certdata;
            } catch (Exception e) {
                String hexResultCode;
                String resultDesc;
                if (isUser){
                    ResultCode restResultCode = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
                    // The log gets the code in hexadecimal. A code of 255 would be logged as "ff",
                    // while getFailureResult logs its code in decimal.
                    hexResultCode = Integer.toString(restResultCode.getCode(), 16);
                    resultDesc = restResultCode.getDescription();
                    // applyResult belongs to the manager and is reused, so the object passed to
                    // the callback is the same instance the next failure will overwrite.
                    manager.applyResult.setResultCode(restResultCode.getCode());
                    manager.applyResult.setResultDesc(restResultCode.getDescription());
                    userCallBack.updateUserInfoCallBack(manager.applyResult);
                }else {
                    ResultCode restResultCode = ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
                    hexResultCode = Integer.toString(restResultCode.getCode(), 16);
                    resultDesc = restResultCode.getDescription();
                    manager.applyResult.setResultCode(restResultCode.getCode());
                    manager.applyResult.setResultDesc(restResultCode.getDescription());
                    entCallBack.updateEntInfoCallBack(manager.applyResult);
                }

                OperationLogger.record(manager.appName, manager.containerName2,
                        manager.certName,  manager.operationType, 2, hexResultCode, resultDesc);
                return;
            }
            int algorithmType = AlgorithmMapper.getAlgorithmId(manager.algorithm);
            // This update path passes the pin as the second argument and 1 as the final flag,
            // where the apply path passes identityNo and 0.
            String buildCertInfo = manager.certParser.sign(manager.containerHandle,
                    manager.pin, pubKeyBlobType, manager.certBytes2,
                    manager.certBytes2.length, signFullName, algorithmType, 1);
            Logger2.log("变更证书用户信息>>>", "部分公钥结构体>>>"+buildCertInfo);
            // An empty or missing structure is reported with the same codes as a decode failure,
            // and the operation log does not tell them apart.
            if (SofParamUtils.isEmpty(buildCertInfo)) {
                String hexResultCode;
                String resultDesc;
                if (isUser){
                    ResultCode restResultCode = ResultCode.SAR_CERT_UPDATE_USER_INFO_FAILED;
                    hexResultCode = Integer.toString(restResultCode.getCode(), 16);
                    resultDesc = restResultCode.getDescription();
                    manager.applyResult.setResultCode(restResultCode.getCode());
                    manager.applyResult.setResultDesc(restResultCode.getDescription());
                    userCallBack.updateUserInfoCallBack(manager.applyResult);
                }else {
                    ResultCode restResultCode = ResultCode.SAR_CERT_UPDATE_ENT_INFO_FAILED;
                    hexResultCode = Integer.toString(restResultCode.getCode(), 16);
                    resultDesc = restResultCode.getDescription();
                    manager.applyResult.setResultCode(restResultCode.getCode());
                    manager.applyResult.setResultDesc(restResultCode.getDescription());
                    entCallBack.updateEntInfoCallBack(manager.applyResult);
                }

                OperationLogger.record(manager.appName, manager.containerName2,
                        manager.certName, manager.operationType, 2, hexResultCode, resultDesc);
                return;
            }
            // A pin of "THRESHOLD" together with blob type 2 moves the rest of the update onto a
            // new thread. Any other combination registers right away on the current thread.
            if ("THRESHOLD".equals(manager.pin) && pubKeyBlobType == 2) {
                new Thread(new UpdateCertThresholdRunnable(this,buildCertInfo, isUser, userId, keyInfo, entCallBack,certBase64,alias, userCallBack)).start();
            }else {
                if (isUser) {
                    // The second argument is an empty string, and containerName2 is passed twice.
                    // The reply goes to UpdateUserCallback, which carries certBase64 and alias
                    // forward.
                    manager.certNetService.registerUser(this.userId, "", manager.containerName2,
                            manager.accessToken, manager.user, keyInfo,manager.containerName2,
                            manager.appName, new UpdateUserCallback(this, certBase64, alias,userCallBack));
                } else {
                    manager.certNetService.registerEnterprise(this.userId, "",manager.containerName2,
                            manager.accessToken, manager.enterprise, keyInfo, manager.containerName2,
                            manager.appName, new UpdateEntCallback(this, certBase64, alias,entCallBack));
                }
            }

    }

    @Override
    public void getFailureResult(NetResultVo netResultVo) {
        // The network result is copied into the shared applyResult first, so both the callback and
        // the log see the mapped code and description.
        ResultVo resultVo = NetResultCode.toResultVo(netResultVo);
        manager.applyResult.setResultCode(resultVo.getResultCode());
        manager.applyResult.setResultDesc(resultVo.getResultDesc());
        String resultCode = resultVo.getResultCode() + "";
        String resultDesc = resultVo.getResultDesc();

        if (isUser){
            userCallBack.updateUserInfoCallBack(manager.applyResult);
        }else {
            entCallBack.updateEntInfoCallBack(manager.applyResult);
        }

        OperationLogger.record(manager.appName, manager.containerName2, manager.certName,
                manager.operationType, 2, resultCode, resultDesc);
    }
}
