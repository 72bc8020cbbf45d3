/*
 * Declares certificate lifecycle operations for users and enterprises: generating CSRs; applying,
 * reapplying, updating, delaying and revoking certificates; saving sign and encryption
 * certificates; and reading certificate details. Most operations return void and report through a
 * dedicated callback interface passed as the last argument. The getters return their values
 * directly, and setContext supplies an Android Context.
 */
package app.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.CheckWhiteListCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.GenEnterpriseCSRCallBack;
import com.renlelio.mkey.sof.interfaces.GenUserCSRCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.SaveCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertStatusCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateEntInfoCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateUserInfoCallBack;

import java.util.List;

public interface CertService {
    /**
     * Selects the certificate field by an int code; getCertInfoByOid selects by OID string
     * instead.
     */
    String getCertInfo(int certInfoName);

    /**
     * 获取某个oid指定的证书中的信息
     */
    String getCertInfoByOid(String oid);

    void setContext(Context contex);

    void generateUserCsr(User userInfo, String containerName, GenUserCSRCallBack genUserCSRCallBack);

    /**
     * Unlike applyEnterpriseCertOfType and applyEnterpriseCertForSeal, this variant also takes an
     * enterprise password.
     */
    void applyEnterpriseCert(Enterprise enterprice, String enterprisePassword, int certType, String containerName, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack);

    void updateCertByType(int certtype, String password, UpdateCertCallBack applyCertCallBack);

    void applyEnterpriseCertOfType(Enterprise enterInfo, int certType, String containerName, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack);

    /**
     * Takes twelve arguments and has neither a return value nor a callback, so the call itself
     * gives the caller no completion or error report. Arguments are matched only by position, and
     * several are Strings of similar kind.
     */
    void importEnterpriseCertificate(String platFormat, String certdata, String userName, String userCode, String certpath, String password, Long retryCount, String signOld, Long reApplyCount, String containerName, int certPeriodInfo, boolean certtypeInfo);

    /**
     * Password-taking counterpart of applyUserCertByType and applyUserCertOfKind, which share one
     * parameter list without a password.
     */
    void applyUserCert(User applyInfo, String password, int certType, String containerName, ApplyUserCertCallBack applyUserCertCallBack);

    /**
     * Void with no callback, so a revoke gives the caller no result through this interface.
     */
    void revokeCert(String certoid, String certData, String keyData, Long keyLength);

    void applyEnterpriseCertForSeal(Enterprise entInfo, int certtype, String containerName, ApplyEnterpriseCertCallBack applyEnterpriseCertCallBack);

    void generateUserCsrDefault(User userInfo, GenUserCSRCallBack genUserCSRCallBack);

    void checkWhiteList(Context context, CheckWhiteListCallBack checkWhiteListCallBack);

    void release(Long appHandle);

    void delayCert(int certType, String containerName, DelayCertCallBack delayCertCallBack);

    void updateUserInfo(User updateInfo, String containerName, UpdateUserInfoCallBack updateUserInfoCallBack);

    /**
     * The old container name comes before the new one here, the reverse of
     * reapplyEnterpriseCertWithPin.
     */
    void reapplyUserCert(User reapplyInfo, String reApplyOldContainerName, String reApplyNewContainerName, String reApplyCertReason, ReApplyUserCertCallBack reApplyUserCertCallBack);

    void saveEncryptCert(String platformpublicid, String userpublicid, EncKeyInfo encKeyInfo, String certdata, SaveCertCallBack saveCertCallBack);

    String exportExChangeUserCert();

    String exportUserCert();

    /**
     * Unlike saveEncryptCert, certData comes before the EncKeyInfo, and a containerName is added.
     */
    void saveSignCert(String certPlatform, String certData, EncKeyInfo encKeyInfo, String containerName, SaveCertCallBack saveCertCallBack);

    void applyUserCertByType(User applyInfo, int certType, String containerName, ApplyUserCertCallBack applyUserCertCallBack);

    List<UserCert> getAllUserList();

    /**
     * Returns a single UserCert, whereas getAllUserList returns a List.
     */
    UserCert getUserList();

    /**
     * 更新用户联系方式
     */
    void updateUserContact(User updateContact, String containerName, String code, UpdateUserInfoCallBack updateUserInfoCallBack);

    void saveCertWithKeyPair(String cmKeyCode, String rootCertFile, EncKeyInfo encKeyInfo, String containerName, String caftype, SaveCertCallBack sCallBack);

    void reapplyEnterpriseCert(Enterprise enterInfo, String containerName, String code, ReApplyEnterpriseCertCallBack reApplyCertCallBack);

    /**
     * isFreeze is a String rather than a boolean; its accepted values are set by implementations.
     */
    void updateCertStatus(long certId, String isFreeze, UpdateCertStatusCallBack updateCertCallBack);

    /**
     * The current container name comes first, then the new one.
     */
    void reapplyUserCertByPin(User reApplyInfo, String containerName, String newcontainerName, ReApplyUserCertCallBack reApplyCertCallBack);

    void generateEnterpriseCsr(Enterprise updateInfo, String containerName, GenEnterpriseCSRCallBack genEntCSRCallBack);

    void applyUserCertOfKind(User applyInfo, int certType, String containerName, ApplyUserCertCallBack applyUserCertCallBack);

    /**
     * The new container name comes before the old one, unlike reapplyUserCert and
     * reapplyUserCertByPin.
     */
    void reapplyEnterpriseCertWithPin(Enterprise reApplyInfo, String newcontainerName, String oldcontainerName, String code, ReApplyEnterpriseCertCallBack reApplyCertCallBack);

    /**
     * 重新申请企业证书
     */
    void reapplyEnterpriseCertByCode(Enterprise reApplyInfo, String containerName, String code, ReApplyEnterpriseCertCallBack reApplyCertCallBack);

    void reapplyUserCertByCode(User reApplyInfo, String containerName, String code, ReApplyUserCertCallBack reApplyCertCallBack);

    void updateEnterpriseInfo(Enterprise updateInfo, String containerName, String entLogoBase64, UpdateEntInfoCallBack updateEntCallBack);

    void updateCertOfType(int certType, String containerName, UpdateCertCallBack applyCertCallBack);

    void updateEnterpriseInfoByName(Enterprise updateInfo, String containerName, UpdateEntInfoCallBack updateEntCallBack);

    /**
     * generateEnterpriseCsrDefault and generateEnterpriseCsrSimple share one parameter list, so
     * only the method name tells them apart.
     */
    void generateEnterpriseCsrDefault(Enterprise updateInfo, GenEnterpriseCSRCallBack genEntCSRCallBack);

    void generateEnterpriseCsrSimple(Enterprise updateInfo, GenEnterpriseCSRCallBack genEntCSRCallBack);

    /**
     * Has the same parameter list as generateUserCsrDefault; only the name tells them apart.
     */
    void generateUserCsrSimple(User userInfo, GenUserCSRCallBack genUserCSRCallBack);

    /**
     * Takes certificate file paths instead of a container name, unlike updateCertOfType.
     */
    void updateCertWithPin(int certtype, String encryptCertPath, String signCertPath, UpdateCertCallBack applyCertCallBack);

    void updateUserInfoSimple(User updateInfo, String containerName, UpdateUserInfoCallBack updateUserInfoCallBack);

    void updateEnterpriseInfoSimple(Enterprise updateInfo, String containerName, UpdateEntInfoCallBack updateEntCallBack);
}
