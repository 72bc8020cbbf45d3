/*
 * Implements NetApi as a thin request builder. Each member makes its address with url and its body
 * with fields, then hands both and the stored context to NetUtils. It uses postWithToken when a
 * NetResultCallBack is passed and postSyncWithToken when the member returns a NetResultVo. No
 * member checks its arguments or inspects the answer itself. The context has to be set through
 * setContext before the first request; ServiceProvider.initialize does this for the instance it
 * creates.
 */
package app.mkey.sof.core.netutil;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

import app.config2.ConfigValues;
import app.mkey.bridge.NetApi;
import app.netutil.NetUtils;

/**
 * The CA backend client: each call is one POST to {@code interface_url} + the member's name, its
 * arguments as a signed JSON object (token, time, uuid added by NetUtils) under the names that
 * NetApi gives them, sent and answered Base64-encoded; only result code "0000" reaches a
 * callback's success path. Null arguments are left out of the request.
 */
public class CaNetService implements NetApi {

    /**
     * Null until setContext runs, because the class has no constructor that takes a context; every
     * request passes this reference to NetUtils as it is at call time.
     */
    private Context context;

    /**
     * Adds a slash only when the configured base does not already end with one, so a base "x/api"
     * and a base "x/api/" both give "x/api/payOrder". The base is read on every call, so a changed
     * ConfigValues.interfaceUrl applies to the next request, and a null base throws
     * NullPointerException here.
     */
    private static String url(String member) {
        String base = ConfigValues.interfaceUrl;
        return base.endsWith("/") ? base + member : base + "/" + member;
    }

    /** name, value, name, value, ... as the request's fields, nulls left out. */
    private static Map<String, Object> fields(Object... namesAndValues) {
        // A LinkedHashMap keeps the fields in the order the caller names them.
        Map<String, Object> params = new LinkedHashMap<>();
        // Steps over name/value pairs; the i + 1 < length test stops before a trailing name that
        // has no value, so with seven elements i takes 0, 2 and 4 and the name at index 6 is
        // dropped.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            // Only null values are dropped; an empty string or 0 is still sent, and primitive
            // arguments such as tag or amount are boxed, so they can never be null and are always
            // in the request.
            if (namesAndValues[i + 1] != null) {
                // Names must be Strings or the cast throws ClassCastException; a repeated name
                // keeps its first position but takes the later value.
                params.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return params;
    }

    /**
     * tag and deviceType are ints, so they appear in every request of this member, while a null
     * enterprise or any null String is simply absent from the body.
     */
    @Override
    public void applyEnterpriseCertificate(Enterprise enterprise, String operator, String sessionId, String userId, int tag, String userType, String password, String organization, String cookie, int deviceType, String extra, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("applyEnterpriseCertificate"), fields("enterprise", enterprise, "operator", operator, "sessionId", sessionId,
                "userId", userId, "tag", tag, "userType", userType, "password", password,
                "organization", organization, "cookie", cookie, "deviceType", deviceType,
                "extra", extra), callback);
    }

    /**
     * Here tag is a String and is dropped when null, unlike the int tag of
     * applyEnterpriseCertificate; userLevel is a long and is always sent.
     */
    @Override
    public void registerEnterprise(long userLevel, String name, String telNumber, String deviceId, Enterprise enterprise, String operator, String operationName, String tag, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("registerEnterprise"), fields("userLevel", userLevel, "name", name, "telNumber", telNumber,
                "deviceId", deviceId, "enterprise", enterprise, "operator", operator,
                "operationName", operationName, "tag", tag), callback);
    }

    @Override
    public void renewCertificate(String svsCertId, String deviceId, String sessionId, long userLevel, String query, String validity, int userCategory, String organization, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("renewCertificate"), fields("svsCertId", svsCertId, "deviceId", deviceId, "sessionId", sessionId,
                "userLevel", userLevel, "query", query, "validity", validity,
                "userCategory", userCategory, "organization", organization), callback);
    }

    @Override
    public void payOrder(String userId, String orderId, String flag, String randomValue, String policyId, long amount, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("payOrder"), fields("userId", userId, "orderId", orderId, "flag", flag, "randomValue", randomValue,
                "policyId", policyId, "amount", amount), callback);
    }

    /**
     * userId is a long in this member, so it is always sent, whereas the members that take userId
     * as a String leave it out when it is null.
     */
    @Override
    public void bindDevice(long userId, int userCategory, String name, String deviceId, String model, String sessionId, String tag, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("bindDevice"), fields("userId", userId, "userCategory", userCategory, "name", name,
                "deviceId", deviceId, "model", model, "sessionId", sessionId, "tag", tag), callback);
    }

    /**
     * Like queryStatusSync, sendRequestSync and sendRequest, this member returns the NetResultVo
     * from NetUtils instead of taking a callback, so checking the outcome falls to the caller.
     */
    @Override
    public NetResultVo loginSync(String userId, String nationalIdNo, String mobile, String requestNo, String operator) {
        return NetUtils.postSyncWithToken(context, url("loginSync"), fields("userId", userId, "nationalIdNo", nationalIdNo, "mobile", mobile,
                "requestNo", requestNo, "operator", operator));
    }

    @Override
    public void queryProgress(String requestNo, String mobile, int type, int state, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("queryProgress"), fields("requestNo", requestNo, "mobile", mobile, "type", type, "state", state), callback);
    }

    @Override
    public void createEnterprise(Enterprise enterprise, String sessionId, int serialNumber, String userId, String name, String organization, String publicKey, int policy, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("createEnterprise"), fields("enterprise", enterprise, "sessionId", sessionId, "serialNumber", serialNumber,
                "userId", userId, "name", name, "organization", organization,
                "publicKey", publicKey, "policy", policy), callback);
    }

    @Override
    public void queryUser(String userId, String nationalIdNo, String requestNo, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("queryUser"), fields("userId", userId, "nationalIdNo", nationalIdNo, "requestNo", requestNo), callback);
    }

    @Override
    public void registerUser(long userType, String userId, String deviceId, String operation, User user, String cert, String stamp, String tag, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("registerUser"), fields("userType", userType, "userId", userId, "deviceId", deviceId,
                "operation", operation, "user", user, "cert", cert, "stamp", stamp, "tag", tag), callback);
    }

    /**
     * All four arguments are Strings, so a call with every argument null posts a body holding none
     * of these fields.
     */
    @Override
    public void revokeCertificate(String svsCertId, String certSn, String deviceId, String revokeReason, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("revokeCertificate"), fields("svsCertId", svsCertId, "certSn", certSn, "deviceId", deviceId,
                "revokeReason", revokeReason), callback);
    }

    @Override
    public void queryLicense(String requestNo, int size, int category, String operator, String model, String serialNumber, String nationalIdNo, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("queryLicense"), fields("requestNo", requestNo, "size", size, "category", category, "operator", operator,
                "model", model, "serialNumber", serialNumber, "nationalIdNo", nationalIdNo), callback);
    }

    @Override
    public void modifyEnterprise(String userId, String requestNo, String name, String updatedBy, Enterprise updatedEnterprise, String contactName, String contactTel, String contactEmail, String enterpriseName, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("modifyEnterprise"), fields("userId", userId, "requestNo", requestNo, "name", name, "updatedBy", updatedBy,
                "updatedEnterprise", updatedEnterprise, "contactName", contactName,
                "contactTel", contactTel, "contactEmail", contactEmail,
                "enterpriseName", enterpriseName), callback);
    }

    @Override
    public void queryEnterprise(String operator, String orgIdentity, String organization, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("queryEnterprise"), fields("operator", operator, "orgIdentity", orgIdentity, "organization", organization), callback);
    }

    /**
     * netUrl and token travel only as body fields with those names; the request itself still goes
     * to the queryStatusSync member of the configured interface address.
     */
    @Override
    public NetResultVo queryStatusSync(String netUrl, String bizId, String token, String data2, String num, String signAlg, String signVersion) {
        return NetUtils.postSyncWithToken(context, url("queryStatusSync"), fields("netUrl", netUrl, "bizId", bizId, "token", token, "data2", data2, "num", num,
                "signAlg", signAlg, "signVersion", signVersion));
    }

    @Override
    public void queryCertificate(String sessionId, String methodName, String encodedXml, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("queryCertificate"), fields("sessionId", sessionId, "methodName", methodName, "encodedXml", encodedXml), callback);
    }

    /**
     * Replaces the context for every later request; requests already handed to NetUtils keep the
     * reference they were given.
     */
    @Override
    public void setContext(Context appContext) {
        this.context = appContext;
    }

    @Override
    public void checkUserStatus(String serialNumber, String deviceId, String originalCert, String status, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("checkUserStatus"), fields("serialNumber", serialNumber, "deviceId", deviceId, "originalCert", originalCert,
                "status", status), callback);
    }

    @Override
    public void applyCertificate(User user, String operator, int tag, int validity, String sessionId, String userId, String userType, String password, String organization, int deviceType, String cookie, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("applyCertificate"), fields("user", user, "operator", operator, "tag", tag, "validity", validity,
                "sessionId", sessionId, "userId", userId, "userType", userType,
                "password", password, "organization", organization, "deviceType", deviceType,
                "cookie", cookie), callback);
    }

    @Override
    public void checkVersion(String buildCode, String userId, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("checkVersion"), fields("buildCode", buildCode, "userId", userId), callback);
    }

    @Override
    public NetResultVo sendRequestSync(String sessionId, String methodName, String operator, String tag, String encodedPolicy, String cookie) {
        return NetUtils.postSyncWithToken(context, url("sendRequestSync"), fields("sessionId", sessionId, "methodName", methodName, "operator", operator,
                "tag", tag, "encodedPolicy", encodedPolicy, "cookie", cookie));
    }

    @Override
    public void downloadCertificate(String seal, String sha1, String method, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("downloadCertificate"), fields("seal", seal, "sha1", sha1, "method", method), callback);
    }

    @Override
    public void activateDevice(long userId, String name, int operator, String inviterName, String inviterMobile, String inviterOrg, String remark, String tag, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("activateDevice"), fields("userId", userId, "name", name, "operator", operator, "inviterName", inviterName,
                "inviterMobile", inviterMobile, "inviterOrg", inviterOrg, "remark", remark,
                "tag", tag), callback);
    }

    /**
     * The parameter named url does not hide the helper, because url(...) with parentheses still
     * resolves to the static method. The request therefore goes to the sendRequest member, and the
     * argument is sent only as the body field named url.
     */
    @Override
    public NetResultVo sendRequest(String url, String busiType, String bizTime, String sign, String busiSubType, String sendData) {
        return NetUtils.postSyncWithToken(context, url("sendRequest"), fields("url", url, "busiType", busiType, "bizTime", bizTime, "sign", sign,
                "busiSubType", busiSubType, "sendData", sendData));
    }

    @Override
    public void uploadUserInfo(String userId, String nationalIdNo, String userName, String operation, User user, String deviceId, String cookie, String tag, String serialNumber, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("uploadUserInfo"), fields("userId", userId, "nationalIdNo", nationalIdNo, "userName", userName,
                "operation", operation, "user", user, "deviceId", deviceId, "cookie", cookie,
                "tag", tag, "serialNumber", serialNumber), callback);
    }

    @Override
    public void unbindDevice(String requestNo, String caSeal, String place, String userId, String tag, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("unbindDevice"), fields("requestNo", requestNo, "caSeal", caSeal, "place", place, "userId", userId,
                "tag", tag), callback);
    }

    /**
     * userId and accountType are ints here and are always sent, while a null user or a null String
     * argument is left out.
     */
    @Override
    public void modifyUser(User user, String operator, int userId, String name, String enterpriseName, String mobileNo, String remark, int accountType, NetResultCallBack callback) {
        NetUtils.postWithToken(context, url("modifyUser"), fields("user", user, "operator", operator, "userId", userId, "name", name,
                "enterpriseName", enterpriseName, "mobileNo", mobileNo, "remark", remark,
                "accountType", accountType), callback);
    }
}
