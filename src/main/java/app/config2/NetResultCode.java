/*
 * Lists the server's four-digit reply codes with their Chinese descriptions and converts a
 * NetResultVo into a ResultVo. toResultVo compares the reply code as a string against the enum
 * codes in one if/else chain. All the codes are distinct, so at most one branch matches and the
 * order of the branches never changes the result. A code with no branch gets SAR_UNKNOWN_ERR with
 * a suffixed description.
 */
package app.config2;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;

import app.netutil.SofParamUtils;

/** 网络应答码定义 */
public enum NetResultCode{
	
	/**
	 * Codes are compared as exact strings, so leading zeros matter: "0001" matches
	 * NET_PARAM_ERROR, but "1" matches nothing.
	 */
	NET_SUCCESS("0000", "操作成功"),
    NET_PARAM_ERROR("0001", "参数错误"),
    NET_OPR_FAILURE("0002", "操作失败"),
    NET_TOKEN_VERIFY_FAILURE("0003", "token验证失败"),
    NET_REPLY_DEFEND_FAILURE("0004", "防重放校验失败"),
    NET_TIME_DIFF_LONG("0005", "客户端与服务端时间相差太大"),
    NET_SMS_SEND_TOO_FREQUENT("0006", "短信验证码发送过频繁"),
    NET_SMS_SEND_UPPER_LIMITED("0007", "验证码超出同模板同号码天发送上限"),

    /**
     * 9999 sits out of numeric order; toResultVo looks codes up by their string, not by
     * declaration position or ordinal.
     */
    NET_SYS_ERROR("9999", "系统异常"),

    NET_BUSI_NOT_EXISTS("0010", "业务不存在"),
    NET_BUSI_DISABLE("0011", "业务已停用"),
    NET_BUSI_CANCEL("0012", "业务已注销"),

    /**
     * In toResultVo, 0020, 0021 and 0022 map to SAR_MKEY_NOT_EXISTS, SAR_MKEY_LOCKED and
     * SAR_MKEY_REVOKED.
     */
    NET_MKEY_NOT_EXISTS("0020", "软密码设备不存在"),
    NET_MKEY_DISABLE("0021", "软密码设备已停用"),
    NET_MKEY_CANCEL("0022", "软密码设备已注销"),

    NET_APP_NOT_EXISTS("0030", "应用不存在"),
    NET_APP_DISABLE("0031", "应用已停用"),
    NET_APP_CANCEL("0032", "应用已注销"),
    //应用待生效
    NET_APP_TO_BE_EFFECTIVE("0033", "应用待生效"),

    NET_CONT_NOT_EXISTS("0040", "容器不存在"),

    NET_CERT_NOT_EXISTS("0050", "证书信息不存在"),
    NET_CERT_FREEZE("0051", "证书已冻结"),
    NET_CERT_REVOKE("0052", "证书已吊销"),
    NET_REISSUE_MISMATCH("0053", "不符合补办条件"),

    NET_BUSI_NAME_NOT_EXISTS("0060", "业务用户名不存在"),
    // 证书申请配置项错误码
    NET_CERT_APPLY_NO_NOT_EXISTS("0070", "证书申请配置项不存在"),
    NET_CERT_APPLY_NO_DISABLE("0071", "证书申请配置项已停用"),
    NET_CERT_APPLY_NO_CANCEL("0072", "证书申请配置项已注销"),
    NET_TERMINAL_NOT_EXISTS("0080", "终端信息不存在"),

    /**
     * Shares its toResultVo branch with 0003, so both become SAR_BUSINESS_APP_ERR.
     */
    NET_APP_CHECK_FAILURE("0090", "App验证失败"),


    // 加密机错误码
    NET_CONNECT_ENCEQUIP_FAILURE("0100", "连接加密机失败"),
    /**
     * The encryption-machine codes 0100 and 0101, and 0110 below, have no toResultVo branch and
     * convert to the unknown-error result.
     */
    NET_DECRYPT_FAILURE("0101", "加密机解密失败"),
    
    NET_CA_NOT_EXISTS("0110", "CA机构不存在"),

    /** 起止(含) 0130-0132 */
    NET_BUSI_ORDER_NOT_EXISTS("0130", "业务计费订购关系不存在"),
    NET_BUSI_ORDER_EXPIRED("0131", "业务计费订购关系已过期"),
    NET_ORDER_RELATIONSHIP_CAP_QUANTITY("0132", "已达计费订购关系封顶数量"),

    /** 起止(含) 0140-0144 */
    NET_BUSI_ACCOUNT_NOT_EXISTS("0140", "业务方账户不存在"),
    NET_BUSI_ACCOUNT_OVERDUE("0141", "业务方账户已欠费"),
    NET_BUSI_ACCOUNT_NO_CANCEL("0142", "业务方账户已注销"),
    NET_BUSI_ACCOUNT_NO_MONEY("0143", "业务方账户余额不足"),
    NET_BUSI_ACCOUNT_DISABLE("0144", "业务方账户已冻结"),

    NET_WHITE_LIST_CHECK_ERROR("0150", "白名单审核失败"),

    /** 起止(含) 0160-0162 */
    NET_USER_ID_ILLEGAL("0160", "用户身份非法"),
    NET_USER_ID_NOT_AUDIT("0161", "用户身份未审核"),
    NET_USER_ID_AUDIT_TIME_OUT("0162", "用户身份审核已超时"),

     /** 0190 用户未预授权或者预授权超时 */
    NET_APP_PRE_LICENSE_FAIL("0190", "用户未预授权或预授权超时"),
    /** 0200 license文件非法 */
    NET_APP_PUPPET("0200", "license文件非法"),
    NET_APP_REACH_LIMIT("0201", "应用数量达到上限"),
    
    /**
     * Of the client-side codes 9000 to 9005, only 9000 has a toResultVo branch; 9001 to 9005 get
     * the unknown-error result.
     */
    NET_OVERTIME("9000", "请求超时"),
    NET_GET_TOKEN_FAILURE("9001", "接口请求token生成失败"),
    NET_BASE64_DECODE_FAILURE("9002", "接口回参解base64出错"),
    NET_RESPONSE_NULL("9003", "接口回参为null"),
    NET_JSON_TO_OBJECT_FAILURE("9004", "接口回参转换实体类出错"),
    NET_PARAM_ADD_FAILURE("9005", "接口请求参数添加失败");


	/**
	 * code holds the string that toResultVo matches against NetResultVo.getResultCode();
	 * description is text only and takes no part in the conversion.
	 */
	public String code;
	public String description;

	/**
	 * Each constant passes a four-digit code and a description, and no two constants share a code.
	 */
	private NetResultCode(String code, String description){
		this.code = code;
		this.description = description;
	}

	public String getCode()
	{
		return code;
	}

	public String getDescription()
	{
		return description;
	}
	
	/**
	 * 将NetResultVo中的网络返回码转为接口返回码ResultVo，
	 * 返回码为空或入参为null时返回null，未匹配的返回码转为未知错误
	 */
	public static ResultVo toResultVo(NetResultVo res) {
		ResultVo rv = null;
		if (res!=null && (!SofParamUtils.isEmpty(res.getResultCode()))) {
			String resultCode = res.getResultCode();
			// A ResultVo is built only once a non-empty code is known, and both of its fields are
			// filled after the chain whatever branch runs.
			rv = new ResultVo();
			// 其它
			int resultcode = ResultCode.SAR_UNKNOWN_ERR.getCode();
			// This is the default for codes with no branch, for example "0001", "0040" or "9001":
			// SAR_UNKNOWN_ERR's code, with its description plus the suffix "：网络码转接口码".
			String resultdesc = ResultCode.SAR_UNKNOWN_ERR.getDescription()+"：网络码转接口码";
			// Each test compares a constant's code with the received string; the first match sets
			// both values and skips the rest of the chain.
			if (NET_TOKEN_VERIFY_FAILURE.getCode().equals(resultCode)
					|| NET_APP_CHECK_FAILURE.getCode().equals(resultCode)) {
				resultcode = ResultCode.SAR_BUSINESS_APP_ERR.getCode();
				resultdesc = ResultCode.SAR_BUSINESS_APP_ERR.getDescription();
			} else if (NET_BUSI_NOT_EXISTS.getCode().equals(resultCode)) {
				// 业务不存在
				resultcode = ResultCode.SAR_BUSINESS_NOT_EXIST.getCode();
				resultdesc = ResultCode.SAR_BUSINESS_NOT_EXIST.getDescription();
			} else if (NET_BUSI_DISABLE.getCode().equals(resultCode)) {
				// 业务停用
				resultcode = ResultCode.SAR_BUSINESS_LOCKED.getCode();
				resultdesc = ResultCode.SAR_BUSINESS_LOCKED.getDescription();
			} else if (NET_BUSI_CANCEL.getCode().equals(resultCode)) {
				// 业务注销
				resultcode = ResultCode.SAR_BUSINESS_REVOKED.getCode();
				resultdesc = ResultCode.SAR_BUSINESS_REVOKED.getDescription();
			} else if (NET_MKEY_DISABLE.getCode().equals(resultCode)) {
				// 介质停用
				resultcode = ResultCode.SAR_MKEY_LOCKED.getCode();
				resultdesc = ResultCode.SAR_MKEY_LOCKED.getDescription();
			} else if (NET_MKEY_CANCEL.getCode().equals(resultCode)) {
				// 介质注销
				resultcode = ResultCode.SAR_MKEY_REVOKED.getCode();
				resultdesc = ResultCode.SAR_MKEY_REVOKED.getDescription();
			} else if (NET_MKEY_NOT_EXISTS.getCode().equals(resultCode)) {
				// 介质不存在
				resultcode = ResultCode.SAR_MKEY_NOT_EXISTS.getCode();
				resultdesc = ResultCode.SAR_MKEY_NOT_EXISTS.getDescription();
			} else if (NET_CERT_FREEZE.getCode().equals(resultCode)) {
				// 证书冻结
				resultcode = ResultCode.SAR_CERT_LOCKED.getCode();
				resultdesc = ResultCode.SAR_CERT_LOCKED.getDescription();
			} else if (NET_CERT_REVOKE.getCode().equals(resultCode)) {
				// 证书吊销
				resultcode = ResultCode.SAR_CERT_REVOKED.getCode();
				resultdesc = ResultCode.SAR_CERT_REVOKED.getDescription();
			} else if (NET_CERT_APPLY_NO_NOT_EXISTS.getCode().equals(resultCode)) {
				// 证书申请配置项不存在
				resultcode = ResultCode.SAR_CERT_APPLY_NO_NOT_EXISTS.getCode();
				resultdesc = ResultCode.SAR_CERT_APPLY_NO_NOT_EXISTS.getDescription();
			} else if (NET_CERT_APPLY_NO_DISABLE.getCode().equals(resultCode)) {
				// 证书申请配置项已停用
				resultcode = ResultCode.SAR_CERT_APPLY_NO_STOP.getCode();
				resultdesc = ResultCode.SAR_CERT_APPLY_NO_STOP.getDescription();
			} else if (NET_CERT_APPLY_NO_CANCEL.getCode().equals(resultCode)) {
				// 证书申请配置项已注销
				resultcode = ResultCode.SAR_CERT_APPLY_NO_CANLL.getCode();
				resultdesc = ResultCode.SAR_CERT_APPLY_NO_CANLL.getDescription();
			} else if (NET_APP_NOT_EXISTS.getCode().equals(resultCode)) {
				// 应用不存在
				resultcode = ResultCode.SAR_APPLICATION_NAME_NOT_EXISTS.getCode();
				resultdesc = ResultCode.SAR_APPLICATION_NAME_NOT_EXISTS.getDescription();
			} else if (NET_APP_DISABLE.getCode().equals(resultCode)) {
				// 应用停用
				resultcode = ResultCode.SAR_APPLICATION_NAME_STOP.getCode();
				resultdesc = ResultCode.SAR_APPLICATION_NAME_STOP.getDescription();
			} else if (NET_APP_CANCEL.getCode().equals(resultCode)) {
				// 应用注销
				resultcode = ResultCode.SAR_APPLICATION_NAME_CANLL.getCode();
				resultdesc = ResultCode.SAR_APPLICATION_NAME_CANLL.getDescription();
			} else if (NET_REISSUE_MISMATCH.getCode().equals(resultCode)) {
				// 不符合补办条件，转为证书不存在
				resultcode = ResultCode.SAR_CERT_NOT_FOUND.getCode();
				resultdesc = ResultCode.SAR_CERT_NOT_FOUND.getDescription();
			} else if (NET_CERT_NOT_EXISTS.getCode().equals(resultCode)) {
				// 0050 证书信息不存在
				resultcode = ResultCode.SAR_CERT_NOT_FOUNT.getCode();
				// 0050 uses SAR_CERT_NOT_FOUNT, which is a separate ResultCode constant from the
				// SAR_CERT_NOT_FOUND that 0053 maps to.
				resultdesc = ResultCode.SAR_CERT_NOT_FOUNT.getDescription();
			} else if (NET_BUSI_ORDER_NOT_EXISTS.getCode().equals(resultCode)) {
				// 业务计费订购关系不存在
				resultcode = ResultCode.SAR_BUSI_ORDER_NOT_EXISTS.getCode();
				resultdesc = ResultCode.SAR_BUSI_ORDER_NOT_EXISTS.getDescription();
			} else if (NET_BUSI_ORDER_EXPIRED.getCode().equals(resultCode)) {
				// 业务计费订购关系已过期
				resultcode = ResultCode.SAR_BUSI_ORDER_EXPIRED.getCode();
				resultdesc = ResultCode.SAR_BUSI_ORDER_EXPIRED.getDescription();
			} else if (NET_ORDER_RELATIONSHIP_CAP_QUANTITY.getCode().equals(resultCode)) {
				// 已达计费订购关系封顶数量
				resultcode = ResultCode.SAR_ORDER_RELATIONSHIP_CAP_QUANTITY.getCode();
				resultdesc = ResultCode.SAR_ORDER_RELATIONSHIP_CAP_QUANTITY.getDescription();
			} else if (NET_BUSI_ACCOUNT_NOT_EXISTS.getCode().equals(resultCode)) {
				// 业务方账户不存在
				resultcode = ResultCode.SAR_BUSI_ACCOUNT_NOT_EXISTS.getCode();
				resultdesc = ResultCode.SAR_BUSI_ACCOUNT_NOT_EXISTS.getDescription();
			} else if (NET_BUSI_ACCOUNT_OVERDUE.getCode().equals(resultCode)) {
				// 业务方账户已欠费
				resultcode = ResultCode.SAR_BUSI_ACCOUNT_OVERDUE.getCode();
				resultdesc = ResultCode.SAR_BUSI_ACCOUNT_OVERDUE.getDescription();
			} else if (NET_BUSI_ACCOUNT_NO_CANCEL.getCode().equals(resultCode)) {
				// 业务方账户已注销
				resultcode = ResultCode.SAR_BUSI_ACCOUNT_NO_CANCEL.getCode();
				resultdesc = ResultCode.SAR_BUSI_ACCOUNT_NO_CANCEL.getDescription();
			} else if (NET_BUSI_ACCOUNT_NO_MONEY.getCode().equals(resultCode)) {
				// 业务方账户余额不足
				resultcode = ResultCode.SAR_ACCOUT_BALANCE_INSUFFICIENT.getCode();
				// 0143 and 0144 map to SAR_ACCOUT_ constants, not to the SAR_BUSI_ACCOUNT_ names
				// used for 0140 to 0142.
				resultdesc = ResultCode.SAR_ACCOUT_BALANCE_INSUFFICIENT.getDescription();
			} else if (NET_BUSI_ACCOUNT_DISABLE.getCode().equals(resultCode)) {
				// 业务方账户已冻结
				resultcode = ResultCode.SAR_ACCOUT_BLOCKED.getCode();
				resultdesc = ResultCode.SAR_ACCOUT_BLOCKED.getDescription();
			} else if (NET_WHITE_LIST_CHECK_ERROR.getCode().equals(resultCode)) {
				// 白名单审核失败
				resultcode = ResultCode.SAR_MOBILE_NOT_WHITE_LIST.getCode();
				resultdesc = ResultCode.SAR_MOBILE_NOT_WHITE_LIST.getDescription();
			} else if (NET_SMS_SEND_TOO_FREQUENT.getCode().equals(resultCode)) {
				// 0006 短信验证码发送过频繁
				resultcode = ResultCode.SAR_SMS_CODE_FREQUENT.getCode();
				resultdesc = ResultCode.SAR_SMS_CODE_FREQUENT.getDescription();
			} else if (NET_SMS_SEND_UPPER_LIMITED.getCode().equals(resultCode)) {
				// 0007 验证码超出同模板同号码天发送上限
				resultcode = ResultCode.SAR_SMS_CODE_UPPER_LIMITED.getCode();
				resultdesc = ResultCode.SAR_SMS_CODE_UPPER_LIMITED.getDescription();
			} else if (NET_USER_ID_AUDIT_TIME_OUT.getCode().equals(resultCode)) {
				// 用户身份审核已超时
				resultcode = ResultCode.SAR_USER_ID_AUDIT_TIME_OUT.getCode();
				// The user-identity branches test 0162 before 0160 and 0161; because the codes are
				// distinct, this order has no effect.
				resultdesc = ResultCode.SAR_USER_ID_AUDIT_TIME_OUT.getDescription();
			} else if (NET_USER_ID_ILLEGAL.getCode().equals(resultCode)) {
				// 用户身份非法
				resultcode = ResultCode.SAR_USER_ID_ILLEGAL.getCode();
				resultdesc = ResultCode.SAR_USER_ID_ILLEGAL.getDescription();
			} else if (NET_USER_ID_NOT_AUDIT.getCode().equals(resultCode)) {
				// 用户身份未审核
				resultcode = ResultCode.SAR_USER_ID_NOT_AUDIT.getCode();
				resultdesc = ResultCode.SAR_USER_ID_NOT_AUDIT.getDescription();
			} else if (NET_APP_PRE_LICENSE_FAIL.getCode().equals(resultCode)) {
				// 用户预授权失败
				resultcode = ResultCode.SAR_USER_PRE_LICENSE_FAIL.getCode();
				resultdesc = ResultCode.SAR_USER_PRE_LICENSE_FAIL.getDescription();
			} else if (NET_APP_PUPPET.getCode().equals(resultCode)) {
				// 0200 license文件非法
				resultcode = ResultCode.SAR_UNKNOWN_ERR.getCode();
				// 0200 keeps the unknown-error code and differs from the default only by its
				// description suffix, so callers can tell it apart only by the text.
				resultdesc = ResultCode.SAR_UNKNOWN_ERR.getDescription()+"：license文件非法异常";
			} else if (NET_APP_REACH_LIMIT.getCode().equals(resultCode)) {
				// 应用数量达到上限
				resultcode = ResultCode.SAR_APPLICATION_TO_LIMIT_RESULTCODE.getCode();
				resultdesc = ResultCode.SAR_APPLICATION_TO_LIMIT_RESULTCODE.getDescription();
			} else if (NET_OVERTIME.getCode().equals(resultCode)) {
				// 9000 网络连接超时
				resultcode = ResultCode.SAR_NET_CONNECT_TIMEOUT.getCode();
				resultdesc = ResultCode.SAR_NET_CONNECT_TIMEOUT.getDescription();
			}
			// These are set after the chain, so an unmatched code still produces a filled-in
			// ResultVo rather than a null.
			rv.setResultCode(resultcode);
			rv.setResultDesc(resultdesc);
		}
		// This is null only when the input check failed; otherwise it is a ResultVo with both code
		// and description set.
		return rv;
	}

}
