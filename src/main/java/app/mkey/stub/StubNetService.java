/*
 * Implements NetApi without any network I/O by filling one shared NetResultVo with fixed
 * placeholder values and handing it back. Synchronous methods return the object, and callback
 * methods pass it to callBack.getSuccessResult on the calling thread. Each method overwrites only
 * the fields it names, so values from earlier calls stay on the object. downloadCertificate is the
 * only method that chooses a result code, based on test marker constants matched against its token
 * or URL. Three callback methods (queryUser, queryEnterprise, checkVersion) never invoke their
 * callback.
 */
package app.mkey.stub;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;
import com.renlelio.mkeysdk.TestConstants;

import app.config2.NetResultCode;
import app.mkey.bridge.NetApi;
import app.netutil.Base64Util;

/**
 * 网络接口的测试桩实现，所有请求都返回固定的模拟结果
 */

public class StubNetService implements NetApi {

    // 各接口共用并返回的同一个结果对象
    public NetResultVo result;

    /**
     * Starts from a success code and description. Every method writes into and returns this one
     * shared object, and only downloadCertificate resets its result code. A field set by one call,
     * including an error code, stays visible in the results of later calls to other methods.
     */
    public StubNetService() {
        result = new NetResultVo();
        result.setResultCode(NetResultCode.NET_SUCCESS.getCode());
        result.setResultDesc(NetResultCode.NET_SUCCESS.getDescription());
    }

    /**
     * The context is ignored and no method reads any stored context, so skipping this call changes
     * nothing.
     */
    @Override
    public void setContext(Context context) {
    }

    @Override
    public NetResultVo loginSync(String netUrl, String bizId, String bizTime, String sign, String token) {
        // Returns the shared object untouched. Its result code is whatever the constructor or the
        // last downloadCertificate set, so after a call with TestConstants.TOKEN_ERR this login
        // also reports the token verification failure.
        return result;
    }

    @Override
    public NetResultVo queryStatusSync(String netUrl, String bizId, String token, String data2, String num, String signAlg, String signVersion) {

        // Fixed ASCII text is turned into bytes with the platform default charset and then encoded
        // with Base64Util.bytesToStringGb. None of the arguments affect the values, and the result
        // code is not touched.
        byte[] s2 = "signature_data_part_2".getBytes();
        byte[] s3 = "signature_data_part_3".getBytes();
        byte[] r = "signature_data_part_r".getBytes();
        result.setS2(Base64Util.bytesToStringGb(s2));
        result.setS3(Base64Util.bytesToStringGb(s3));
        result.setR(Base64Util.bytesToStringGb(r));
        return result;
    }

    @Override
    public void downloadCertificate(String netUrl, String bizId, String token, final NetResultCallBack callBack) {

        // The token check comes first, so TOKEN_ERR wins even when netUrl also matches a marker.
        // After that the netUrl markers are tried in order and only the first match applies.
        // Because equals is called on the constant, a null token or netUrl fails the match and
        // falls through to success instead of being dereferenced.
        if (TestConstants.TOKEN_ERR.equals(token)) {
            result.setResultCode(NetResultCode.NET_TOKEN_VERIFY_FAILURE.getCode());
            result.setResultDesc(NetResultCode.NET_TOKEN_VERIFY_FAILURE.getDescription());
        } else if (TestConstants.BUSI_NOT_EXISTS.equals(netUrl)) {
            result.setResultCode(NetResultCode.NET_BUSI_NOT_EXISTS.getCode());
            result.setResultDesc(NetResultCode.NET_BUSI_NOT_EXISTS.getDescription());
        } else if (TestConstants.MKEY_DISABLE.equals(netUrl)) {
            result.setResultCode(NetResultCode.NET_MKEY_DISABLE.getCode());
            result.setResultDesc(NetResultCode.NET_MKEY_DISABLE.getDescription());
        } else if (TestConstants.MKEY_CANCEL.equals(netUrl)) {
            result.setResultCode(NetResultCode.NET_MKEY_CANCEL.getCode());
            result.setResultDesc(NetResultCode.NET_MKEY_CANCEL.getDescription());
        } else if (TestConstants.APP_DISABLE.equals(netUrl)) {
            result.setResultCode(NetResultCode.NET_APP_DISABLE.getCode());
            result.setResultDesc(NetResultCode.NET_APP_DISABLE.getDescription());
        } else if (TestConstants.APP_CANCEL.equals(netUrl)) {
            result.setResultCode(NetResultCode.NET_APP_CANCEL.getCode());
            result.setResultDesc(NetResultCode.NET_APP_CANCEL.getDescription());
        } else {
            // This is the only place after construction that restores success, so one unmatched
            // download clears an error code left by an earlier call.
            result.setResultCode(NetResultCode.NET_SUCCESS.getCode());
            result.setResultDesc(NetResultCode.NET_SUCCESS.getDescription());
        }
        // The result always goes through getSuccessResult, even when an error code was set above,
        // so callers must read the result code. If nothing matches, the code is set to success.
        // callBack must be non-null.
        callBack.getSuccessResult(result);
    }

    @Override
    public NetResultVo sendRequestSync(String netUrl, String bizId, String token, String data1, String data2, String num) {
        // Returns whatever the shared object currently holds, including fields written by any
        // earlier method.
        return result;
    }

    @Override
    public NetResultVo sendRequest(String url, String busiType, String bizTime, String sign, String busiSubType, String sendData) {
        // Only T2 is written. S2, S3, R and any certificate fields from earlier calls remain on
        // the returned object.
        byte[] t2 = "encrypt_part_2".getBytes();
        result.setT2(Base64Util.bytesToStringGb(t2));
        return result;
    }

    @Override
    public void registerUser(long bizId, String userBussId, String userBussTxType, String unipotentId, User user, String subUnipotentId, String netUrl, String startDatetime, NetResultCallBack callBack) {

        // The certificate fields are fixed placeholders. Each method of this kind writes its own
        // certNo (23432123 here, 56895325 in registerEnterprise), so the last writer shows in the
        // shared object. The result code is left as it was, and callBack must be non-null.
        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("ENC_P7");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setCertNo("23432123");
        callBack.getSuccessResult(result);
    }

    @Override
    public void registerEnterprise(long bizId, String entBussId, String entBussTxType, String unipotentId, Enterprise enterprise, String subUnipotentId, String netUrl, String startDatetime, NetResultCallBack callBack) {
        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("ENC_P7");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setCertNo("56895325");
        callBack.getSuccessResult(result);
    }

    @Override
    public void activateDevice(long bizId, String userBussId, int userBusiType, String userSignData, String userCertificate, String netUrl, String startDatetime, String endDatetime, NetResultCallBack callBack) {

        // Unlike registerUser, this also sets PfxCertPin. The pin stays on the shared object after
        // later calls that do not overwrite it.
        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("1254");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setPfxCertPin("465614");
        result.setCertNo("11225451");
        callBack.getSuccessResult(result);
    }

    @Override
    public void bindDevice(long bizId, int userBussType, String userBussId, String userSignData, String userCertificate, String netUrl, String startDatetime, NetResultCallBack callBack) {

        // Only three fields are written. EncKey, SymAlg, padding and the pin from earlier calls
        // are still present in what the callback receives.
        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setCertNo("11225451");
        callBack.getSuccessResult(result);
    }

    @Override
    public void uploadUserInfo(String bussId, String txTransType, String bizTime, String sign, User user, String signCert, String bussType, String signAlg, String signVersion, NetResultCallBack callBack) {

        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("125515");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setCertNo("12345451");
        result.setPfxCertPin("1561584");
        callBack.getSuccessResult(result);
    }

    @Override
    public void applyEnterpriseCertificate(Enterprise enterprise, String bizId, String entBussId, String entBussTxType, int bizTime, String signCert, String netUrl, String startDatetime, String endDatetime, int sign, String signAlg, NetResultCallBack callBack) {

        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("ENC_P7");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setCertNo("32132343");
        callBack.getSuccessResult(result);
    }

    @Override
    public void checkUserStatus(String bizId, String bussId, String bizType, String biztime, NetResultCallBack callBack) {

        // Delivers the shared object with no changes, so its contents depend entirely on earlier
        // calls.
        callBack.getSuccessResult(result);
    }

    @Override
    public void renewCertificate(String bizId, String bussId, String bussTxType, long bizTime, String unipotentId, String orderType, int sign, String algid, NetResultCallBack callBack) {

        // Overwrites only certNo. Every other certificate field keeps its previous value.
        result.setCertNo("63214058");
        callBack.getSuccessResult(result);
    }

    @Override
    public void revokeCertificate(String appID, String cusID, String operType, String sign, NetResultCallBack callBack) {

        // Only the SM4 envelope field is set before the callback.
        result.setSm4DigitalEnvelope("sm4_digital_envelope");
        callBack.getSuccessResult(result);
    }

    @Override
    public void createEnterprise(Enterprise enterprise, String bussId, int busiType, String txTransType, String uniqueId, String cusId, String bizTime, int sign, NetResultCallBack callBack) {
        callBack.getSuccessResult(result);
    }

    @Override
    public void payOrder(String appId, String cusID, String operType, String pinCode, String entMsg, long payVal, NetResultCallBack callBack) {

        // New User and Enterprise objects are built on each call and replace the references held
        // by the shared result. Card type 2 is stored as given.
        User user = new User();
        user.setUserName("测试用户");
        user.setCardType(2);
        user.setCardNo("21458745");
        Enterprise enterprise = new Enterprise();
        enterprise.setEntName("示例企业");
        enterprise.setEntCreditCode("201705120124854");
        result.setUser(user);
        result.setEnterprise(enterprise);
        callBack.getSuccessResult(result);

    }

    @Override
    public void modifyUser(User user, String bizId, int certType, String userBussTxType, String algid, String version, String orderType, int sign, NetResultCallBack callBack) {

        callBack.getSuccessResult(result);
    }

    @Override
    public void modifyEnterprise(String bizId, String entBussId, String entBussTxTypes, String unipotentId, Enterprise enterprise, String subUnipotentId, String netUrl, String startDatetime, String signAlg, NetResultCallBack callBack) {
        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("25645");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setCertNo("45862317");
        result.setPfxCertPin("12556");
        callBack.getSuccessResult(result);
    }

    /**
     * The callback is never invoked, so a caller that waits for a response here gets none.
     */
    @Override
    public void queryUser(String appId, String orgaCode, String caId, NetResultCallBack callBack) {

    }

    @Override
    public void queryEnterprise(String appId, String orgaCode, String caId, NetResultCallBack callBack) {
    }

    @Override
    public void unbindDevice(String name, String orgaCode, String caId, String ipAddr, String certsn, NetResultCallBack callBack) {

        // Only P1 is written, with a fixed string. The callback still fires.
        result.setP1("public_key_part_1");
        callBack.getSuccessResult(result);
    }

    @Override
    public void applyCertificate(User user, String bizId, int filetype, int bizTime, String userSignData, String sign, String netUrl, String startDatetime, String signAlg, int signVersion, String signType, NetResultCallBack callBack) {
        result.setSignCert("sign_cert");
        result.setEncCert("enc_cert");
        result.setEncKey("enc_key");
        result.setProtectedType("1554");
        result.setSymAlg("AES_ECB");
        result.setPadding("NOPadding");
        result.setParameter("");
        result.setCertNo("11225489");
        result.setPfxCertPin("sfdgdfe");
        callBack.getSuccessResult(result);
    }

    @Override
    public void queryProgress(String bizId, String bussId, int paramOpr, int queryType, NetResultCallBack callBack) {

        // Stores the key blob type as the string "1", not a number.
        result.setPubKeyBlobType("1");
        callBack.getSuccessResult(result);
    }

    @Override
    public void queryLicense(String bizId, int bussType, int sign, String bizTime, String certType, String userSignData, String netUrl, NetResultCallBack callBack) {

        callBack.getSuccessResult(result);
    }

    @Override
    public void queryCertificate(String bizId, String userBussTxType, String stpKey, NetResultCallBack callBack) {

        // Both states are written as the string "0".
        result.setMkeyState("0");
        result.setApplicationState("0");
        callBack.getSuccessResult(result);
    }

    @Override
    public void checkVersion(String name, String ipAddr, NetResultCallBack callBack) {
    }

}
