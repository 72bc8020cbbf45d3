/*
 * Bridges the certificate SDK and the page's JSON callbacks. It covers changing the certificate
 * PIN, keeping an SM2-encrypted copy of the PIN for a local check, listing certificates, checking
 * storage permissions, turning SDK error codes into display codes, and building SDK
 * User/Enterprise objects from JSON. The stored PIN lives in ConfigStore under a key made from
 * "encPIN_" plus the current user's userguid. saveEncPIN and doModifyPinByCy write that key and
 * checkLocalPin reads it, so both writers must keep the same marker-insertion format that the
 * reader strips. Failures reach callers as a JsonObject whose outer code is 0, with the detail
 * under "result".
 */
package com.quaralia.workarea.bzt.util

import shared.frame.app.support.helper.CertCleaner

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import base.frame.cert.sdk.helper.CertSdk
import app.common.AppContext
import app.common.ConfigStore
import app.common.device.PermissionHelper
import shared.frame.security.Sm2Crypto
import app.common.util.MessageTipUtil
import app.jsbridge2.invokeSuccess
import service.locator.ServiceLocator
import app.util2.LifecycleContexts
import app.popup.DialogUtils
import com.renlelio.mkey.sof.entity.CertInfo
import com.renlelio.mkey.sof.entity.Enterprise
import com.renlelio.mkey.sof.entity.User
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import app.host.HostActivity

object BztCertUtil {

    /**
     * Resolved once, when the object is first used. It supplies the userguid that makes the
     * stored-PIN key per user, in all three methods that touch that key.
     */
    private val mCommonInfoProvider =
        ServiceLocator.getService(ICommonInfoProvider::class.java)

    /**
     * Returns true, without calling the callback, when no PIN is stored or the stored PIN equals
     * pin. On a mismatch it reports an error through callback (if given) and returns false, so
     * callers should stop on false.
     */
    fun checkLocalPin(pin: String?, callback: ((JsonObject) -> Unit)?): Boolean {
        // An empty userguid still yields a key ("encPIN_"), which is shared by every user without
        // a guid.
        val encPIN = ConfigStore.getString("encPIN_${mCommonInfoProvider.getUserInfo().optString("userguid")}")
        var storePIN = ""
        if (!TextUtils.isEmpty(encPIN)) {
            // A decryption failure leaves storePIN empty, which the check below treats the same as
            // no PIN stored.
            storePIN = try {
                Sm2Crypto.decrypt(encPIN)
            } catch (ex: Exception) {
                ex.printStackTrace()
                ""
            }

            // 去除存储时插入的标记串
            if (storePIN.contains("epbzt@0228")) {
                // Reverses the writers' format: for a stored "12" + marker + "3456", removing the
                // marker gives "123456" for the comparison.
                storePIN = storePIN.replace("epbzt@0228", "")
            }
        }
        // An empty stored value makes any pin pass, including null.
        if (TextUtils.isEmpty(storePIN) || TextUtils.equals(storePIN, pin)) {
            return true
        } else {
            val map = HashMap<String, String>()
            map["code"] = "184549420"

            // Same shape as goBackH5CallBackWithInvoke: outer code 0 and a message, with the error
            // code as a string under result.code.
            val result = JsonObject()
            result.addProperty("code", "184549420")
            if (callback != null) {
                val resultWithInvoke = JsonObject()
                resultWithInvoke.addProperty("code", 0)
                resultWithInvoke.addProperty("msg", "用户pin码验证失败!")
                resultWithInvoke.add("result", result)
                callback(resultWithInvoke)
            }
        }
        return false
    }


    /**
     * 修改pin
     */
    fun doModifyPinByCy(
        ownerContext: HostActivity?, oldPin: String, newPin: String, callback: ((JsonObject) -> Unit)?
    ) {
        // Throws NullPointerException if ownerContext is null.
        val context = LifecycleContexts.findContext(ownerContext!!)
        // The SDK call decides success; the local copy below is only updated after the SDK accepts
        // the change.
        val modifyPinResult = CertSdk.instance.setContext(context).modifyPIN(oldPin, newPin)
        if (modifyPinResult) {
            // Only a six-character new PIN is stored locally; other lengths still report success
            // but leave the old stored value in place.
            if (!TextUtils.isEmpty(newPin) && newPin.length == 6) {
                // The marker goes after the first two characters, e.g. "123456" becomes "12" +
                // marker + "3456", matching saveEncPIN.
                val encPin =
                    newPin.substring(0, 2) + "epbzt@0228" + newPin.substring(2, 6)

                val encryptPin: String? = try {
                    // 对现有的encpin进行sm2加密
                    Sm2Crypto.encrypt(encPin)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    null
                }

                // When encryption failed, an empty string is written here, which checkLocalPin
                // treats as no stored PIN.
                if (!TextUtils.equals(oldPin, newPin)) {
                    ConfigStore.putString(
                        "encPIN_${mCommonInfoProvider.getUserInfo().optString("userguid")}",
                        encryptPin ?: ""
                    )
                }
            }
            // The caller is notified before CertCleaner.clear runs on the same context.
            if (callback != null) {
                callback.invokeSuccess()
            }
            CertCleaner.clear(context)

        } else {
            val resultVo = CertSdk.instance.setContext(context).getLastError()
            val resultCode = resultVo.resultCode
            // The hex form feeds the lookup table in getErrorMessage, while the decimal resultCode
            // goes to the callback as the raw code.
            val resultCodeHex = Integer.toHexString(resultVo.resultCode)
            val resultDesc = resultVo.resultDesc
            goBackH5CallBackWithInvoke(
                resultCode, getErrorMessage(resultCodeHex, resultDesc, "modifyPIN"), callback
            )
        }
    }

    /**
     * Returns an empty list both when the SDK gives no user list and when the call throws, so
     * callers cannot tell those cases apart.
     */
    fun getSerialList(context: Context?): List<CertInfo> {
        return try {
            val userCert = CertSdk.instance.setContext(context).getUserList()
            if (userCert != null) userCert.certList else mutableListOf()
        } catch (ex: Exception) {
            ex.printStackTrace()
            mutableListOf()
        }
    }

    /**
     * Moves a PIN staged under "temporary_cache" into the encrypted per-user slot, in the same
     * marked format used by doModifyPinByCy.
     */
    fun saveEncPIN() {
        val pin = ConfigStore.getString("temporary_cache")
        if (!TextUtils.isEmpty(pin) && pin.length == 6) {
            val encPin = pin.substring(0, 2) + "epbzt@0228" + pin.substring(2, 6)

            val encryptPin: String? = try {
                Sm2Crypto.encrypt(encPin)
            } catch (ex: Exception) {
                ex.printStackTrace()
                null
            }
            ConfigStore.putString(
                "encPIN_${mCommonInfoProvider.getUserInfo().optString("userguid")}", encryptPin ?: ""
            )
        }
        // The staging value is cleared on every path, including when it was not six characters and
        // nothing was saved.
        ConfigStore.putString("temporary_cache", "")
    }

    /**
     * Builds a display string from a table code plus the two-digit API code. Example: errorCode
     * "b00002c" maps to "CY2043", and with apiName "modifyPIN" this gives "CY204330，" followed by
     * errorMsg.
     */
    fun getErrorMessage(errorCode: String?, errorMsg: String, apiName: String?): String {
        // Keys are lowercase hex without leading zeros, as produced by Integer.toHexString. Any
        // code not listed, including b00000e, b000038 and null, maps to "CY2086".
        val errorMsgCode = when (errorCode) {
            "b000001" -> "CY2001"
            "b000002" -> "CY2002"
            "b000003" -> "CY2003"
            "b000004" -> "CY2004"
            "b000005" -> "CY2005"
            "b000006" -> "CY2006"
            "b000007" -> "CY2007"
            "b000008" -> "CY2008"
            "b000009" -> "CY2009"
            "b00000a" -> "CY2010"
            "b00000b" -> "CY2011"
            "b00000c" -> "CY2012"
            "b00000d" -> "CY2013"
            "b00000f" -> "CY2014"
            "b000010" -> "CY2015"
            "b000011" -> "CY2016"
            "b000012" -> "CY2017"
            "b000013" -> "CY2018"
            "b000014" -> "CY2019"
            "b000015" -> "CY2020"
            "b000016" -> "CY2021"
            "b000017" -> "CY2022"
            "b000018" -> "CY2023"
            "b000019" -> "CY2024"
            "b00001a" -> "CY2025"
            "b00001b" -> "CY2026"
            "b00001c" -> "CY2027"
            "b00001d" -> "CY2028"
            "b00001e" -> "CY2029"
            "b00001f" -> "CY2030"
            "b000020" -> "CY2031"
            "b000021" -> "CY2032"
            "b000022" -> "CY2033"
            "b000023" -> "CY2034"
            "b000024" -> "CY2035"
            "b000025" -> "CY2036"
            "b000026" -> "CY2037"
            "b000027" -> "CY2038"
            "b000028" -> "CY2039"
            "b000029" -> "CY2040"
            "b00002a" -> "CY2041"
            "b00002b" -> "CY2042"
            "b00002c" -> "CY2043"
            "b00002d" -> "CY2044"
            "b00002e" -> "CY2045"
            "b00002f" -> "CY2046"
            "b000030" -> "CY2047"
            "b000031" -> "CY2048"
            "b000032" -> "CY2049"
            "b000033" -> "CY2050"
            "b000034" -> "CY2051"
            "b000035" -> "CY2052"
            "b000036" -> "CY2053"
            "b000037" -> "CY2054"
            "b000039" -> "CY2055"
            "b00003a" -> "CY2056"
            "b00003b" -> "CY2057"
            "b00003c" -> "CY2058"
            "b00003d" -> "CY2059"
            "b00003e" -> "CY2060"
            "b00003f" -> "CY2061"
            "b000040" -> "CY2062"
            "b000041" -> "CY2063"
            "b000042" -> "CY2064"
            "b000043" -> "CY2065"
            "b000044" -> "CY2066"
            "b000045" -> "CY2067"
            "b000046" -> "CY2068"
            "b000047" -> "CY2069"
            "b000048" -> "CY2070"
            "b000049" -> "CY2071"
            "b00004a" -> "CY2072"
            "b00004b" -> "CY2073"
            "b00004c" -> "CY2074"
            "b00004d" -> "CY2075"
            "b00004e" -> "CY2076"
            "b00004f" -> "CY2077"
            "b000050" -> "CY2078"
            "b000051" -> "CY2079"
            "b000052" -> "CY2080"
            "b000053" -> "CY2081"
            "b000054" -> "CY2082"
            "b000055" -> "CY2083"
            "b000056" -> "CY2084"
            "b000057" -> "CY2085"
            else -> "CY2086"
        }

        // Only CY2043 and CY2044 carry the SDK's own description; every other code gets the fixed
        // generic text. The separator is a full-width comma.
        return if (TextUtils.equals("CY2043", errorMsgCode) || TextUtils.equals(
                "CY2044",
                errorMsgCode
            )
        ) {
            "$errorMsgCode${getCodeByCurrentApiName(apiName)}，$errorMsg"
        } else {
            "$errorMsgCode${getCodeByCurrentApiName(apiName)}，证书操作失败，请联系客服"
        }
    }

    /**
     * Maps an SDK operation name to a two-digit code; null or any unlisted name yields "33".
     */
    fun getCodeByCurrentApiName(apiName: String?): String {
        val apiNum = when (apiName) {
            "getSignatureInstance" -> "02"
            "getCertOperInstance" -> "01"
            "getAsymmetricInstance" -> "03"
            "genEnterpriseCSR" -> "06"
            "genUserCSR" -> "07"
            "applyUserCert" -> "05"
            "updateCert" -> "11"
            "saveCert" -> "08"
            "exportUserCert" -> "09"
            "applyEnterpriseCert" -> "04"
            "exportExChangeUserCert" -> "10"
            "getCertInfo" -> "12"
            "signData" -> "13"
            "signDataP7" -> "14"
            "pubKeyEncrypt" -> "15"
            "priKeyDecrypt" -> "16"
            "item_priKeyDecrypt" -> "17"
            "priKeyLoopDecrypt" -> "18"
            "item_priKeyLoopDecrypt" -> "19"
            "delayCert" -> "20"
            "blooenPriKeyDecrypt" -> "21"
            "item_blooenPriKeyDecrypt" -> "22"
            "setPinCacheStatus" -> "23"
            "getPinCacheStatus" -> "24"
            "getSerialList" -> "25"
            "getCertList" -> "26"
            "getCertDetailInfo" -> "27"
            "reApplyEnterpriseCert" -> "28"
            "reApplyUserCert" -> "29"
            "modifyPIN" -> "30"
            "deleteKey" -> "31"
            "initSdk" -> "32"
            else -> "33"
        }
        return apiNum
    }

    /**
     * Returns true only when storage access is already granted: all-files access on Android 11 (R)
     * and later, or the storage permission set below R. Otherwise it shows a dialog and returns
     * false at once, without waiting for the user.
     */
    fun checkCertPermissions(ownerContext: HostActivity?): Boolean {
        // Short-circuiting keeps Environment.isExternalStorageManager, which exists only from R,
        // from being called on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return true
            } else if (PermissionHelper.hasAllPermissions(
                    LifecycleContexts.findContext(ownerContext!!), PermissionHelper.storagePermissions
                )
            ) {
                return true
            }
        }
        // 申请权限
        DialogUtils.showConfirmDialog(
            LifecycleContexts.findContext(ownerContext!!),
            LifecycleContexts.findContext(ownerContext).getString(R.string.bzt_apply_for_permission),
            getNoticeByAndroidVersion(),
            false
        ) { _, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On R and later, the all-files-access settings screen is opened instead of a
                // runtime permission request.
                val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                LifecycleContexts.findActivity(ownerContext)?.startActivity(intent)
            } else {
                PermissionHelper.openAppSettings(LifecycleContexts.findActivity(ownerContext))
            }
            // The host activity is finished right after the settings screen is launched, so the
            // user returns to a fresh start after granting access.
            LifecycleContexts.findActivity(ownerContext)?.finish()
        }
        return false
    }

    /**
     * Chooses the dialog text by the same R version split as checkCertPermissions, using the
     * application context.
     */
    fun getNoticeByAndroidVersion(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppContext.application
                .getString(R.string.bzt_apply_for_permission_notices1)
        } else
            AppContext.application.getString(R.string.bzt_apply_for_permission_notices)
    }

    /**
     * Callers put the error detail in msg and the raw code under result.code as a string. The
     * outer code stays 0, so success and failure must be told apart by the nested result.
     */
    fun goBackH5CallBackWithInvoke(code: Int, msg: String?, callback: ((JsonObject) -> Unit)?) {
        val result = JsonObject()
        result.addProperty("code", code.toString())
        if (null != callback) {
            val resultWithInvoke = JsonObject()
            resultWithInvoke.addProperty("code", 0)
            resultWithInvoke.addProperty("msg", msg)
            resultWithInvoke.add("result", result)
            callback(resultWithInvoke)
        }
    }

    /**
     * Copies only non-empty string fields, so setters are skipped for missing keys and a null
     * result yields a default User.
     */
    fun getUserInfo(result: JsonObject?): User {
        val user = User()
        val userName = result?.get("userName")?.asString ?: ""
        if (!TextUtils.equals("", userName)) user.setUserName(userName)

        val cardType = result?.get("cardType")?.asString ?: ""
        // This is a substring test on "1234569": "3" passes and "8" is skipped, but a multi-digit
        // value such as "23" also passes.
        if (!TextUtils.equals("", cardType) && "1234569".contains(cardType)) user.setCardType(
            MessageTipUtil.parseInt(cardType)
        )

        val cardNo = result?.get("cardNo")?.asString ?: ""
        if (!TextUtils.equals("", cardNo)) user.setCardNo(cardNo)

        val mobile = result?.get("mobile")?.asString ?: ""
        if (!TextUtils.equals("", mobile)) user.setMobile(mobile)

        val address = result?.get("address")?.asString ?: ""
        if (!TextUtils.equals("", address)) user.setAddress(address)

        val zipcode = result?.get("zipcode")?.asString ?: ""
        if (!TextUtils.equals("", zipcode)) user.setZipcode(zipcode)

        val email = result?.get("email")?.asString ?: ""
        if (!TextUtils.equals("", email)) user.setEmail(email)

        val gender = result?.get("gender")?.asString ?: ""
        // Only "1" or "2" is accepted; any other gender value leaves the User default.
        if (!TextUtils.equals("", gender) && (TextUtils.equals(
                "1",
                gender
            ) || TextUtils.equals("2", gender))
        ) user.setGender(MessageTipUtil.parseInt(gender))

        val province = result?.get("province")?.asString ?: ""
        if (!TextUtils.equals("", province)) user.setProvince(province)

        val city = result?.get("city")?.asString ?: ""
        if (!TextUtils.equals("", city)) user.setCity(city)

        val unit = result?.get("unit")?.asString ?: ""
        if (!TextUtils.equals("", unit)) user.setUnit(unit)

        val country = result?.get("country")?.asString ?: ""
        if (!TextUtils.equals("", country)) user.setCountry(country)

        val org = result?.get("org")?.asString ?: ""
        if (!TextUtils.equals("", org)) user.setOrg(org)

        return user
    }

    /**
     * Same pattern as getUserInfo: each non-empty string field is copied to the Enterprise and
     * missing keys are skipped.
     */
    fun getEntInfo(result: JsonObject?): Enterprise {
        val enterprise = Enterprise()

        val entName = result?.get("entName")?.asString ?: ""
        if (!TextUtils.equals("", entName)) enterprise.setEntName(entName)

        val entCreditCode = result?.get("entCreditCode")?.asString ?: ""
        if (!TextUtils.equals("", entCreditCode)) enterprise.setEntCreditCode(entCreditCode)

        val entRegNo = result?.get("entRegNo")?.asString ?: ""
        if (!TextUtils.equals("", entRegNo)) enterprise.setEntRegNo(entRegNo)

        val entOrgCode = result?.get("entOrgCode")?.asString ?: ""
        if (!TextUtils.equals("", entOrgCode)) enterprise.setEntOrgCode(entOrgCode)

        val entTINNo = result?.get("entTINNo")?.asString ?: ""
        if (!TextUtils.equals("", entTINNo)) enterprise.setEntTINNo(entTINNo)

        val province = result?.get("province")?.asString ?: ""
        if (!TextUtils.equals("", province)) enterprise.setProvince(province)

        val city = result?.get("city")?.asString ?: ""
        if (!TextUtils.equals("", city)) enterprise.setCity(city)

        val country = result?.get("country")?.asString ?: ""
        if (!TextUtils.equals("", country)) enterprise.setCountry(country)

        val zipCode = result?.get("zipCode")?.asString ?: ""
        if (!TextUtils.equals("", zipCode)) enterprise.setZipCode(zipCode)

        val email = result?.get("email")?.asString ?: ""
        if (!TextUtils.equals("", email)) enterprise.setEmail(email)

        val fax = result?.get("fax")?.asString ?: ""
        if (!TextUtils.equals("", fax)) enterprise.setFax(fax)

        val contactMan = result?.get("contactMan")?.asString ?: ""
        if (!TextUtils.equals("", contactMan)) enterprise.setContactMan(contactMan)

        val contactCardType = result?.get("contactCardType")?.asString ?: ""
        // Unlike the User card type and gender, the contact card type and gender are passed to
        // parseInt with no check of their range.
        if (!TextUtils.equals(
                "",
                contactCardType
            )
        ) enterprise.setContactCardType(MessageTipUtil.parseInt(contactCardType))

        val contactCardNo = result?.get("contactCardNo")?.asString ?: ""
        if (!TextUtils.equals("", contactCardNo)) enterprise.setContactCardNo(contactCardNo)

        val contactGender = result?.get("contactGender")?.asString ?: ""
        if (!TextUtils.equals(
                "",
                contactGender
            )
        ) enterprise.setContactGender(MessageTipUtil.parseInt(contactGender))

        val contactEmail = result?.get("contactEmail")?.asString ?: ""
        if (!TextUtils.equals("", contactEmail)) enterprise.setContactEmail(contactEmail)

        // The JSON key and setter are both spelled "contactMoblie", so input must use that exact
        // key.
        val contactMoblie = result?.get("contactMoblie")?.asString ?: ""
        if (!TextUtils.equals("", contactMoblie)) enterprise.setContactMoblie(contactMoblie)

        val contactAddress = result?.get("contactAddress")?.asString ?: ""
        if (!TextUtils.equals("", contactAddress)) enterprise.setContactAddress(contactAddress)

        val contactZipCode = result?.get("contactZipCode")?.asString ?: ""
        if (!TextUtils.equals("", contactZipCode)) enterprise.setContactZipCode(contactZipCode)

        val contactProvince = result?.get("contactProvince")?.asString ?: ""
        if (!TextUtils.equals("", contactProvince)) enterprise.setContactProvince(contactProvince)

        val contactCity = result?.get("contactCity")?.asString ?: ""
        if (!TextUtils.equals("", contactCity)) enterprise.setContactCity(contactCity)

        val contactUnit = result?.get("contactUnit")?.asString ?: ""
        if (!TextUtils.equals("", contactUnit)) enterprise.setContactUnit(contactUnit)

        val contactOrg = result?.get("contactOrg")?.asString ?: ""
        if (!TextUtils.equals("", contactOrg)) enterprise.setContactOrg(contactOrg)

        return enterprise
    }
}
