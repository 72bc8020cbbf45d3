/*
 * Lists the results that the certificate, signing and account operations report, each as an int
 * code paired with a Chinese text. Callers read the number through getCode and the text through
 * getDescription or getDesc. SAR_OK carries 0, and the errors run without gaps from 0x0B000001 to
 * 0x0B000040, so all codes are distinct.
 */
package app.config2;

/** 接口返回码定义: the code and text that every SDK call reports through ResultVo. */
public enum ResultCode {
    /**
     * LastResult starts from this constant's code and text.
     */
    SAR_OK(0, "成功"),
    /**
     * Each error code is 0x0B000000 plus the constant's ordinal: SAR_PIN_LOCKED, ordinal 8,
     * carries 0x0B000008.
     */
    SAR_UNKNOWN_ERR(0x0B000001, "异常错误"),
    SAR_NOT_SUPPORT_YET_ERR(0x0B000002, "不支持的服务"),
    SAR_IN_DATA_LEN_ERR(0x0B000003, "输入数据长度错误"),
    SAR_IN_DATA_ERR(0x0B000004, "输入数据错误"),
    SAR_NOT_INITIALIZE(0x0B000005, "未初始化"),
    SAR_ALGO_TYPE_ERR(0x0B000006, "算法类型错误"),
    SAR_PIN_VERIFY_FAILED(0x0B000007, "PIN码校验失败"),
    SAR_PIN_LOCKED(0x0B000008, "PIN码已锁定"),
    SAR_USER_CANCEL_OPERATION_RESULTCODE(0x0B000009, "用户取消操作"),
    SAR_CSR_GEN_FAILED(0x0B00000A, "生成CSR失败"),
    SAR_CERT_APPLY_FAILED(0x0B00000B, "申请证书失败"),
    SAR_CERT_REAPPLY_FAILED(0x0B00000C, "补办证书失败"),
    SAR_CERT_UPDATE_FAILED(0x0B00000D, "更新证书失败"),
    SAR_CERT_DELAY_FAILED(0x0B00000E, "证书延期失败"),
    SAR_CERT_UPDATE_USER_INFO_FAILED(0x0B00000F, "更新用户信息失败"),
    SAR_CERT_UPDATE_ENT_INFO_FAILED(0x0B000010, "更新企业信息失败"),
    SAR_CERT_SAVE_FAILED(0x0B000011, "保存证书失败"),
    SAR_CERT_EXPORT_FAILED(0x0B000012, "导出证书失败"),
    SAR_CERT_CODED_ERR(0x0B000013, "证书编码错误"),
    SAR_CERT_INFO_GET_FAILED(0x0B000014, "获取证书信息失败"),
    SAR_CERT_EXT_INFO_GET_FAILED(0x0B000015, "获取证书扩展信息失败"),
    SAR_CERT_NOT_EXIST(0x0B000016, "证书不存在"),
    SAR_CERT_EXIST(0x0B000017, "证书已存在"),
    /**
     * These three codes report that a certificate update, delay or info-change operation is not
     * yet completed.
     */
    SAR_CERT_UPDATE_OPR_NOT_UNFIN(0x0B000018, "证书更新操作未完成"),
    SAR_CERT_DELAY_OPR_NOT_UNFIN(0x0B000019, "证书延期操作未完成"),
    SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN(0x0B00001A, "证书信息变更操作未完成"),
    SAR_SIGNATURE_FAILED(0x0B00001B, "签名失败"),
    SAR_SIGNATURE_VERIFY_FAILED(0x0B00001C, "验签失败"),
    SAR_ASYM_ENC_FAILED(0x0B00001D, "非对称加密失败"),
    SAR_ASYM_DEC_FAILED(0x0B00001E, "非对称解密失败"),
    SAR_NET_CONNECT_TIMEOUT(0x0B00001F, "网络连接超时"),
    SAR_BUSINESS_APP_ERR(0x0B000020, "业务应用错误"),
    SAR_BUSINESS_NOT_EXIST(0x0B000021, "业务不存在"),
    SAR_BUSINESS_LOCKED(0x0B000022, "业务已停用"),
    SAR_BUSINESS_REVOKED(0x0B000023, "业务已注销"),
    SAR_MKEY_LOCKED(0x0B000024, "软密码设备已锁定"),
    SAR_MKEY_REVOKED(0x0B000025, "软密码设备已注销"),
    SAR_MKEY_NOT_EXISTS(0x0B000026, "软密码设备不存在"),
    SAR_CERT_LOCKED(0x0B000027, "证书已冻结"),
    SAR_CERT_REVOKED(0x0B000028, "证书已注销"),
    SAR_CERT_APPLY_NO_NOT_EXISTS(0x0B000029, "证书申请号不存在"),
    SAR_CERT_APPLY_NO_STOP(0x0B00002A, "证书申请号已停用"),
    SAR_CERT_APPLY_NO_CANLL(0x0B00002B, "证书申请号已注销"),
    SAR_APPLICATION_NAME_NOT_EXISTS(0x0B00002C, "应用不存在"),
    SAR_APPLICATION_NAME_STOP(0x0B00002D, "应用已停用"),
    SAR_APPLICATION_NAME_CANLL(0x0B00002E, "应用已注销"),
    SAR_APPLICATION_TO_LIMIT_RESULTCODE(0x0B00002F, "应用数量已达上限"),
    /**
     * This and the next constant are separate results, 0x0B000030 and 0x0B000031. Their texts read
     * "certificate not found" and "certificate serial number does not exist".
     */
    SAR_CERT_NOT_FOUND(0x0B000030, "证书未找到"),
    SAR_CERT_NOT_FOUNT(0x0B000031, "证书序列号不存在"),
    SAR_BUSI_ORDER_NOT_EXISTS(0x0B000032, "业务订单不存在"),
    SAR_BUSI_ORDER_EXPIRED(0x0B000033, "业务订单已过期"),
    SAR_ORDER_RELATIONSHIP_CAP_QUANTITY(0x0B000034, "订购关系数量已达上限"),
    SAR_BUSI_ACCOUNT_NOT_EXISTS(0x0B000035, "业务账户不存在"),
    SAR_BUSI_ACCOUNT_OVERDUE(0x0B000036, "业务账户已欠费"),
    SAR_BUSI_ACCOUNT_NO_CANCEL(0x0B000037, "业务账户已注销"),
    SAR_ACCOUT_BALANCE_INSUFFICIENT(0x0B000038, "账户余额不足"),
    SAR_ACCOUT_BLOCKED(0x0B000039, "账户已冻结"),
    SAR_MOBILE_NOT_WHITE_LIST(0x0B00003A, "手机号不在白名单"),
    SAR_SMS_CODE_FREQUENT(0x0B00003B, "短信验证码发送过频繁"),
    SAR_SMS_CODE_UPPER_LIMITED(0x0B00003C, "短信验证码发送已达上限"),
    SAR_USER_ID_AUDIT_TIME_OUT(0x0B00003D, "实名审核超时"),
    SAR_USER_ID_NOT_AUDIT(0x0B00003E, "实名未审核"),
    SAR_USER_ID_ILLEGAL(0x0B00003F, "实名信息不合法"),
    SAR_USER_PRE_LICENSE_FAIL(0x0B000040, "用户预授权失败");

    /**
     * Both fields are final and set only by the constructor, so a constant's code and text never
     * change at run time.
     */
    private final int code;
    private final String description;

    ResultCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the same field as getDescription; either name reads the text.
     */
    public String getDesc() {
        return description;
    }
}
