/*
 * Prepares and checks request parameters held as maps or entity objects before they are used
 * elsewhere. Entities are flattened into name-to-value maps by reflection in toMap. toSignString
 * renders such a map as sorted key=value pairs joined by "&", recursing through toMap for nested
 * User and Enterprise values. validateParams walks the same kind of map in sorted key order and
 * reports the first failing entry in a ResultVo, relying on the format checks isEmpty, isIdCard,
 * isMobile and isEmail. toHex, toBytes and encryptFields are standalone converters that do not
 * depend on the validation path.
 */
package app.netutil;

import log.core.Logger2;
import com.renlelio.mkey.sof.entity.EncKeyInfo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.User;

import app.config2.AlgorithmMapper;
import app.config2.CertConstants;
import app.config2.ResultCode;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static and the class declares no fields, so nothing is shared between calls and
 * they may be made in any order.
 */
public class SofParamUtils {
    /**
     * 实体类转map
     */
    public static Map<String, Object> toMap(Object paramsObj) {
        // Reads only fields declared on the runtime class itself, not inherited ones, and includes
        // private and static fields because each is made accessible. A null argument yields null
        // rather than an empty map, while an object with no declared fields yields an empty map.
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        Logger2.log("--------进入实体类转map方法------->>", "进入该方法" + paramsObj);
        if (paramsObj == null) {
            return null;
        }
        Field[] fs = paramsObj.getClass().getDeclaredFields();
        try {
            for (int i = 0; i < fs.length; i++) {
                try {
                    // The field is looked up again by name on the same class, so it resolves to
                    // the same field. A failure on one field is logged and printed, the loop moves
                    // on, and that name is simply left out of the map.
                    Field f = paramsObj.getClass().getDeclaredField(
                            fs[i].getName());
                    f.setAccessible(true);
                    Object obj = f.get(paramsObj);
                    // HashMap keeps no order, so callers that need a stable order must sort the
                    // keys themselves, as toSignString does.
                    paramsMap.put(fs[i].getName(), obj);
                } catch (NoSuchFieldException e) {
                    Logger2.log("--------进入实体类转map方法1------->>", "进入该方法" + e.toString());
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    Logger2.log("--------进入实体类转map方法2------->>", "进入该方法" + e.toString());
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    Logger2.log("--------进入实体类转map方法3------->>", "进入该方法" + e.toString());
                    e.printStackTrace();
                }
            }
        } catch (SecurityException e) {
            // A SecurityException ends the loop early; the fields already read are still returned
            // in the map.
            e.printStackTrace();
            Logger2.log("--------进入实体类转map方法------->>", "进入该方法" + e.toString());
        }
        return paramsMap;
    }

    /**
     * 字节数组转换为16进制
     */
    public static String toHex(byte[] arg) {
        String str = "";
        String tmp;
        StringBuilder builder = new StringBuilder(str);

        // Null or zero-length input returns null, not an empty string.
        if (arg == null || arg.length <= 0) {
            return null;
        }
        for (int i = 0; i < arg.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 becomes 255 and
            // prints as "ff" rather than a sign-extended "ffffffff".
            tmp = Integer.toHexString(arg[i] & 0xFF);
            // Integer.toHexString drops leading zeros, so a byte of 10 gives "a" and is padded to
            // "0a". Output is lowercase with exactly two characters per byte; for example, {1, -1}
            // becomes "01ff".
            if (tmp.length() < 2)
                builder.append(0);
            builder.append(tmp);
        }
        return builder.toString();
    }


    /**
     * Checks each entry of a request map and returns a ResultVo whose code and description come
     * from ResultCode. It returns SAR_OK when nothing fails; otherwise it returns at once with the
     * code for the first failing entry. Keys are checked in sorted order, so when several entries
     * are bad the alphabetically first key decides the result. The rule applied depends on the
     * exact runtime class of the value and on its key. Values of other classes, and keys with no
     * rule, pass unchecked, and an empty map returns SAR_OK.
     */
    public static ResultVo validateParams(Map<String, Object> paramsMap) {

        if (paramsMap != null) {
            DebugLog.log("checkSOFParams:入参：", null, paramsMap.toString(), false);
        } else {
            DebugLog.log("checkSOFParams:入参：", null, "为空", false);
        }


        // The result starts as success and is overwritten only on a failing branch, so finishing
        // the loop returns SAR_OK.
        ResultVo resultMap = new ResultVo();
        ResultCode resultCode = ResultCode.SAR_OK;
        resultMap.setResultCode(resultCode.getCode());
        resultMap.setResultDesc(resultCode.getDesc());

        // A null map is rejected as an input-data error. The log step above handles null
        // separately so that toString is never called on it.
        if (paramsMap == null) {
            resultCode = ResultCode.SAR_IN_DATA_ERR;
            resultMap.setResultCode(resultCode.getCode());
            resultMap.setResultDesc(resultCode.getDesc() + "：参数验测为null");
            return resultMap;
        }

        //将map集合里面的key排序
        Set<String> keySet = paramsMap.keySet();
        List<String> list = new ArrayList<String>(keySet);
        // Sorting makes the check order independent of the map's own iteration order, so the same
        // input always yields the same first error.
        Collections.sort(list);

        // 校验参数
        for (int i = 0; i < list.size(); i++) {

            // The trimmed key is used to match rules and build messages, but the value is fetched
            // with the untrimmed key. A key such as " pin" is therefore still checked as pin.
            String key = list.get(i).trim();
            Object value = paramsMap.get(list.get(i));

            // An entry whose value is null fails whatever its key, as an input-data error.
            if (value == null) {
                resultCode = ResultCode.SAR_IN_DATA_ERR;
                DebugLog.log("checkSOFParams:Object value = paramsMap.get(list.get(i));", null, "value == null-->" + resultCode.getDesc(), false);
                resultMap.setResultCode(resultCode.getCode());
                resultMap.setResultDesc(resultCode.getDesc() + "：参数验测为null");
                return resultMap;
            }

            if (value.getClass() == String.class) {
                String valueStr = (String) value;

                //校验非空
                if (SofParamUtils.isEmpty(valueStr)) {
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    DebugLog.log("checkSOFParams:String.class:isEmpty(valueStr)", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":" + key + "为空！");
                    return resultMap;
                }

                // Length limits are counted in chars: userCN up to 128, businessUserName up to 32,
                // businessNO and certApplyNO up to 16. One char more is rejected as a length
                // error.
                if ("userCN".equals(key) && valueStr.length() > 128) {
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    DebugLog.log("checkSOFParams:String.class:userCN", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                    return resultMap;
                }

                // A pin shorter than 6 chars is rejected unless it equals one of the two default
                // pin constants. A pin of 6 or more chars passes whatever its content, so a 5-char
                // pin fails unless it is a default.
                if ("pin".equals(key) && !CertConstants.DEFAULT_PIN_ONE.equals(valueStr) && !CertConstants.DEFAULT_PIN_TWO.equals(valueStr)
                        && valueStr.length() < 6) {
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    DebugLog.log("checkSOFParams:String.class:pin", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                    return resultMap;
                }

                if ("businessUserName".equals(key) && valueStr.length() > 32) {
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    DebugLog.log("checkSOFParams:String.class:businessUserName", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                    return resultMap;
                }

                if ("businessNO".equals(key) && valueStr.length() > 16) {
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    DebugLog.log("checkSOFParams:String.class:businessNO", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                    return resultMap;
                }

                if ("certApplyNO".equals(key) && valueStr.length() > 16) {
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    DebugLog.log("checkSOFParams:String.class:certApplyNO", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                    return resultMap;
                }
                // 公钥算法校验
                if ("asyAlg".equals(key)) {
                    // A null from AlgorithmMapper means the name is not one it maps, and this is
                    // reported as an algorithm-type error. The asyAlg and algorithm keys use the
                    // same asymmetric lookup and differ only in their message.
                    String algorithmValue = AlgorithmMapper.getAsymmetricName(valueStr);
                    if (algorithmValue == null) {
                        resultCode = ResultCode.SAR_ALGO_TYPE_ERR;
                        DebugLog.log("checkSOFParams:String.class:asyAlg", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                        return resultMap;
                    }
                }

                // 对称算法
                if ("symAlg".equals(key)) {
                    // symAlg is checked against the symmetric family lookup and signAlg against
                    // the signature key-type lookup. Both follow the same null-means-unknown rule.
                    String algorithmValue = AlgorithmMapper.getSymmetricFamily(valueStr);
                    if (algorithmValue == null) {
                        resultCode = ResultCode.SAR_ALGO_TYPE_ERR;
                        DebugLog.log("checkSOFParams:String.class:symAlg", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                        return resultMap;
                    }
                }

                // 签名算法
                if ("signAlg".equals(key)) {
                    String algorithmValue = AlgorithmMapper.getSignatureKeyType(valueStr);
                    if (algorithmValue == null) {
                        resultCode = ResultCode.SAR_ALGO_TYPE_ERR;
                        DebugLog.log("checkSOFParams:String.class:signAlg", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":" + key);
                        return resultMap;
                    }
                }
                // 非对称算法
                if ("algorithm".equals(key)) {
                    String algorithmValue = AlgorithmMapper.getAsymmetricName(valueStr);
                    if (algorithmValue == null) {
                        resultCode = ResultCode.SAR_ALGO_TYPE_ERR;
                        DebugLog.log("checkSOFParams:String.class:asyAlg", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + "：非对称算法为空");
                        return resultMap;
                    }
                }
            } else if (value.getClass() == Integer.class || value.getClass() == int.class) {
                // A map value is always an object, so an int put into the map arrives boxed as
                // Integer and is unboxed here.
                int valueInt = (Integer) value;

                //校验公钥模长
                if ("algKeyLen".equals(key)) {
                    // algKeyLen must equal one of the three configured key-length constants. The
                    // loop stops at the first match, and any other value, including zero or a
                    // negative one, is an input-data error.
                    int[] keyLenArray = {CertConstants.KEY_LEN_OPTION_1, CertConstants.KEY_LEN_OPTION_2, CertConstants.KEY_LEN_OPTION_3};
                    boolean rightParam = false;
                    for (int keyLen : keyLenArray) {
                        if (keyLen == valueInt) {
                            rightParam = true;
                            break;
                        }
                    }
                    if (!rightParam) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Integer.class:if(algKeyLen.equals(key)公钥模长", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + key + "公钥模长错误");
                        return resultMap;
                    }
                } else if ("month".equals(key) && valueInt < 0) {
                    // 如果month月份小于0
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    // This branch is reached only for negative months; a month of 0 or any
                    // positive count passes with no upper limit.
                    DebugLog.log("checkSOFParams:Integer.class:month月份", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + "：有效期错误！");
                    return resultMap;
                }
                //证书信息
                else if ("userInfoType".equals(key) && (valueInt < 1 || valueInt > 19)) {
                    // userInfoType must lie in 1..19 inclusive, so a value of 0 or 20 lands here.
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    DebugLog.log("checkSOFParams:Integer.class:userInfoType证书信息项类型", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":证书信息项类型错误！");
                    return resultMap;
                } else if ("signDataType".equals(key)) { //签名信息类型
                    // signDataType accepts only 1, 2 or 3, matching the meanings listed in the log
                    // message below.
                    int[] numberArray = {1, 2, 3};
                    boolean rightParam = false;
                    for (int numberInt : numberArray) {
                        if (numberInt == valueInt) {
                            rightParam = true;
                            break;
                        }
                    }
                    if (!rightParam) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Integer.class:signDataType 签名包 签名信息类型：1 原文、2 签名值、3 签名证书"
                                , null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":签名信息类型错误！");
                        return resultMap;
                    }
                } else if ("p7Type".equals(key)) { //P7签名值结构类型
                    // p7Type accepts only 0 or 1. The integer rules are chained with else-if, so a
                    // key matches at most one of them.
                    int[] numberArray = {0, 1};//0 attached  1 detached
                    boolean rightParam = false;
                    for (int numberInt : numberArray) {
                        if (numberInt == valueInt) {
                            rightParam = true;
                            break;
                        }
                    }
                    if (!rightParam) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Integer.class:p7Type p7签名包 签名信息类型:0 attached、1 detached"
                                , null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":P7签名值结构类型错误！");
                        return resultMap;
                    }
                }
            } else if (value.getClass() == Long.class || value.getClass() == long.class) {
                // certStatus must be a Long equal to one of three status constants. An Integer
                // with the same number takes the Integer branch instead, where certStatus has no
                // rule, and passes.
                long valueInt = (Long) value;
                // 校验证书状态
                if ("certStatus".equals(key)) {
                    long[] certStatus = {CertConstants.CERT_STATUS_FIRST, CertConstants.CERT_STATUS_SECOND, CertConstants.CERT_STATUS_THIRD};
                    boolean rightParam = false;
                    for (long status : certStatus) {
                        if (status == valueInt) {
                            rightParam = true;
                            break;
                        }
                    }
                    if (!rightParam) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Long.class:certStatus证书状态", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":证书状态错误！");
                        return resultMap;
                    }
                }
            } else if (value.getClass() == User.class) {

                //强转user类型
                User user = (User) value;
                // The name is mandatory and capped at 150 chars, with an over-long name reported
                // as a length error. The contact checks that follow are format checks that run
                // only on non-empty values.
                String userName = user.getUserName();
                int cardType = user.getCardType();
                String cardNo = user.getCardNo();
                String phoneNo = user.getMobile();
                String email = user.getEmail();

                //1.校验姓名
                if (SofParamUtils.isEmpty(userName)) {
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    DebugLog.log("checkSOFParams:User.class:userName", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + "：用户姓名为空");
                    return resultMap;
                }
                if (userName.length() > 150) {
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    DebugLog.log("checkSOFParams:User.class:userName.length()", null, resultCode.getDesc(), false);
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + "：用户姓名长度错误！");
                    return resultMap;
                }
                //2.校验身份证，否则校验手机号、邮箱
                if (cardType == CertConstants.CARD_TYPE_ID) {
                    // When the card type is the ID type, only the card number is checked and phone
                    // and email are skipped. An empty card number passes.
                    if (!SofParamUtils.isEmpty(cardNo) && !SofParamUtils.isIdCard(cardNo)) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:User.class:cardType身份证校验", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":身份证号码错误！");
                        return resultMap;
                    }
                } else {

                    //3.校验手机号
                    if (!SofParamUtils.isEmpty(phoneNo) && !SofParamUtils.isMobile(phoneNo)) {
                        // For any other card type the card number is not checked. A non-empty
                        // mobile must pass isMobile and a non-empty email must pass isEmail, while
                        // empty ones pass.
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:User.class:phoneNo手机号校验", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":手机号错误！");
                        return resultMap;
                    }

                    //4.校验邮箱
                    if (!SofParamUtils.isEmpty(email) && !SofParamUtils.isEmail(email)) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:User.class:email邮箱校验", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":邮箱错误！");
                        return resultMap;
                    }
                }

            } else if (value.getClass() == Enterprise.class) {

                //强转Enterprise类型
                Enterprise enterprise = (Enterprise) value;
                // Enterprise follows the same pattern as User. The company name is mandatory and
                // capped at 200 chars, and the contact's card, mobile and email are checked by the
                // same rules.
                String entName = enterprise.getEntName();
                int cardType = enterprise.getContactCardType();
                String cardNo = enterprise.getContactCardNo();
                String phoneNo = enterprise.getContactMoblie();
                String email = enterprise.getContactEmail();

                //1.校验企业名称
                if (SofParamUtils.isEmpty(entName)) {
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    DebugLog.log("checkSOFParams:Enterprise.class:entName校验", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":企业名称为空！");
                    return resultMap;
                }

                if (entName.length() > 200) {
                    resultCode = ResultCode.SAR_IN_DATA_LEN_ERR;
                    DebugLog.log("checkSOFParams:Enterprise.class:entName", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":企业名称长度错误！");
                    return resultMap;
                }

                //2.校验联系人证件号
                if (cardType == CertConstants.CARD_TYPE_ID) {
                    if (!SofParamUtils.isEmpty(cardNo) && !SofParamUtils.isIdCard(cardNo)) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Enterprise.class:cardNo身份证校验", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":身份证号码错误！");
                        return resultMap;
                    }

                } else {
                    //3.校验手机号
                    if (!SofParamUtils.isEmpty(phoneNo) && !SofParamUtils.isMobile(phoneNo)) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Enterprise.class:phoneNo手机号校验", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":手机号错误！");
                        return resultMap;
                    }

                    //4.校验邮箱
                    if (!SofParamUtils.isEmpty(email) && !SofParamUtils.isEmail(email)) {
                        resultCode = ResultCode.SAR_IN_DATA_ERR;
                        DebugLog.log("checkSOFParams:Enterprise.class:email邮箱校验", null, resultCode.getDesc(), false);
                        resultMap.setResultCode(resultCode.getCode());
                        resultMap.setResultDesc(resultCode.getDesc() + ":邮箱错误！");
                        return resultMap;
                    }
                }

            } else if (value.getClass() == EncKeyInfo.class) {

                // Both the key and its type must be non-empty; their contents are not checked
                // further.
                EncKeyInfo encKeyInfo = (EncKeyInfo) value;
                String encKey = encKeyInfo.getEncKey();
                String encKeyType = encKeyInfo.getEncKeyType();

                //校验非空
                if (SofParamUtils.isEmpty(encKey) || SofParamUtils.isEmpty(encKeyType)) {
                    resultCode = ResultCode.SAR_IN_DATA_ERR;
                    DebugLog.log("checkSOFParams:EncKeyInfo.class:encKey校验|encKeyType校验 为空判断", null, resultCode.getDesc(), false);
                    resultMap.setResultCode(resultCode.getCode());
                    resultMap.setResultDesc(resultCode.getDesc() + ":密钥保护结构信息校验错误！");
                    return resultMap;
                }

            }

        }

        // Reached only when no entry failed, so resultMap still holds SAR_OK.
        return resultMap;
    }

    /**
     * 将String转换为字节数组，编码为空时使用gb2312
     */
    public static byte[] toBytes(String dataStr, String encoding) {

        // A null or empty encoding falls back to gb2312.
        if (SofParamUtils.isEmpty(encoding)) {
            encoding = "gb2312";
        }

        byte[] data = null;
        try {
            // A null dataStr or an unsupported encoding throws here. The exception is swallowed
            // and null is returned, so callers must check for null.
            data = dataStr.getBytes(encoding);
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * 判断参数为空
     */
    public static boolean isEmpty(String str) {
        // Returns true only for null or zero length; whitespace-only strings count as non-empty.
        return str == null || str.length() == 0;
    }

    /**
     * 检查 身份证号码是否正确
     *
     * @param idCard
     * @return
     */
    public static boolean isIdCard(String idCard) {
        if (SofParamUtils.isEmpty(idCard)) {
            return false;
        }
        // There are two alternatives. The 15-digit form is a non-zero digit, 7 digits, a month
        // 00-12, a day and 3 digits. The 18-digit form is a non-zero digit, 5 digits, a four-digit
        // year starting 1-9, a month and a day, then either 4 digits or 3 digits and X or x. Only
        // the shape is checked, not whether the date exists, so a day of 31 matches in any month.
        String regex = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)"
                + "|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])"
                + "((\\d{4})|\\d{3}[Xx])$)$";

        // String.matches requires the whole string to match, so leading or trailing spaces make it
        // fail.
        return idCard.matches(regex);
    }

    /**
     * 检查手机号是否有效
     *
     * @param mobile
     * @return
     */
    public static boolean isMobile(String mobile) {
        if (SofParamUtils.isEmpty(mobile)) {
            return false;
        }
        // Accepts exactly 11 digits starting with 1; a country code, spaces or dashes do not
        // match.
        String regex = "^1\\d{10}$";

        return mobile.matches(regex);
    }

    /**
     * 检查eMail是否有效
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        if (SofParamUtils.isEmpty(email)) {
            return false;
        }

        String regex = "^[a-zA-Z0-9]+([_|\\-|\\.][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([_|\\-|\\.][a-zA-Z0-9]+)*(\\.[a-zA-Z]{2,3})+$";

        return email.matches(regex);
    }

    /**
     * 将paramMap转换成待签名字符串
     *
     * @param paramsMap
     * @return
     */
    public static String toSignString(Map<String, Object> paramsMap) {

        // Builds key=value pairs in sorted key order joined by "&", so {b=2, a="x"} gives
        // "a=x&b=2". A null value still emits "key=", while String values "null" or "NULL" are
        // left out entirely. Any exception, including one from a null map, is printed and "" is
        // returned.
        String resultStr = "";
        Object value = null;

        try {

            // 将map集合里面的key排序
            Set<String> keySet = paramsMap.keySet();
            List<String> list = new ArrayList<String>(keySet);
            // Sorting the keys makes the output deterministic, so the same parameters always
            // produce the same string to be signed.
            Collections.sort(list);

            for (int i = 0; i < list.size(); i++) {

                String key = list.get(i);
                value = paramsMap.get(list.get(i));

                if (value == null) {
                    resultStr += key + "=";
                } else {
                    if (value.getClass() == String.class) {
                        if (value == null || value.equals("null") || value.equals("NULL")) {
                            // continue also skips the separator step at the bottom, so a dropped
                            // pair adds no "&" of its own when other keys follow it.
                            continue;
                        }
                        resultStr += key + "=" + value;

                    } else if (value.getClass() == Integer.class || value.getClass() == int.class) {
                        // Integer, Long and Double values are written with their toString forms,
                        // so a Double of 2 is written as 2.0.
                        resultStr += key + "=" + Integer.toString((Integer) value);

                    } else if (value.getClass() == Long.class || value.getClass() == long.class) {
                        resultStr += key + "=" + Long.toString((Long) value);

                    } else if (value.getClass() == Double.class || value.getClass() == double.class) {
                        resultStr += key + "=" + Double.toString((Double) value);

                    } else if (value.getClass() == Date.class) {
                        // Dates are written as 14 digits, year down to second, in the JVM default
                        // time zone. A new formatter is created per value, so no SimpleDateFormat
                        // instance is shared between calls.
                        DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                        resultStr += key + "=" + formatter.format((Date) value);

                    } else if (value.getClass() == User.class) {
                        Logger2.log("--------进入转换user方法------->>", "进入该方法");
                        // A User is flattened with toMap and rendered recursively, so its own
                        // fields appear sorted and joined by "&" inside the outer value. A User
                        // whose map holds a=1 and b=2 becomes "user=a=1&b=2".
                        Map<String, Object> map = toMap(value);
                        String object = toSignString(map);
                        resultStr += key + "=" + object;

                    } else if (value.getClass() == Enterprise.class) {
                        // Enterprise is rendered the same way as User.
                        Map<String, Object> map = toMap(value);
                        String object = toSignString(map);
                        resultStr += key + "=" + object;
                    }
                }

                // A separator follows every pair except the one at the last index. A value of a
                // class not listed above writes nothing, but its position still gets a separator.
                if (i != list.size() - 1) {
                    resultStr += "&";
                }

            }

            return resultStr;

        } catch (Exception e) {
            // After printing, control falls through to the empty-string return below.
            e.printStackTrace();
        }

        // 出错时返回空串
        return "";
    }

    /**
     * 关键字段处理
     *
     * @param obj 报文对象
     * @return obj 处理后的对象
     */
    public static Object encryptFields(Object obj) {
        // Replaces sensitive fields of a User or Enterprise in place with the results of
        // fc.encrypt and returns the same object; any other object is returned unchanged. Null or
        // empty fields are left as they are. If any encrypt call throws, null is returned instead
        // of the object.
        FieldCipher fc = FieldCipher.getInstance();
        // Dispatch is on the exact runtime class, so a subclass of User or Enterprise falls
        // through to the final return untouched.
        if (obj.getClass() == User.class) {
            User user = (User) obj;
            if (user != null) {
                String userName = user.getUserName();
                String userIdNo = user.getCardNo();
                String phoneNo = user.getMobile();
                try {
                    if (!SofParamUtils.isEmpty(userName)) {
                        // For a User, the name, card number and mobile are replaced; the email and
                        // all other fields stay as given.
                        user.setUserName(fc.encrypt(userName));
                    }
                    if (!SofParamUtils.isEmpty(userIdNo)) {
                        user.setCardNo(fc.encrypt(userIdNo));
                    }
                    if (!SofParamUtils.isEmpty(phoneNo)) {
                        user.setMobile(fc.encrypt(phoneNo));
                    }
                } catch (Exception e) {
                    return null;
                }

            }
            return user;
        } else if (obj.getClass() == Enterprise.class) {
            Enterprise enterprise = (Enterprise) obj;
            if (enterprise != null) {
                // For an Enterprise, the credit code, registration number, organisation code and
                // tax number are replaced; names and contact fields stay as given.
                String mpn = enterprise.getEntCreditCode();
                String mbn = enterprise.getEntRegNo();
                String ocn = enterprise.getEntOrgCode();
                String mtn = enterprise.getEntTINNo();
                try {
                    if (!SofParamUtils.isEmpty(mpn)) {
                        enterprise.setEntCreditCode(fc.encrypt(mpn));
                    }
                    if (!SofParamUtils.isEmpty(mbn)) {
                        enterprise.setEntRegNo(fc.encrypt(mbn));
                    }
                    if (!SofParamUtils.isEmpty(ocn)) {
                        enterprise.setEntOrgCode(fc.encrypt(ocn));
                    }
                    if (!SofParamUtils.isEmpty(mtn)) {
                        enterprise.setEntTINNo(fc.encrypt(mtn));
                    }
                } catch (Exception e) {
                    return null;
                }

            }
            return enterprise;
        }
        return obj;
    }

}
