/*
 * Declares network requests for certificates, enterprises, users, devices, orders and licences.
 * Twenty-two of its methods return void and hand their outcome to a NetResultCallBack. The four
 * methods loginSync, queryStatusSync, sendRequestSync and sendRequest take no callback and return
 * a NetResultVo instead. setContext only takes an Android Context.
 */
package app.mkey.bridge;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

public interface NetApi {
    /**
     * Close to applyCertificate, but cookie comes before deviceType here and an extra String
     * follows. Because cookie is a String and deviceType an int, swapping them between the two
     * calls fails to compile rather than passing wrong values.
     */
    void applyEnterpriseCertificate(Enterprise enterprise, String operator, String sessionId, String userId, int tag,
                                    String userType, String password, String organization, String cookie,
                                    int deviceType, String extra, NetResultCallBack callback);

    void registerEnterprise(long userLevel, String name, String telNumber, String deviceId, Enterprise enterprise,
                            String operator, String operationName, String tag, NetResultCallBack callback);

    void renewCertificate(String svsCertId, String deviceId, String sessionId, long userLevel, String query,
                          String validity, int userCategory, String organization, NetResultCallBack callback);

    void payOrder(String userId, String orderId, String flag, String randomValue, String policyId, long amount,
                  NetResultCallBack callback);

    /**
     * userId is a long here and in activateDevice, an int in modifyUser and a String in most other
     * methods, so an id must be converted to the type each call declares.
     */
    void bindDevice(long userId, int userCategory, String name, String deviceId, String model, String sessionId, String tag,
                    NetResultCallBack callback);

    NetResultVo loginSync(String userId, String nationalIdNo, String mobile, String requestNo, String operator);

    void queryProgress(String requestNo, String mobile, int type, int state, NetResultCallBack callback);

    void createEnterprise(Enterprise enterprise, String sessionId, int serialNumber, String userId, String name,
                          String organization, String publicKey, int policy, NetResultCallBack callback);

    void queryUser(String userId, String nationalIdNo, String requestNo, NetResultCallBack callback);

    void registerUser(long userType, String userId, String deviceId, String operation, User user,
                      String cert, String stamp, String tag, NetResultCallBack callback);

    void revokeCertificate(String svsCertId, String certSn, String deviceId, String revokeReason, NetResultCallBack callback);

    void queryLicense(String requestNo, int size, int category, String operator, String model, String serialNumber,
                      String nationalIdNo, NetResultCallBack callback);

    void modifyEnterprise(String userId, String requestNo, String name, String updatedBy, Enterprise updatedEnterprise,
                          String contactName, String contactTel, String contactEmail, String enterpriseName,
                          NetResultCallBack callback);

    void queryEnterprise(String operator, String orgIdentity, String organization, NetResultCallBack callback);

    /**
     * All seven parameters are Strings, so arguments passed in the wrong order still compile;
     * check each position against this declaration.
     */
    NetResultVo queryStatusSync(String netUrl, String bizId, String token, String data2, String num, String signAlg, String signVersion);

    void queryCertificate(String sessionId, String methodName, String encodedXml, NetResultCallBack callback);

    /**
     * This is the only method with neither a callback nor a return value.
     */
    void setContext(Context appContext);

    void checkUserStatus(String serialNumber, String deviceId, String originalCert, String status,
                         NetResultCallBack callback);

    void applyCertificate(User user, String operator, int tag, int validity, String sessionId, String userId,
                          String userType, String password, String organization, int deviceType, String cookie,
                          NetResultCallBack callback);

    void checkVersion(String buildCode, String userId, NetResultCallBack callback);

    /**
     * Its six parameters are all Strings, so a misordered argument is not caught at compile time.
     */
    NetResultVo sendRequestSync(String sessionId, String methodName, String operator, String tag, String encodedPolicy, String cookie);

    void downloadCertificate(String seal, String sha1, String method, NetResultCallBack callback);

    void activateDevice(long userId, String name, int operator, String inviterName, String inviterMobile,
                        String inviterOrg, String remark, String tag, NetResultCallBack callback);

    /**
     * It lacks the Sync suffix of the other three blocking calls, yet it likewise returns a
     * NetResultVo and takes no callback; all six arguments are Strings.
     */
    NetResultVo sendRequest(String url, String busiType, String bizTime, String sign, String busiSubType, String sendData);

    void uploadUserInfo(String userId, String nationalIdNo, String userName, String operation, User user,
                        String deviceId, String cookie, String tag, String serialNumber, NetResultCallBack callback);

    void unbindDevice(String requestNo, String caSeal, String place, String userId, String tag,
                      NetResultCallBack callback);

    void modifyUser(User user, String operator, int userId, String name, String enterpriseName,
                    String mobileNo, String remark, int accountType, NetResultCallBack callback);
}
