/*
 * Declares entry points that open operation objects, such as certificate store, cipher, signature,
 * reader and verifier handles, several in PIN-less and PIN-taking variants built from format,
 * plain-text and identifier strings. initialize reports through an InitializeCallBack, and
 * getLastError returns a ResultVo. deleteKey and modifyPIN report success as a boolean.
 */
package app.sof.api;

import android.content.Context;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.certoper.CertOperWithoutPin;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithoutPin;

import app.mkey.sof.core.crypto.CertInfo2;
import app.mkey.sof.core.crypto.CertStatus;
import app.mkey.local.sdk.cipher.CertOper2;
import app.mkey.local.sdk.cipher.PinCertOper;
import app.mkey.local.sdk.digest.EncryptResult;
import app.mkey.local.sdk.digest.KeyResult;

public interface ServiceFactory2 {

    CertInfo2 openStoreHandle(String formatID, String plain, String ID);

    CertOperWithoutPin openCertOpNoPin(String formatID, String plain, String certtype, int clientip, boolean signflag);

    CertOper2 openCipher(String formatID, String plain, String forceflag, String cardcode);

    /**
     * Returns an EncryptResult, whereas openCertReaderByAlg and openVerifierByAlg return a
     * KeyResult.
     */
    EncryptResult openCertReader(String ID, String companyPlatform, String detachcontent);

    SignatureWithoutPin openSignatureNoPinByAlg(String ifsuporttls, String isclr, String certID, String cipher);

    KeyResult openCertReaderByAlg(String formatID, String plain, String certID);

    CertOperWithoutPin openCertOpNoPinByAlg(String formatID,String plain,String certtype, int id,boolean type);

    void initialize(String pin, String certID, String option, InitializeCallBack icb);
    ResultVo getLastError();
    SignatureWithPin openSignatureWithPin(String formatID, String signatureCertID, String plain, String platfromAddress);
    PinCertOper openCipherWithPin(String formatID, String plain, String userPublicID, String platfromAddress);
    /**
     * Unlike the other open methods, two of its arguments are an int and a boolean, so match them
     * by position and type.
     */
    CertOperWithPin openCertOpWithPin(String ID, String formatID, String userPublicID, int platfromAddress, boolean signatureCertID);

    CertInfo2 openStoreHandleByAlg(String pin, String signatureCertID, String plain);

    /**
     * Returns a SignatureWithoutPin, the same type that openSignatureNoPinByAlg returns.
     */
    SignatureWithoutPin openCipherNoPin(String plain, String isShowPasswordCard, String signatureCert, String symmId);

    boolean deleteKey();

    String getVersion();
    KeyResult openVerifierByAlg(String certID,String formatID, String userPublicID);

    boolean modifyPIN(String type, String ID);
    /**
     * Returns a CertOper2, the same type that openCipher returns.
     */
    CertOper2 openSignatureWithAlg(String ID, String clientId, String plain, String ca);

    CertStatus openCertStatus(String readUserCert, String md5, String licenseFileBytes);
    void setContext(Context context);
}
