/*
 * Turns each certificate operation into an explicit Intent aimed at BztCertService and hands it to
 * Context.startService, so the caller gets no direct result and the outcome is meant to come back
 * through a stored callback. Every public operation first saves its callback into one of three
 * shared slots, chosen by result type: plain ResultVo, ApplyCertResultVo or GenCSRResultVo. It
 * then writes an "action" string naming the operation, plus that operation's inputs as String
 * extras, flattening User, Enterprise and EncKeyInfo objects field by field. Nothing here invokes
 * the stored callbacks; they stay on this singleton for other code in the module to read. Because
 * each slot holds one function, two overlapping requests in the same group leave only the later
 * callback in place.
 */
package com.quaralia.workarea.bzt.util

import android.content.Context
import android.content.Intent

import com.renlelio.mkey.sof.entity.ApplyCertResultVo
import com.renlelio.mkey.sof.entity.EncKeyInfo
import com.renlelio.mkey.sof.entity.Enterprise
import com.renlelio.mkey.sof.entity.GenCSRResultVo
import com.renlelio.mkey.sof.entity.ResultVo
import com.renlelio.mkey.sof.entity.User
import com.quaralia.app.project.service.BztCertService

/**
 * A Kotlin object, so the three callback slots are process-wide and shared by every caller, not
 * kept per Context or per request.
 */
object BztCertHelper {

    /**
     * Slot for operations answered with a plain ResultVo: initialize and saveCert both write it,
     * so a saveCert issued while an initialize is still pending replaces the initialize callback.
     */
    internal var callback: ((resultVo: ResultVo?) -> Unit)? = null

    /**
     * Slot for the seven operations answered with ApplyCertResultVo: the four apply and reapply
     * calls, delayCert, updateCert and updateEntInfo.
     */
    internal var certCallback: ((resultVo: ApplyCertResultVo?) -> Unit)? = null

    /**
     * Slot shared by genUserCSR and genEnterpriseCSR, so starting one while the other is pending
     * overwrites the earlier callback.
     */
    internal var genCsrCallback: ((resultVo: GenCSRResultVo?) -> Unit)? = null

    /**
     * 内部初始化
     * businessUserName 业务后台用户登录名
     * businessNO 业务编码
     * appToken 业务自定义令牌
     */
    fun initialize(
        context: Context,
        businessUserName: String,
        businessNO: String,
        appToken: String,
        callback: ((resultVo: ResultVo?) -> Unit)
    ) {
        // Stored before startService, which only queues the Intent, so the callback is already in
        // place whenever the service handles the request.
        this.callback = callback
        val intent = Intent(context, BztCertService::class.java).apply {
            // Every request targets the same service class, so this action string is what tells
            // the operations apart; renaming an action or any key here also means renaming it
            // wherever these extras are read.
            putExtra("action", "initialize")
            putExtra("businessUserName", businessUserName)
            putExtra("businessNO", businessNO)
            putExtra("appToken", appToken)
        }
        // The method returns as soon as the Intent is handed off and never produces a result
        // itself.
        context.startService(intent)
    }

    /**
     * 申请用户证书
     */
    fun applyUserCert(
        context: Context,
        user: User,
        month: String,
        pin: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "applyUserCert")
            // Inside apply, this is the Intent being built, so getUserInfo adds the thirteen user
            // extras to it alongside month, pin and param.
            getUserInfo(user, this)
            putExtra("month", month)
            putExtra("pin", pin)
            // param is passed through as an opaque String in every certificate operation; this
            // object never reads or builds it.
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 重新申请用户证书
     */
    fun reApplyUserCert(
        context: Context,
        user: User,
        certSerial: String,
        pin: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "reApplyUserCert")
            getUserInfo(user, this)
            // Reapplication sends certSerial where applyUserCert sends month; the rest of the
            // payload is identical.
            putExtra("certSerial", certSerial)
            putExtra("pin", pin)
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 申请企业证书
     */
    fun applyEnterpriseCert(
        context: Context,
        ent: Enterprise,
        month: String,
        pin: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "applyEnterpriseCert")
            // The 23 Enterprise fields are copied as one extra each; the same block appears in
            // reApplyEnterpriseCert, updateEntInfo and genEnterpriseCSR, so adding or renaming a
            // field means editing all four.
            putExtra("entName", ent.getEntName())
            putExtra("entCreditCode", ent.getEntCreditCode())
            putExtra("entRegNo", ent.getEntRegNo())
            putExtra("entOrgCode", ent.getEntOrgCode())
            putExtra("entTINNo", ent.getEntTINNo())
            // province, city, country and email use the same keys as the user extras, while the
            // enterprise postal code goes under zipCode with a capital C and the user one under
            // zipcode.
            putExtra("province", ent.getProvince())
            putExtra("city", ent.getCity())
            putExtra("country", ent.getCountry())
            putExtra("zipCode", ent.getZipCode())
            putExtra("email", ent.getEmail())
            putExtra("fax", ent.getFax())
            putExtra("contactMan", ent.getContactMan())
            // Card type and gender are converted with toString and sent as String extras, like
            // every other value here, not in their own type.
            putExtra("contactCardType", ent.getContactCardType().toString())
            putExtra("contactCardNo", ent.getContactCardNo())
            putExtra("contactGender", ent.getContactGender().toString())
            putExtra("contactEmail", ent.getContactEmail())
            putExtra("contactMobile", ent.getContactMoblie())
            putExtra("contactAddress", ent.getContactAddress())
            putExtra("contactZipCode", ent.getContactZipCode())
            putExtra("contactProvince", ent.getContactProvince())
            putExtra("contactCity", ent.getContactCity())
            putExtra("contactUnit", ent.getContactUnit())
            putExtra("contactOrg", ent.getContactOrg())
            putExtra("month", month)
            putExtra("pin", pin)
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 重新申请企业证书
     */
    fun reApplyEnterpriseCert(
        context: Context,
        ent: Enterprise,
        certSerial: String,
        pin: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "reApplyEnterpriseCert")
            putExtra("entName", ent.getEntName())
            putExtra("entCreditCode", ent.getEntCreditCode())
            putExtra("entRegNo", ent.getEntRegNo())
            putExtra("entOrgCode", ent.getEntOrgCode())
            putExtra("entTINNo", ent.getEntTINNo())
            putExtra("province", ent.getProvince())
            putExtra("city", ent.getCity())
            putExtra("country", ent.getCountry())
            putExtra("zipCode", ent.getZipCode())
            putExtra("email", ent.getEmail())
            putExtra("fax", ent.getFax())
            putExtra("contactMan", ent.getContactMan())
            putExtra("contactCardType", ent.getContactCardType().toString())
            putExtra("contactCardNo", ent.getContactCardNo())
            putExtra("contactGender", ent.getContactGender().toString())
            putExtra("contactEmail", ent.getContactEmail())
            putExtra("contactMobile", ent.getContactMoblie())
            putExtra("contactAddress", ent.getContactAddress())
            putExtra("contactZipCode", ent.getContactZipCode())
            putExtra("contactProvince", ent.getContactProvince())
            putExtra("contactCity", ent.getContactCity())
            putExtra("contactUnit", ent.getContactUnit())
            putExtra("contactOrg", ent.getContactOrg())
            // certSerial takes the place of month; the enterprise block, pin and param are the
            // same as in applyEnterpriseCert.
            putExtra("certSerial", certSerial)
            putExtra("pin", pin)
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 证书延期
     */
    fun delayCert(
        context: Context,
        month: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            // Only month and param are sent; unlike the other certificate operations there is no
            // pin and no user or enterprise data.
            putExtra("action", "delayCert")
            putExtra("month", month)
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 证书更新
     */
    fun updateCert(
        context: Context,
        pin: String,
        month: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        // The parameters come in the order pin then month, the reverse of applyUserCert and
        // applyEnterpriseCert, so positional callers passing two Strings must follow this order;
        // the extras are keyed, so the order of the puts below does not matter.
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "updateCert")
            putExtra("month", month)
            putExtra("pin", pin)
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 单位信息更新
     */
    fun updateEntInfo(
        context: Context,
        ent: Enterprise,
        pin: String,
        param: String,
        applyCertCallback: ((resultVo: ApplyCertResultVo?) -> Unit)
    ) {
        this.certCallback = applyCertCallback
        val intent = Intent(context, BztCertService::class.java).apply {
            // Sends the full enterprise block with pin and param, but neither month nor
            // certSerial.
            putExtra("action", "updateEntInfo")
            putExtra("entName", ent.getEntName())
            putExtra("entCreditCode", ent.getEntCreditCode())
            putExtra("entRegNo", ent.getEntRegNo())
            putExtra("entOrgCode", ent.getEntOrgCode())
            putExtra("entTINNo", ent.getEntTINNo())
            putExtra("province", ent.getProvince())
            putExtra("city", ent.getCity())
            putExtra("country", ent.getCountry())
            putExtra("zipCode", ent.getZipCode())
            putExtra("email", ent.getEmail())
            putExtra("fax", ent.getFax())
            putExtra("contactMan", ent.getContactMan())
            putExtra("contactCardType", ent.getContactCardType().toString())
            putExtra("contactCardNo", ent.getContactCardNo())
            putExtra("contactGender", ent.getContactGender().toString())
            putExtra("contactEmail", ent.getContactEmail())
            putExtra("contactMobile", ent.getContactMoblie())
            putExtra("contactAddress", ent.getContactAddress())
            putExtra("contactZipCode", ent.getContactZipCode())
            putExtra("contactProvince", ent.getContactProvince())
            putExtra("contactCity", ent.getContactCity())
            putExtra("contactUnit", ent.getContactUnit())
            putExtra("contactOrg", ent.getContactOrg())
            putExtra("pin", pin)
            putExtra("param", param)
        }
        context.startService(intent)
    }

    /**
     * 生成用户CSR
     */
    fun genUserCSR(
        context: Context,
        user: User,
        pin: String,
        genCSRResultVo: ((resultVo: GenCSRResultVo?) -> Unit)
    ) {
        // genUserCSR writes the same thirteen keys as getUserInfo inline rather than calling it,
        // so a change to the user payload has to be made in both places.
        this.genCsrCallback = genCSRResultVo
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "genUserCSR")
            putExtra("userName", user.getUserName())
            putExtra("cardType", user.getCardType().toString())
            putExtra("cardNo", user.getCardNo())
            putExtra("mobile", user.getMobile())
            putExtra("address", user.getAddress())
            putExtra("zipcode", user.getZipcode())
            putExtra("email", user.getEmail())
            putExtra("gender", user.getGender().toString())
            putExtra("province", user.getProvince())
            putExtra("city", user.getCity())
            putExtra("unit", user.getUnit())
            putExtra("country", user.getCountry())
            putExtra("org", user.getOrg())
            putExtra("pin", pin)
        }
        context.startService(intent)
    }

    /**
     * 生成企业CSR
     */
    fun genEnterpriseCSR(
        context: Context,
        ent: Enterprise,
        pin: String,
        genCSRResultVo: ((resultVo: GenCSRResultVo?) -> Unit)
    ) {
        // Same enterprise block as the apply calls, with only pin added and no param.
        this.genCsrCallback = genCSRResultVo
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "genEnterpriseCSR")
            putExtra("entName", ent.getEntName())
            putExtra("entCreditCode", ent.getEntCreditCode())
            putExtra("entRegNo", ent.getEntRegNo())
            putExtra("entOrgCode", ent.getEntOrgCode())
            putExtra("entTINNo", ent.getEntTINNo())
            putExtra("province", ent.getProvince())
            putExtra("city", ent.getCity())
            putExtra("country", ent.getCountry())
            putExtra("zipCode", ent.getZipCode())
            putExtra("email", ent.getEmail())
            putExtra("fax", ent.getFax())
            putExtra("contactMan", ent.getContactMan())
            putExtra("contactCardType", ent.getContactCardType().toString())
            putExtra("contactCardNo", ent.getContactCardNo())
            putExtra("contactGender", ent.getContactGender().toString())
            putExtra("contactEmail", ent.getContactEmail())
            putExtra("contactMobile", ent.getContactMoblie())
            putExtra("contactAddress", ent.getContactAddress())
            putExtra("contactZipCode", ent.getContactZipCode())
            putExtra("contactProvince", ent.getContactProvince())
            putExtra("contactCity", ent.getContactCity())
            putExtra("contactUnit", ent.getContactUnit())
            putExtra("contactOrg", ent.getContactOrg())
            putExtra("pin", pin)
        }
        context.startService(intent)
    }

    /**
     * 保存申请签发的证书
     */
    fun saveCert(
        context: Context,
        signCert: String,
        encCert: String,
        encKeyInfo: EncKeyInfo,
        fillMode: String,
        pin: String,
        callback: ((resultVo: ResultVo?) -> Unit)
    ) {
        // Shares the ResultVo slot with initialize.
        this.callback = callback
        val intent = Intent(context, BztCertService::class.java).apply {
            putExtra("action", "saveCert")
            putExtra("signCert", signCert)
            putExtra("encCert", encCert)
            // EncKeyInfo is not put into the Intent as an object; it is flattened into three
            // separate extras, encKey, encKeyType and symAlg.
            putExtra("encKey", encKeyInfo.getEncKey())
            putExtra("encKeyType", encKeyInfo.getEncKeyType())
            putExtra("symAlg", encKeyInfo.getSymAlg())
            putExtra("fillMode", fillMode)
            putExtra("pin", pin)
        }
        context.startService(intent)
    }

    /**
     * Writes the thirteen User fields into the given Intent in place and returns nothing;
     * applyUserCert and reApplyUserCert call it while building their Intents. It is public, so
     * other callers can also use it to fill an Intent of their own.
     */
    fun getUserInfo(user: User, intent: Intent) {
        intent.putExtra("userName", user.getUserName())
        intent.putExtra("cardType", user.getCardType().toString())
        intent.putExtra("cardNo", user.getCardNo())
        intent.putExtra("mobile", user.getMobile())
        intent.putExtra("address", user.getAddress())
        intent.putExtra("zipcode", user.getZipcode())
        intent.putExtra("email", user.getEmail())
        intent.putExtra("gender", user.getGender().toString())
        intent.putExtra("province", user.getProvince())
        intent.putExtra("city", user.getCity())
        intent.putExtra("unit", user.getUnit())
        intent.putExtra("country", user.getCountry())
        intent.putExtra("org", user.getOrg())
    }
}
