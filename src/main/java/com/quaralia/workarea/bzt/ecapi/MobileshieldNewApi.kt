/*
 * Exposes certificate, signing, decryption, PIN-cache, cache-clearing, payment, compression and
 * dialog operations to web pages: callMethod routes each bridge call to the open handler of the
 * same name, which reads a Gson JsonObject of parameters and answers through a JsonObject
 * callback. Certificate handlers share state in CertState: mKey is created lazily through
 * BztCertHelper.initialize, while certOper, signature and asymmetric are set by the three
 * get...Instance calls and read later by the export, sign, encrypt and decrypt handlers.
 * PIN-taking handlers mostly pass BztCertUtil.checkLocalPin first. Key-library failures are
 * reported with mKey's lastError through BztCertUtil.goBackH5CallBackWithInvoke.
 */
package com.quaralia.workarea.bzt.ecapi

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.view.View

import com.renlelio.mkey.sof.entity.EncKeyInfo
import com.renlelio.mkey.sof.factory.MKeyFactory
import com.quaralia.app.project.restapi.BztApiCall
import com.quaralia.core.net.SimpleCallBack
import com.quaralia.core.net.SimpleRequest
import com.quaralia.ejs.jsbridge.Callback
import com.quaralia.ejs.jsbridge.IBridgeImpl
import com.quaralia.ejs.view.webview.EJSWebView
import com.quaralia.mobileframenew.mshield.myt.upperversion.R
import com.quaralia.mobileframenew.mshield.test.wxapi.YYZZEntryActivity
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.quaralia.workarea.bzt.ecapi.fixed.toJsonObject
import com.quaralia.workarea.bzt.util.BztCertHelper
import com.quaralia.workarea.bzt.util.BztCertUtil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.io.ByteArrayOutputStream
import java.io.File

import androidx.lifecycle.LifecycleOwner

import shared.pay.channel.PayHelper

import app.util.AppHelper
import shared.frame.app.support.helper.CertCleaner
import shared.frame.app.support.helper.CertState
import shared.frame.app.support.helper.VideoCompressor
import shared.frame.app.support.view.ConfirmDialog
import app.bridge.api.BridgeApi
import app.jsbridge2.JsCallbacks
import app.jsbridge2.JsResponseBuilder
import app.common.ConfigStore
import com.quaralia.frame.common.DelegateServiceManager
import shared.frame.common.util.crypto.CipherUtil
import platform.core.base.common.ui.ToastUtil
import app.common.util.MessageTipUtil
import app.framework.common.support.file.FileUtil
import shared.frame.common.util.tool.WebCacheUtil
import app.valvirio.auth.CacheManager
import app.util2.LifecycleContexts
import service.locator.ServiceLocator
import shared.frame.security.Sm2Crypto
import platform.module.web.bridge.JsBridgeRequest
import app.popup.DialogUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both bridge interfaces in one class. Being open with open handlers lets a subclass
 * replace a single operation while keeping the routing in callMethod and the name list in
 * provideMethodNames unchanged.
 */
open class MobileshieldNewApi : BridgeApi, IBridgeImpl {

    companion object {
        /** The name that pages call this API under. */
        const val RegisterName = "mobileShieldNewApi"
    }

    /**
     * Resolved once per instance. Its userInfo "userguid" is hashed into the business user name
     * when the key library is initialized, and it also forms the per-user ConfigStore key
     * "encPIN_<userguid>" that signData writes and modifyPIN reads.
     */
    val mCommonInfoProvider: ICommonInfoProvider

    init {
        // Set in init rather than at declaration so the lookup runs when the bridge object is
        // constructed; every handler that reads userInfo relies on this being non-null.
        mCommonInfoProvider = ServiceLocator.getService(ICommonInfoProvider::class.java)
    }

    /**
     * Mini program page paths selected by the ruteid code in dzyyzzCall. They are vars, so other
     * code can reassign them before a call; a code that matches none of the three leaves the path
     * empty.
     */
    object YYZZRute {
        var QRCODE = "pages/main-company/company/company"
        var DOWNLIST = "pages/main-company/company/download/licList/licList"
        var LICLIST = "pages/login/license-list/license-list"
    }

    /**
     * The names advertised to the bridge. Each must match a branch of callMethod character for
     * character, because a listed name with no branch falls into the empty else and the page
     * receives no answer.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val methods = ArrayList<String>()
        methods.add("getCertOperInstance")
        methods.add("getSignatureInstance")
        methods.add("getAsymmetricInstance")
        methods.add("applyUserCert")
        methods.add("applyEnterpriseCert")
        methods.add("updateEntInfo")
        methods.add("genUserCSR")
        methods.add("genEnterpriseUserCSR")
        methods.add("saveCert")
        methods.add("exportUserCert")
        methods.add("exportExChangeUserCert")
        methods.add("updateCert")
        methods.add("getCertInfo")
        methods.add("signData")
        methods.add("signDataP7")
        methods.add("signDataWithHashByte")
        methods.add("pubKeyEncrypt")
        methods.add("priKeyDecrypt")
        methods.add("priKeyLoopDecrypt")
        methods.add("blooenPriKeyDecrypt")
        methods.add("item_priKeyDecrypt")
        methods.add("item_priKeyLoopDecrypt")
        methods.add("item_blooenPriKeyDecrypt")
        methods.add("delayCert")
        methods.add("setPinCacheStatus")
        methods.add("getPinCacheStatus")
        methods.add("getSerialList")
        methods.add("getCertList")
        methods.add("getCertDetailInfo")
        methods.add("reApplyEnterpriseCert")
        methods.add("reApplyUserCert")
        methods.add("modifyPIN")
        methods.add("deleteKey")
        methods.add("cleanCache")
        methods.add("cleanCacheWithoutAlert")
        methods.add("saveUpFailed")
        methods.add("deleteUpFailed")
        methods.add("dzyyzzCall")
        methods.add("CNPay")
        methods.add("reloadHomeView")
        methods.add("compressImage")
        methods.add("compressVideo")
        methods.add("confirmWithWebView")
        return methods
    }

    /**
     * Passes the page's fragment as the LifecycleOwner and converts the org.json parameters to a
     * Gson JsonObject. The lambda given to every handler forwards to callback.applySuccess, so
     * error objects built by JsCallbacks or BztCertUtil also reach the page through applySuccess.
     * When the request carries no fragment, `?: return` leaves callMethod before the handler runs
     * and no callback is made.
     */
    override fun callMethod(methodName: String?, methodParam: JsBridgeRequest?, webView: EJSWebView?, param: JSONObject?, callback: Callback?) {//这里是方法参数及回调
        // An unknown methodName matches only the empty else branch, so it is silently ignored.
        when (methodName) {
            //证书接口
            "getCertOperInstance" -> getCertOperInstance(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getSignatureInstance" -> getSignatureInstance(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getAsymmetricInstance" -> getAsymmetricInstance(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "applyUserCert" -> applyUserCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "applyEnterpriseCert" -> applyEnterpriseCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "updateEntInfo" -> updateEntInfo(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "genUserCSR" -> genUserCSR(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "genEnterpriseUserCSR" -> genEnterpriseUserCSR(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "saveCert" -> saveCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "exportUserCert" -> exportUserCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "exportExChangeUserCert" -> exportExChangeUserCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "updateCert" -> updateCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getCertInfo" -> getCertInfo(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "signData" -> signData(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "signDataP7" -> signDataP7(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "signDataWithHashByte" -> signDataWithHashByte(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "pubKeyEncrypt" -> pubKeyEncrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "priKeyDecrypt" -> priKeyDecrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "priKeyLoopDecrypt" -> priKeyLoopDecrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "blooenPriKeyDecrypt" -> blooenPriKeyDecrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "item_priKeyDecrypt" -> item_priKeyDecrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "item_priKeyLoopDecrypt" -> item_priKeyLoopDecrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "item_blooenPriKeyDecrypt" -> item_blooenPriKeyDecrypt(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "delayCert" -> delayCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "setPinCacheStatus" -> setPinCacheStatus(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getPinCacheStatus" -> getPinCacheStatus(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getSerialList" -> getSerialList(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getCertList" -> getCertList(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "getCertDetailInfo" -> getCertDetailInfo(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "reApplyEnterpriseCert" -> reApplyEnterpriseCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "reApplyUserCert" -> reApplyUserCert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "modifyPIN" -> modifyPIN(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "deleteKey" -> deleteKey(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "cleanCache" -> cleanCache(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "cleanCacheWithoutAlert" -> cleanCacheWithoutAlert(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "saveUpFailed" -> saveUpFailed(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "deleteUpFailed" -> deleteUpFailed(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "dzyyzzCall" -> dzyyzzCall(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "CNPay" -> CNPay(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "reloadHomeView" -> reloadHomeView(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "compressImage" -> compressImage(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "compressVideo" -> compressVideo(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            "confirmWithWebView" -> confirmWithWebView(methodParam?.pageControl?.fragment
                    ?: return, param?.toJsonObject()) { callback?.applySuccess(it) }

            else -> {
            }
        }
    }

    /**
     * Builds the certificate-operation object. Without the permissions checked by
     * BztCertUtil.checkCertPermissions it returns with no callback. If CertState.mKey already
     * exists the work runs at once; otherwise the key library is initialized first and the work
     * runs from the initialize callback.
     */
    open fun getCertOperInstance(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // page!! is safe to rely on from callMethod, which never passes a null fragment; direct
        // callers must supply a non-null owner.
        val context = LifecycleContexts.findContext(page!!)
        if (!BztCertUtil.checkCertPermissions(page)) {
            return
        }
        if (CertState.mKey != null) {
            doCertOperateInstance(context, params, callback)
        } else {
            AppHelper.checkFirstStart(context)
            // The key instance is created here but published to CertState.mKey only inside the
            // initialize callback, so until initialization reports back other handlers still see
            // mKey as null.
            val mKeyWithPinInstance = MKeyFactory.getMKeyWithPinInstance()
            val userInfoStr = mCommonInfoProvider.userInfo.optString("userguid")
            val businessNo = ConfigStore.getString("businessno")
            val businessKey = ConfigStore.getString("businesskey")
            // The signing base string joins the configured business number, the MD5 of the
            // userguid and the business key, e.g. businessno "B1", MD5 "ab12", businesskey "K"
            // give "busiNo=B1&businessUserName=ab12&key=K"; its SHA-1 is passed to initialize as
            // the key.
            val base = "busiNo=" + businessNo + "&businessUserName=" + AppHelper.md5Hex(userInfoStr) + "&key=" + businessKey
            val newBusinessUserName = AppHelper.md5Hex(userInfoStr)
            val newBasek = AppHelper.sha1Hex(base)
            // Initialization is asynchronous from this method's point of view:
            // doCertOperateInstance and the callback to the page happen only when BztCertHelper
            // calls this lambda.
            BztCertHelper.initialize(context, newBusinessUserName, businessNo, newBasek) {
                CertState.mKey = mKeyWithPinInstance
                doCertOperateInstance(context, params, callback)
            }
        }
    }

    /**
     * Creates CertState.certOper from the page's certApplyNO, userCN, algorithm, algKeyLen and
     * isDouble fields. exportUserCert, exportExChangeUserCert, getCertInfo and getCertDetailInfo
     * all read the instance stored here.
     */
    open fun doCertOperateInstance(context: Context, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // Every field falls back to "" when absent, so a missing field is passed to the key
        // library as an empty string rather than rejected here.
        val certApplyNo = params?.get("certApplyNO")?.asString ?: ""
        val userCN = params?.get("userCN")?.asString ?: ""
        val algorithm = params?.get("algorithm")?.asString ?: ""
        var algKeyLen: Int
        val algKeyLenStr = params?.get("algKeyLen")?.asString ?: ""
        //是否双证书  1是双证书，0是单证书
        val isDouble = params?.get("isDouble")?.asString ?: ""
        // If MessageTipUtil.parseInt throws for algKeyLen, the page gets the format-error message
        // and certOper keeps its previous value.
        try {
            algKeyLen = MessageTipUtil.parseInt(algKeyLenStr)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_algkeylen_data_format_error))
            }
            return
        }

        // certOper is assigned even when the library returns null, so a failed call replaces any
        // earlier instance with null; only "1" for isDouble selects the double-certificate mode.
        CertState.certOper = CertState.mKey.setContext(context).getCertOperInstance(certApplyNo, userCN, algorithm, algKeyLen, TextUtils.equals("1", isDouble))
        if (CertState.certOper != null) {
            callback?.let { JsCallbacks.invokeSuccess(it) }
        } else {
            // The error code is rendered in hex for the message, e.g. resultCode 255 becomes "ff"
            // and -1 becomes "ffffffff", and the method name is attached so the page can tell
            // which call failed.
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "getCertOperInstance"), callback)
        }
    }

    /**
     * Same lazy initialization of CertState.mKey as getCertOperInstance, but without the
     * permission check. On success CertState.signature is set for signData, signDataP7 and
     * signDataWithHashByte.
     */
    open fun getSignatureInstance(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        if (CertState.mKey != null) {
            doGetSignatureInstance(context, params, callback)
        } else {
            AppHelper.checkFirstStart(context)
            val mKeyWithPinInstance = MKeyFactory.getMKeyWithPinInstance()
            val userInfoStr = mCommonInfoProvider.userInfo.optString("userguid")
            val businessNo = ConfigStore.getString("businessno")
            val businessKey = ConfigStore.getString("businesskey")
            val base = "busiNo=" + businessNo + "&businessUserName=" + AppHelper.md5Hex(userInfoStr) + "&key=" + businessKey
            val newBusinessUserName = AppHelper.md5Hex(userInfoStr)
            val newBasek = AppHelper.sha1Hex(base)
            BztCertHelper.initialize(context, newBusinessUserName, businessNo, newBasek) {
                CertState.mKey = mKeyWithPinInstance
                doGetSignatureInstance(context, params, callback)
            }
        }
    }

    /**
     * Unlike doCertOperateInstance, CertState.signature is replaced only on success, so a failed
     * call leaves the previous signature instance in place. The success callback runs before the
     * assignment.
     */
    open fun doGetSignatureInstance(context: Context, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val certApplyNo = params?.get("certApplyNO")?.asString ?: ""
        val userCN = params?.get("userCN")?.asString ?: ""
        val algorithm = params?.get("algorithm")?.asString ?: ""
        val signAlg = params?.get("signAlg")?.asString ?: ""

        // signAlg is passed alongside the algorithm; both default to "" when the page omits them.
        val signatureInstance = CertState.mKey.setContext(context).getSignatureInstance(certApplyNo, userCN, algorithm, signAlg)
        if (signatureInstance != null) {
            callback?.let {
                JsCallbacks.invokeSuccess(it)
            }
            CertState.signature = signatureInstance
        } else {
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "getSignatureInstance"), callback)
        }
    }

    /**
     * Same lazy initialization as getSignatureInstance, without a permission check; on success the
     * asymmetric instance is stored for pubKeyEncrypt, priKeyDecrypt, blooenPriKeyDecrypt and the
     * item_ single-instance variants.
     */
    open fun getAsymmetricInstance(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        if (CertState.mKey != null) {
            doGetAsymmetricInstance(context, params, callback)
        } else {
            AppHelper.checkFirstStart(context)
            val mKeyWithPinInstance = MKeyFactory.getMKeyWithPinInstance()
            val userInfoStr = mCommonInfoProvider.userInfo.optString("userguid")
            val businessNo = ConfigStore.getString("businessno")
            val businessKey = ConfigStore.getString("businesskey")
            val base = "busiNo=" + businessNo + "&businessUserName=" + AppHelper.md5Hex(userInfoStr) + "&key=" + businessKey
            val newBusinessUserName = AppHelper.md5Hex(userInfoStr)
            val newBasek = AppHelper.sha1Hex(base)
            BztCertHelper.initialize(context, newBusinessUserName, businessNo, newBasek) {
                CertState.mKey = mKeyWithPinInstance
                doGetAsymmetricInstance(context, params, callback)
            }
        }
    }

    /**
     * CertState.asymmetric is replaced only when the library returns an instance, so a failed call
     * keeps the earlier one usable.
     */
    open fun doGetAsymmetricInstance(context: Context, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val certApplyNo = params?.get("certApplyNO")?.asString ?: ""
        val userCN = params?.get("userCN")?.asString ?: ""
        val algorithm = params?.get("algorithm")?.asString ?: ""

        val asymmetricInstance = CertState.mKey.setContext(context)
                .getAsymmetricInstance(certApplyNo, userCN, algorithm)
        if (asymmetricInstance != null) {
            callback?.let {
                JsCallbacks.invokeSuccess(it)
            }
            CertState.asymmetric = asymmetricInstance
        } else {
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "getAsymmetricInstance"), callback)
        }
    }

    /**
     * Requests a personal certificate. The PIN check answers the page itself on failure. The PIN
     * is then kept under "temporary_cache", and this happens before the user name check, so it
     * stays stored even when the name is rejected. ApplyUserCertCallback reports the outcome from
     * BztCertHelper.
     */
    open fun applyUserCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        ConfigStore.putString("temporary_cache", pin)
        val month = params?.get("month")?.asString ?: ""
        MessageTipUtil.parseInt(month)
        val userName = params?.get("userName")?.asString ?: ""
        // Only an exactly empty name is rejected; a name made of spaces passes on to
        // BztCertUtil.getUserInfo.
        if (TextUtils.equals("", userName)) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_no_user_name))
            }
            return
        }

        val userInfo = BztCertUtil.getUserInfo(params)
        val parameter = params?.get("parameter")?.asString ?: ""

        // month and parameter are forwarded as strings; parameter is opaque here and goes to the
        // helper unchanged.
        BztCertHelper.applyUserCert(context, userInfo, month, pin, parameter, ApplyUserCertCallback(context, callback))
    }

    /**
     * Enterprise counterpart of applyUserCert: same PIN check and "temporary_cache" write, but no
     * name check, since the enterprise fields are gathered by BztCertUtil.getEntInfo and passed on
     * as they come.
     */
    open fun applyEnterpriseCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return

        ConfigStore.putString("temporary_cache", pin)

        val month = params?.get("month")?.asString ?: ""
        MessageTipUtil.parseInt(month)
        val enterpriseInfo = BztCertUtil.getEntInfo(params)
        val parameter = params?.get("parameter")?.asString ?: ""

        BztCertHelper.applyEnterpriseCert(context, enterpriseInfo, month, pin, parameter, ApplyEnterpriseCertCallback(context, callback))
    }

    /**
     * Updates enterprise data on the existing certificate; same PIN handling as
     * applyEnterpriseCert but no month, and UpdateEntInfoCallback reports the result.
     */
    open fun updateEntInfo(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        ConfigStore.putString("temporary_cache", pin)
        val enterpriseInfo = BztCertUtil.getEntInfo(params)
        val parameter = params?.get("parameter")?.asString ?: ""

        BztCertHelper.updateEntInfo(context, enterpriseInfo, pin, parameter, UpdateEntInfoCallback(context, callback))
    }

    /**
     * Generates a personal certificate request after the PIN check, "temporary_cache" write and
     * non-empty userName check; GenUserCsrCallback receives only the page callback, not the
     * context.
     */
    open fun genUserCSR(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        ConfigStore.putString("temporary_cache", pin)
        val userName = params?.get("userName")?.asString ?: ""
        if (TextUtils.equals("", userName)) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_no_user_name))
            }
            return
        }

        val userInfo = BztCertUtil.getUserInfo(params)

        BztCertHelper.genUserCSR(context, userInfo, pin, GenUserCsrCallback(callback))
    }

    /**
     * Enterprise request generation; it resolves the context only after the PIN has passed, so a
     * rejected PIN never touches the page owner.
     */
    open fun genEnterpriseUserCSR(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        ConfigStore.putString("temporary_cache", pin)
        val enterpriseInfo = BztCertUtil.getEntInfo(params)
        val context = LifecycleContexts.findContext(page!!)

        BztCertHelper.genEnterpriseCSR(context, enterpriseInfo, pin, GenEnterpriseUserCsrCallback(callback))
    }

    /**
     * Installs the signing and encryption certificates the server issued. The optional protection
     * fields are copied into EncKeyInfo only when non-empty, so absent ones keep EncKeyInfo's own
     * defaults. Unlike the apply handlers it does not write the PIN to "temporary_cache".
     */
    open fun saveCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val signCert = params?.get("signCert")?.asString ?: ""
        val encCert = params?.get("encCert")?.asString ?: ""
        val keyInfo = EncKeyInfo()
        val encKey = params?.get("encKey")?.asString ?: ""
        if (!TextUtils.equals("", encKey)) {
            keyInfo.encKey = encKey
        }
        val symAlg = params?.get("symAlg")?.asString ?: ""
        if (!TextUtils.equals("", symAlg)) {
            keyInfo.symAlg = symAlg
        }
        val encKeyType = params?.get("encKeyType")?.asString ?: ""
        if (!TextUtils.equals("", encKeyType)) {
            keyInfo.encKeyType = encKeyType
        }
        val pfxCertPin = params?.get("pfxCertPin")?.asString ?: ""
        if (!TextUtils.equals("", pfxCertPin)) {
            keyInfo.pfxCertPin = pfxCertPin
        }
        val protectedType = params?.get("protectedType")?.asString ?: ""

        // protectedType is passed even when empty; SaveCertCallback reports success or failure of
        // the install.
        BztCertHelper.saveCert(context, signCert, encCert, keyInfo, protectedType, pin, SaveCertCallback(context, callback))
    }

    /**
     * Reads CertState.certOper, so getCertOperInstance must have succeeded earlier. Whatever the
     * library returns is sent under "Cert" as a success; there is no error branch.
     */
    open fun exportUserCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val cert = CertState.certOper.setContext(LifecycleContexts.findContext(page!!)).exportUserCert()
        val jsonObject = JsonObject()
        jsonObject.addProperty("Cert", cert)
        callback?.let {
            JsCallbacks.invokeSuccess(it, jsonObject)
        }
    }

    /**
     * Same as exportUserCert for the exchange (encryption) certificate, also under the key "Cert".
     */
    open fun exportExChangeUserCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val cert = CertState.certOper.setContext(LifecycleContexts.findContext(page!!)).exportExChangeUserCert()
        val jsonObject = JsonObject()
        jsonObject.addProperty("Cert", cert)
        callback?.let {
            JsCallbacks.invokeSuccess(it, jsonObject)
        }
    }

    /**
     * Renews the certificate for month months after the PIN check and "temporary_cache" write;
     * UpdateCertCallback reports the result.
     */
    open fun updateCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        ConfigStore.putString("temporary_cache", pin)
        val month = params?.get("month")?.asString ?: ""
        MessageTipUtil.parseInt(month)
        val parameter = params?.get("parameter")?.asString ?: ""

        BztCertHelper.updateCert(context, pin, month, parameter, UpdateCertCallback(context, callback))
    }

    /**
     * Fills a JSON object with one certOper field per name in strArr. Array index i is stored
     * under strArr[i] and asks the library for field number i + 1, e.g. i = 0 asks for field 1 and
     * stores it as "version", i = 18 asks for field 19 as "subject_Email".
     */
    open fun getCertInfo(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val jsonObject = JsonObject()
        val strArr = arrayOf("version", "subject_CN",
                "serial", "issuer_C", "issuer_O", "issuer_OU", "issuer_ST",
                "issuer_CN", "issuer_L", "issuer_Email", "notBeforeTime", "notAfterTime",
                "subject_C", "subject_O", "subject_OU", "subject_ST", "", "subject_L", "subject_Email")
        // The range 0..18 must match the 19 names in strArr: a longer range throws
        // ArrayIndexOutOfBounds, a shorter one drops the last fields.
        for (i in 0..18) {
            jsonObject.addProperty(strArr[i], CertState.certOper.setContext(LifecycleContexts.findContext(page!!)).getCertInfo(i + 1))
        }
        callback?.let {
            JsCallbacks.invokeSuccess(it, jsonObject)
        }
    }

    /**
     * Signs raw bytes: inputData is Base64 with NO_WRAP decoding and is signed by
     * CertState.signature with the PIN. A thrown exception, for example from malformed Base64,
     * answers with the generic sign error.
     */
    open fun signData(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val inputData = params?.get("inputData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val context = LifecycleContexts.findContext(page!!)
        val signResultVo = try {
            CertState.signature.setContext(context).signDataWithByte(Base64.decode(inputData, Base64.NO_WRAP), pin)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_sign_data_error))
            }
            return
        }
        // resultCode 0 is success; any other code goes through goBackH5CallBackWithInvoke with its
        // hex form.
        if (signResultVo.resultCode == 0) {
            val base64Sign = signResultVo.signData
            val jsonObject = JsonObject()
            jsonObject.addProperty("signData", base64Sign)

            // Only a successful signature with a 6-character PIN remembers the PIN: a fixed marker
            // is inserted after the second character, e.g. "123456" becomes "12" + marker +
            // "3456", and the text is encrypted with Sm2Crypto.
            if (pin.length == 6) {
                var s = pin.substring(0, 2) + "epbzt@0228" + pin.substring(2, 6)
                try {
                    s = Sm2Crypto.encrypt(s)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Stored per user so that modifyPIN can compare the page's old PIN against it
                // after decrypting and removing the marker.
                val key = "encPIN_" + mCommonInfoProvider.userInfo.optString("userguid")
                ConfigStore.putString(key, s)
            }

            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } else {
            BztCertUtil.goBackH5CallBackWithInvoke(signResultVo.resultCode,
                    BztCertUtil.getErrorMessage(Integer.toHexString(signResultVo.resultCode), signResultVo.resultDesc, "signData"), callback)
        }
    }

    /**
     * PKCS#7-style variant. The library's return value is placed straight under "signData"; there
     * is no resultCode branch and the PIN is not remembered.
     */
    open fun signDataP7(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val inputData = params?.get("inputData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val context = LifecycleContexts.findContext(page!!)

        val signResultVo = try {
            CertState.signature.setContext(context)
                    .signDataByP7WithByte(Base64.decode(inputData, Base64.NO_WRAP), pin)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_sign_data_error))
            }
            return
        }
        val jsonObject = JsonObject()
        jsonObject.addProperty("signData", signResultVo)
        callback?.let {
            JsCallbacks.invokeSuccess(it, jsonObject)
        }
    }

    /**
     * Variant that signs through signDataWithHashByte. Failures answer with the library's
     * resultDesc through invokeError instead of goBackH5CallBackWithInvoke, and the PIN is not
     * remembered.
     */
    open fun signDataWithHashByte(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val inputData = params?.get("inputData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val context = LifecycleContexts.findContext(page!!)
        val signResultVo = try {
            CertState.signature.setContext(context).signDataWithHashByte(Base64.decode(inputData, Base64.NO_WRAP), pin)
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_sign_data_error))
            }
            return
        }
        if (signResultVo.resultCode == 0) {
            val jsonObject = JsonObject()
            jsonObject.addProperty("signData", signResultVo.signData)
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } else {
            callback?.let {
                JsCallbacks.invokeError(it, signResultVo.resultDesc)
            }
        }
    }

    /**
     * Encrypts inputData for the given certificate with CertState.asymmetric. It needs no PIN and
     * has no error branch: the library result is sent under "encData" as a success.
     */
    open fun pubKeyEncrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val inputData = params?.get("inputData")?.asString ?: ""
        val cert = params?.get("cert")?.asString ?: ""
        val encryptData = CertState.asymmetric.setContext(LifecycleContexts.findContext(page!!)).encrypt(cert, inputData)
        val jsonObject = JsonObject()
        jsonObject.addProperty("encData", encryptData)
        callback?.let {
            JsCallbacks.invokeSuccess(it, jsonObject)
        }
    }

    /**
     * Decrypts encData with CertState.asymmetric. A thrown exception gives the generic decrypt
     * error; a returned null or "" counts as failure and is described by mKey's lastError rather
     * than by the asymmetric instance.
     */
    open fun priKeyDecrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val encData = params?.get("encData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val context = LifecycleContexts.findContext(page!!)
        val data = try {
            CertState.asymmetric.setContext(context).decrypt(encData, pin)
        } catch (e: Exception) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_decrypt_data_error))
            }
            e.printStackTrace()
            return
        }
        if (data == null || "" == data) {
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "priKeyDecrypt"), callback)
        } else {
            val jsonObject = JsonObject()
            jsonObject.addProperty("outData", data)
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        }
    }

    /**
     * Searches for a certificate that can decrypt the data. Segments of encData are tried in order
     * against each server entry in certList.certs whose dognum equals the serial of a local
     * certificate; a new asymmetric instance is built for every match. The first success returns
     * outData plus the matching entry's JSON as certInfo. A failure whose description contains
     * "PIN" stops at once; when nothing succeeds the page gets the fixed decryption-failure error.
     */
    open fun priKeyLoopDecrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val encData = params?.get("encData")?.asString ?: ""

        // Segments are separated by "**_@@_##", e.g. "A**_@@_##B" gives ["A", "B"]; data without
        // the separator is one segment.
        val split = encData.split("**_@@_##")
        val context = LifecycleContexts.findContext(page!!)
        val certInfoList = BztCertUtil.getSerialList(context)
        // With no local certificates there is nothing to match against, so the page is told before
        // the server list is read.
        if (certInfoList.isEmpty()) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_has_no_local_cert))
            }
            return
        }
        // The server list is expected as {"certs": [ {dognum, certapplyno, certid, alg}, ... ]}.
        val certArr = params?.getAsJsonObject("certList")
        //本地证书和对应的数据
        if (certArr != null &&
                certArr.has("certs")
        ) {
            try {
                val jsonArray = certArr.getAsJsonArray("certs")
                for (originalData in split) {
                    // Loop order is segment, then server entry, then local certificate, so for
                    // each segment earlier server entries are tried before later ones.
                    for (j in 0 until jsonArray.size())
                        for (i in certInfoList.indices) {
                            val certObj = jsonArray.get(j) as JsonObject
                            val dognum = certObj.get("dognum").asString
                            if (TextUtils.equals(dognum, certInfoList[i]?.serial)) {

                                var certApplyNo = certObj.get("certapplyno").asString
                                val auxContainerCode = certObj.get("certid").asString
                                val alg = certObj.get("alg").asString
                                // When no instance can be built for this entry, `continue` moves
                                // on to the next local certificate.
                                val asymmetricInstance = CertState.mKey.setContext(context).getAsymmetricInstance(certApplyNo, auxContainerCode, alg)
                                        ?: continue
                                // "&&&" marks data encrypted in pieces. Each piece is decrypted
                                // with the same instance and the plain parts are joined in order,
                                // e.g. "X&&&Y" yields decrypt(X) + decrypt(Y).
                                if (originalData.contains("&&&")) {
                                    val originalDatas = originalData.split("&&&")
                                    var loopData = ""
                                    // 任一分段解密失败时改用下一张证书
                                    var allDecrypted = true
                                    for (k in originalDatas.indices) {
                                        val entData = originalDatas[k]
                                        val data = try {
                                            asymmetricInstance.setContext(context).decrypt(entData, pin)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            ""
                                        }
                                        if (!TextUtils.isEmpty(data)) {
                                            loopData += data
                                        } else {
                                            allDecrypted = false
                                            break
                                        }
                                    }
                                    // The pieced path never inspects lastError, so even a PIN
                                    // failure here just moves on to the next candidate.
                                    if (allDecrypted) {
                                        val jsonObject = JsonObject()
                                        jsonObject.addProperty("outData", loopData)
                                        jsonObject.addProperty("certInfo", certObj.toString())
                                        callback?.let {
                                            JsCallbacks.invokeSuccess(it, jsonObject)
                                        }
                                        return
                                    }
                                } else {
                                    // Single-piece data: unlike the pieced path, an exception here
                                    // ends the whole call with the generic decrypt error.
                                    val data = try {
                                        asymmetricInstance.setContext(context).decrypt(originalData, pin)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        callback?.let {
                                            JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_decrypt_data_error))
                                        }
                                        return
                                    }
                                    if (!TextUtils.isEmpty(data)) {
                                        val jsonObject = JsonObject()
                                        jsonObject.addProperty("outData", data)
                                        jsonObject.addProperty("certInfo", certObj.toString())
                                        callback?.let {
                                            JsCallbacks.invokeSuccess(it, jsonObject)
                                        }
                                        return
                                    } else {
                                        // An empty result consults mKey's lastError. A description
                                        // containing "PIN" is reported at once; any other failure
                                        // falls through to the next candidate.
                                        val resultVo = CertState.mKey.setContext(context).lastError
                                        val resultDesc = resultVo.resultDesc
                                        if (resultDesc.contains("PIN")) {
                                            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "priKeyLoopDecrypt"), callback)
                                            return
                                        }
                                    }
                                }
                            }
                        }
                }
                //都解密失败
                val errResult = context.getString(R.string.bzt_cert_decryption_failure)
                // Reached only after every segment and candidate has failed; it reports result
                // code 0 with the literal code string "b000057" and the localized failure text.
                BztCertUtil.goBackH5CallBackWithInvoke(0, BztCertUtil.getErrorMessage("b000057", errResult, "priKeyLoopDecrypt"), callback)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            // Without certList.certs there are no server entries to pair with local certificates.
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_not_obtain_server_certificate_list))
            }
        }
    }

    /**
     * Checks only whether the PIN can decrypt encData: success answers msg "true" and an empty
     * code and does not return the plain text. Failures use mKey's lastError, and the message
     * carries the tag "booleanPriKeyDecrypt".
     */
    open fun blooenPriKeyDecrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val encData = params?.get("encData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        val context = LifecycleContexts.findContext(page!!)
        val data = CertState.asymmetric.setContext(context).decrypt(encData, pin)
        val jsonObject = JsonObject()
        if (!TextUtils.isEmpty(data)) {
            jsonObject.addProperty("msg", "true")
            jsonObject.addProperty("code", "")
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } else {
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "booleanPriKeyDecrypt"), callback)
        }
    }

    /**
     * Same flow as priKeyDecrypt, but calls digest on CertState.asymmetric with the PIN instead of
     * decrypt; a non-empty result is returned under "outData".
     */
    open fun item_priKeyDecrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val encData = params?.get("encData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return

        val context = LifecycleContexts.findContext(page!!)
        val data = try {
            CertState.asymmetric.setContext(context).digest(encData, pin)
        } catch (e: Exception) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_decrypt_data_error))
            }
            e.printStackTrace()
            return
        }
        // A null or empty digest result counts as failure and is described by mKey's lastError.
        if (data == null || "" == data) {
            val resultVo = CertState.mKey.setContext(context).lastError
            val resultCode = resultVo.resultCode
            BztCertUtil.goBackH5CallBackWithInvoke(resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultCode), resultVo.resultDesc, "item_priKeyDecrypt"), callback)
        } else {
            val jsonObject = JsonObject()
            jsonObject.addProperty("outData", data)
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        }
    }

    /**
     * Same search as priKeyLoopDecrypt, using digest and without "&&&" piecing: each segment is
     * offered whole to every matching certificate. A thrown digest ends the call with the decrypt
     * error, and only a description containing "PIN" stops the search early.
     */
    open fun item_priKeyLoopDecrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return

        val encData = params?.get("encData")?.asString ?: ""

        val split = encData.split("**_@@_##")
        val context = LifecycleContexts.findContext(page!!)
        val certInfoList = BztCertUtil.getSerialList(context)
        if (certInfoList.isEmpty()) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_has_no_local_cert))
            }
            return
        }
        val certArr = params?.getAsJsonObject("certList")
        //本地证书和对应的数据
        if (certArr != null && certArr.has("certs")) {
            try {
                val jsonArray = certArr.getAsJsonArray("certs")
                for (originalData in split) {
                    for (j in 0 until jsonArray.size())
                        for (i in certInfoList.indices) {
                            val certObj = jsonArray.get(j) as JsonObject
                            val dognum = certObj.get("dognum").asString
                            if (TextUtils.equals(dognum, certInfoList[i]?.serial)) {

                                val certapplyno = certObj.get("certapplyno").asString ?: ""
                                val certid = certObj.get("certid").asString ?: ""
                                val alg = certObj.get("alg").asString ?: ""
                                // The instance is rebuilt for every match; when it cannot be
                                // built, `continue` tries the next local certificate.
                                val asymmetricCert = CertState.mKey.setContext(context).getAsymmetricInstance(certapplyno, certid, alg)
                                        ?: continue
                                val data = try {
                                    asymmetricCert.setContext(context).digest(originalData, pin)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback?.let {
                                        JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_decrypt_data_error))
                                    }
                                    return
                                }
                                // The first non-empty result answers the page and ends the search,
                                // so later matching certificates are not tried.
                                if (!TextUtils.isEmpty(data)) {
                                    val jsonObject = JsonObject()
                                    jsonObject.addProperty("outData", data)
                                    jsonObject.addProperty("certInfo", certObj.toString())
                                    callback?.let { cb -> JsCallbacks.invokeSuccess(cb, jsonObject) }
                                    return
                                } else {
                                    val resultVo = CertState.mKey.setContext(context).lastError
                                    val resultDesc = resultVo.resultDesc
                                    if (resultDesc.contains("PIN")) {
                                        BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "item_priKeyLoopDecrypt"), callback)
                                        return
                                    }
                                }
                            }
                        }
                }
                //都解密失败
                val errResult = context.getString(R.string.bzt_cert_decryption_failure)
                BztCertUtil.goBackH5CallBackWithInvoke(0, BztCertUtil.getErrorMessage("b000057", errResult, "item_priKeyLoopDecrypt"), callback)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_not_obtain_server_certificate_list))
            }
        }
    }

    /**
     * Yes/no check through digest: a non-empty result answers msg "true" and an empty code,
     * otherwise mKey's lastError is reported.
     */
    open fun item_blooenPriKeyDecrypt(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val encData = params?.get("encData")?.asString ?: ""
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return

        val context = LifecycleContexts.findContext(page!!)

        val data = CertState.asymmetric.setContext(context).digest(encData, pin)
        val jsonObject = JsonObject()
        if (!TextUtils.isEmpty(data)) {
            jsonObject.addProperty("msg", "true")
            jsonObject.addProperty("code", "")
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } else {
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "item_blooenPriKeyDecrypt"), callback)
        }
    }

    /**
     * Extends the certificate term by month months. Unlike the apply and update handlers it takes
     * no PIN and calls neither checkLocalPin nor the "temporary_cache" write.
     */
    open fun delayCert(activity: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(activity!!)
        val month = params?.get("month")?.asString ?: ""
        MessageTipUtil.parseInt(month)
        val parameter = params?.get("parameter")?.asString ?: ""

        BztCertHelper.delayCert(context, month, parameter, DelayCertCallback(context, callback))
    }

    /**
     * Controls the PIN cache in CertState.pinCache. isCache "1" with a PIN stores it encrypted by
     * CipherUtil under the name "PIN_CACHE_KEY"; "1" with an empty PIN is rejected and leaves any
     * earlier cache untouched.
     */
    open fun setPinCacheStatus(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val pin = params?.get("pin")?.asString ?: ""
        val cache = params?.get("isCache")?.asString ?: ""
        if (TextUtils.equals("1", cache)) {
            if (TextUtils.isEmpty(pin)) {
                callback?.let {
                    val context = LifecycleContexts.findContext(page!!)
                    JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_pin_lack_of_pin))
                }
            } else {
                CertState.pinCache = CipherUtil.encrypt("PIN_CACHE_KEY", pin)
                callback?.let {
                    JsCallbacks.invokeSuccess(it)
                }
            }
        } else {
            // Any isCache other than "1", including a missing one, clears the cache and still
            // reports success.
            CertState.pinCache = ""
            callback?.let {
                JsCallbacks.invokeSuccess(it)
            }
        }
    }

    /**
     * A null or empty pinCache is normalized to "" first, so the check below has two cases: ""
     * answers pin "" and isCache "0", anything else answers the decrypted PIN with isCache "1".
     */
    open fun getPinCacheStatus(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        if (TextUtils.isEmpty(CertState.pinCache)) {
            CertState.pinCache = ""
        }
        val pinCache = CertState.pinCache
        val jsonObject = JsonObject()
        if (TextUtils.equals("", pinCache)) {
            jsonObject.addProperty("pin", "")
            jsonObject.addProperty("isCache", "0")
        } else {
            jsonObject.addProperty("pin", CipherUtil.decrypt("PIN_CACHE_KEY", pinCache))
            jsonObject.addProperty("isCache", "1")
        }
        callback?.let {
            JsCallbacks.invokeSuccess(it, jsonObject)
        }
    }

    /**
     * Same permission check and lazy key initialization as getCertOperInstance, then lists the
     * local serials.
     */
    open fun getSerialList(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        if (!BztCertUtil.checkCertPermissions(page)) return
        if (CertState.mKey != null) {
            doGetSerialList(context, callback)
        } else {
            AppHelper.checkFirstStart(context)
            val mKeyWithPinInstance = MKeyFactory.getMKeyWithPinInstance()
            val userInfoStr = mCommonInfoProvider.userInfo.optString("userguid")
            val businessNo = ConfigStore.getString("businessno")
            val businessKey = ConfigStore.getString("businesskey")
            val base = "busiNo=" + businessNo + "&businessUserName=" + AppHelper.md5Hex(userInfoStr) + "&key=" + businessKey
            val newBusinessUserName = AppHelper.md5Hex(userInfoStr)
            val newBasek = AppHelper.sha1Hex(base)
            BztCertHelper.initialize(context, newBusinessUserName, businessNo, newBasek) {
                CertState.mKey = mKeyWithPinInstance
                doGetSerialList(context, callback)
            }
        }
    }

    /**
     * Joins the local serials with a comma after each one, e.g. serials A and B give "A,B,"; pages
     * splitting this must ignore the trailing empty item.
     */
    open fun doGetSerialList(context: Context, callback: ((JsonObject) -> Unit)?) {
        val certInfoList = CertState.mKey.setContext(context).userList

        if (certInfoList != null) {
            val builder = StringBuilder()
            for (i in 0 until certInfoList.certList.size) {
                builder.append(certInfoList.certList[i].serial).append(",")
            }
            val result = builder.toString()
            val jsonObject = JsonObject()
            jsonObject.addProperty("data", result)
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } else {
            val jsonObject = JsonObject()
            jsonObject.addProperty("data", "")
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        }
    }

    /**
     * Uses CertState.mKey directly, without the lazy initialization getSerialList performs, so an
     * earlier call must have set mKey. The list is serialized by Gson into a JSON string under
     * "data", not added as a nested array.
     */
    open fun getCertList(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        //获取本地证书列表
        val certInfoList = CertState.mKey.setContext(LifecycleContexts.findContext(page!!)).userList
        val jsonObject = JsonObject()
        if (certInfoList != null) {
            val listJson = Gson().toJson(certInfoList.certList)
            jsonObject.addProperty("data", listJson)
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } else {
            jsonObject.addProperty("data", "")
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        }
    }

    /**
     * Looks up the local certificate whose serial equals dognum and returns its fields. An empty
     * local list answers with an error; a list without a match answers success with data "".
     */
    open fun getCertDetailInfo(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val certInfoList = BztCertUtil.getSerialList(context)
        if (certInfoList.isEmpty()) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_no_local_certificate))
            }
            return
        }
        val dognum = params?.get("dognum")?.asString ?: ""
        val jsonObject = JsonObject()
        var i = 0
        while (i < certInfoList.size) {
            // Only the first certificate with an equal serial is used; the break stops the scan
            // after answering.
            if (TextUtils.equals(dognum, certInfoList[i]?.serial)) {
                jsonObject.addProperty("data", certInfoList[i]?.serial)
                jsonObject.addProperty("Serial", certInfoList[i]?.serial)
                jsonObject.addProperty("CertApplyNo", certInfoList[i]?.certApplyNo)
                jsonObject.addProperty("EndDate", certInfoList[i]?.endDate)
                jsonObject.addProperty("PublicKey", certInfoList[i]?.publicKey)
                jsonObject.addProperty("SignAlg", certInfoList[i]?.signAlg)
                jsonObject.addProperty("StartDate", certInfoList[i]?.startDate)
                jsonObject.addProperty("SubjectCN", certInfoList[i]?.subjectCN)
                jsonObject.addProperty("Subject", certInfoList[i]?.subject.toString())
                jsonObject.addProperty("Version", certInfoList[i]?.version)
                jsonObject.addProperty("Issuer", certInfoList[i]?.issuer.toString())
                // Both exports come from the current CertState.certOper, not from the matched list
                // entry, so they reflect whichever certificate getCertOperInstance last opened.
                jsonObject.addProperty("exportUserCert", CertState.certOper.setContext(context).exportUserCert())
                jsonObject.addProperty("exportExChangeUserCert", CertState.certOper.setContext(context).exportExChangeUserCert())
                callback?.let {
                    JsCallbacks.invokeSuccess(it, jsonObject)
                }
                break
            }
            i++
        }

        // i reaches the list size only when the loop ended without a break, so this answers "no
        // match" exactly once and never after a match.
        if (i >= certInfoList.size) {
            jsonObject.addProperty("data", "")
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        }
    }

    /**
     * Re-issues an existing enterprise certificate identified by certSerial (passed on as dognum);
     * same PIN check and "temporary_cache" write as applyEnterpriseCert, with no name check.
     */
    open fun reApplyEnterpriseCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return

        ConfigStore.putString("temporary_cache", pin)
        val dognum = params?.get("certSerial")?.asString ?: ""
        val enterpriseInfo = BztCertUtil.getEntInfo(params)
        val parameter = params?.get("parameter")?.asString ?: ""

        BztCertHelper.reApplyEnterpriseCert(context, enterpriseInfo, dognum, pin, parameter, ReApplyEnterpriseCertCallback(context, callback))
    }

    /**
     * Re-issues an existing personal certificate identified by certSerial; like applyUserCert it
     * stores the PIN before rejecting an empty userName.
     */
    open fun reApplyUserCert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        val pin = params?.get("pin")?.asString ?: ""
        if (!BztCertUtil.checkLocalPin(pin, callback)) return
        ConfigStore.putString("temporary_cache", pin)
        val dognum = params?.get("certSerial")?.asString ?: ""
        val userName = params?.get("userName")?.asString ?: ""
        if (TextUtils.equals("", userName)) {
            callback?.let {
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_cert_no_user_name))
            }
            return
        }
        val userInfo = BztCertUtil.getUserInfo(params)
        val parameter = params?.get("parameter")?.asString ?: ""

        BztCertHelper.reApplyUserCert(context, userInfo, dognum, pin, parameter, ReApplyUserCertCallback(context, callback))
    }

    /**
     * Decides whether to call the library's PIN change by comparing the page's old PIN with the
     * one signData remembered for this user.
     */
    open fun modifyPIN(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 修改证书pin
        val oldPin = params?.get("oldPin")?.asString ?: ""
        val newPin = params?.get("newPin")?.asString ?: ""
        var currentPin = ""
        val nativeOldPin = ConfigStore.getString("encPIN_" + mCommonInfoProvider.userInfo.optString("userguid"))
        if (!TextUtils.isEmpty(nativeOldPin)) {
            // If Sm2Crypto.decrypt throws, currentPin stays "" and the flow below takes the
            // no-saved-PIN path.
            try {
                currentPin = Sm2Crypto.decrypt(nativeOldPin)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // 保存时在pin码中间插入了标记串，解密后需要去掉
            if (currentPin.contains("epbzt@0228")) {
                // Removing the marker restores the entered PIN, e.g. "12" + marker + "3456"
                // becomes "123456".
                currentPin = currentPin.replace("epbzt@0228", "")
            }

        }
        // Case order matters: the empty check must come first, because an empty currentPin would
        // otherwise fail the comparison and be reported as a wrong old PIN.
        if (TextUtils.isEmpty(currentPin)) {
            //1:本地没有保存pin码，直接调用修改接口
            BztCertUtil.doModifyPinByCy(page, oldPin, newPin, callback)
        } else if (!TextUtils.equals(oldPin, currentPin)) {
            //2:用户输入的旧pin码与本地保存的不一致
            val msbErrorResult = JsonObject()
            // The failure reply is built by hand rather than through JsCallbacks: outer code 0
            // with the message, and a nested "result" whose code is this literal string.
            msbErrorResult.addProperty("code", "184549420")
            callback?.let {
                val resultFail = JsonObject()
                resultFail.addProperty("code", 0)
                resultFail.addProperty("msg", "用户pin码验证失败!")
                resultFail.add("result", msbErrorResult)
                it.invoke(resultFail)
            }

        } else if (!TextUtils.equals(oldPin, newPin)) {
            //3:本地保存了旧密码，验证也成功，再次调取修改方法
            BztCertUtil.doModifyPinByCy(page, oldPin, newPin, callback)

        } else {
            // 4:用户输入的（新旧）pin码相同
            callback?.let { JsCallbacks.invokeSuccess(it) }
        }


    }

    /**
     * Deletes the key through mKey; on success CertCleaner.clear runs before the success callback,
     * on failure mKey's lastError is reported. mKey must already be set.
     */
    open fun deleteKey(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 删除密钥
        val context = LifecycleContexts.findContext(page!!)
        if (CertState.mKey.setContext(context).deleteKey()) {
            CertCleaner.clear(context)
            callback?.let {
                JsCallbacks.invokeSuccess(it)
            }
        } else {
            val resultVo = CertState.mKey.setContext(context).lastError
            BztCertUtil.goBackH5CallBackWithInvoke(resultVo.resultCode, BztCertUtil.getErrorMessage(Integer.toHexString(resultVo.resultCode), resultVo.resultDesc, "deleteKey"), callback)
        }
    }

    open fun cleanCache(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 清除缓存
        val context = LifecycleContexts.findContext(page!!)
        // Only the exact size text "0B" counts as empty; any other value opens the confirmation
        // dialog showing that size.
        val cacheSize = CacheManager.getCacheSize()
        if (TextUtils.equals("0B", cacheSize)) {
            ToastUtil.show(context.getString(R.string.bzt_no_cache))
        } else {
            // Clearing happens only in the confirm listener; the dialog's other button has a null
            // listener and does nothing.
            DialogUtils.showConfirmDialog(context, context.getString(R.string.wpl_setting_clear_cache_now),
                    cacheSize,
                    DialogInterface.OnClickListener { _, _ ->

                        WebCacheUtil.clear()
                        FileUtil.delete(File(context.cacheDir.absolutePath))
                        context.deleteDatabase("webview.db")
                        context.deleteDatabase("webviewCache.db")
                        DelegateServiceManager.getDelegateService().clearCache()
                        DelegateServiceManager.getDelegateService().pauseRequests()
                        ToastUtil.show(context.getString(R.string.set_clear_cache_success))
                    }, null)
        }
    }

    /**
     * Runs the same clearing steps as the confirm branch of cleanCache at once, without checking
     * the size, and then answers success with no data.
     */
    open fun cleanCacheWithoutAlert(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        WebCacheUtil.clear()
        FileUtil.delete(File(context.cacheDir.absolutePath))
        context.deleteDatabase("webview.db")
        context.deleteDatabase("webviewCache.db")
        DelegateServiceManager.getDelegateService().clearCache()
        DelegateServiceManager.getDelegateService().pauseRequests()
        ToastUtil.show(context.getString(R.string.set_clear_cache_success))
        callback?.let {
            JsCallbacks.invokeSuccess(it, null)
        }
    }

    open fun saveUpFailed(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 将证书ID追加到指定名称的列表中
        val certID = params?.get("certID")?.asString ?: ""
        val listName = params?.get("listName")?.asString ?: ""

        // IDs are kept as one comma-joined string in ConfigStore under the page-given listName; an
        // ID already present is not added again, e.g. "a,b" plus "b" stays "a,b" and plus "c"
        // becomes "a,b,c".
        val localCertIDs = ConfigStore.getString(listName)
        if (!TextUtils.isEmpty(localCertIDs)) {
            val certs = localCertIDs.split(",")
            var isLoad = false
            for (oldCertID in certs) {
                if (TextUtils.equals(certID, oldCertID)) {
                    isLoad = true
                    break
                }
            }
            if (!isLoad)
                ConfigStore.putString(listName, "$localCertIDs,$certID")
        } else {
            ConfigStore.putString(listName, certID)
        }
    }

    open fun deleteUpFailed(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        // 从指定名称的列表中移除证书ID
        val certID = params?.get("certID")?.asString ?: ""
        val listName = params?.get("listName")?.asString ?: ""
        val localCertIDs = ConfigStore.getString(listName)
        // An empty or missing list is written back as "" and nothing else happens.
        if (TextUtils.isEmpty(localCertIDs)) {
            ConfigStore.putString(listName, "")
            return
        }
        // Rebuilds the list without every entry equal to certID, e.g. "a,b,a" minus "a" gives "b";
        // removing the only entry stores "".
        val certs = localCertIDs.split(",")
        val stringBuilder = StringBuilder()
        for (i in certs.indices) {
            if (!TextUtils.equals(certID, certs[i])) {
                if (stringBuilder.isEmpty()) {
                    stringBuilder.append(certs[i])
                } else {
                    stringBuilder.append(",").append(certs[i])
                }
            }
        }
        ConfigStore.putString(listName, stringBuilder.toString())
    }

    /**
     * Opens a mini program through the WeChat SDK at the page chosen by ruteid, passing qrdata as
     * the parm value, e.g. ruteid "DOWNLIST" with qrdata "x" gives the DOWNLIST path followed by
     * "?parm=x". An unknown ruteid yields "?parm=x" with no page path.
     */
    open fun dzyyzzCall(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val qrdata = params?.get("qrdata")?.asString ?: ""
        val ruteidCode = params?.get("ruteid")?.asString ?: ""
        var ruteid = ""
        when (ruteidCode) {
            "QRCODE" -> ruteid = YYZZRute.QRCODE
            "DOWNLIST" -> ruteid = YYZZRute.DOWNLIST
            "LICLIST" -> ruteid = YYZZRute.LICLIST
            else -> {
            }
        }
        // The same WX_PAY_APP_ID setting that CNPay uses identifies the app to the SDK here.
        val appId = ConfigStore.getString("WX_PAY_APP_ID")
        val path = "$ruteid?parm=$qrdata"

        // The SDK call runs on a new thread; the page owner is resolved inside it, so page must
        // still be non-null when the thread starts.
        Thread(Runnable {
            val context = LifecycleContexts.findContext(page!!)
            val api = WXAPIFactory.createWXAPI(context, appId)
            val req = WXLaunchMiniProgram.Req()
            req.userName = "gh_000000000000"
            req.path = path                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            req.miniprogramType = 2// 可选打开 开发版，体验版和正式版
            api.sendReq(req)
            if (AppHelper.isTestPackage()) {
                // The callback is handed to YYZZEntryActivity after sendReq; the answer to the
                // page comes from there, not from this method.
                YYZZEntryActivity.setCallback(callback)
            } else {
                com.quaralia.mobileframenew.mshield.test.wxapi.YYZZEntryActivity.setCallback(callback)
            }
        }).start()
    }


    /**
     * Starts a payment for authCode according to payType. The page context is cast to Activity, so
     * a context that is not an Activity throws ClassCastException.
     */
    open fun CNPay(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val context = LifecycleContexts.findContext(page!!)
        var payType = ""
        var authCode = ""
        authCode = params?.get("authCode")?.asString ?: ""
        payType = params?.get("payType")?.asString ?: ""

        var APPID: String? = ""

        APPID = ConfigStore.getString("WX_PAY_APP_ID")
        // An empty authCode is rejected before payType is looked at.
        if (TextUtils.isEmpty(authCode)) {
            callback?.let {
                it(JsResponseBuilder.error(context.getString(R.string.bzt_failed_to_get_authCode)))
            }
            return
        }
        if (payType == "ALIPAY") {
            // "9000" in resultStatus is treated as success; any other status answers an error text
            // that concatenates resultStatus, result and memo.
            PayHelper.payAlipay(context as Activity, authCode) { result ->
                if (TextUtils.equals("9000", result.resultStatus)) {
                    callback?.let { JsCallbacks.invokeSuccess(it, null) }
                } else {
                    callback?.let { it(JsResponseBuilder.error("resultStatus=${result.resultStatus}result=${result.result}memo=${result.memo}")) }
                }
            }
        } else if (payType == "WXPAY") {
            // The app id is required only for "WXPAY"; "ALIPAY" works without it.
            if (TextUtils.isEmpty(APPID)) {
                callback?.let {
                    it(JsResponseBuilder.error(context.getString(R.string.bzt_failed_to_get_appId)))
                }
                return
            }
            val msgApi = WXAPIFactory.createWXAPI(context, APPID, true)
            // 将该app注册到weixin
            msgApi.registerApp(APPID)
            // This branch does not pass or answer the callback, so the outcome of this payment
            // reaches the page through some other route.
            PayHelper.payWechat(context as Activity, APPID, authCode)
        } else {
            callback?.let {
                it(JsResponseBuilder.error(context.getString(R.string.bzt_failed_to_get_payType)))
            }
        }
    }

    /**
     * Requests user info through SimpleRequest and returns the response object unchanged on
     * success, or errorText through invokeError on failure.
     */
    open fun reloadHomeView(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        val userInfo = BztApiCall.getUserInfo()
        SimpleRequest(userInfo, object : SimpleCallBack<JsonObject> {
            override fun onResponse(data: JsonObject?) {
                callback?.let {
                    JsCallbacks.invokeSuccess(it, data)
                }
            }

            override fun onFailure(errorCode: Int, errorText: String?, data: JsonObject?) {
                callback?.let {
                    JsCallbacks.invokeError(it, errorText)
                }
            }
        }).call()
    }

    /**
     * Expects a data URL: the text after the first comma is Base64-decoded into a Bitmap,
     * re-encoded as JPEG at quality 40 and returned as a "data:image/jpeg;base64," URL under
     * "image".
     */
    open fun compressImage(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        try {
            val imageBase64 = params?.get("image")?.asString ?: ""
            // Input without a comma makes index 1 throw, and bytes that are not an image give a
            // null bitmap whose compress call throws; both land in the catch and answer the
            // compression-failure message.
            val bytes = Base64.decode(imageBase64.split(",")[1], Base64.DEFAULT)
            //生成bitmap
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            val baos = ByteArrayOutputStream()
            //压缩bitmap到输出流中
            bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos)
            // Base64.DEFAULT inserts line breaks into long output, so the returned data URL can
            // contain newlines.
            val result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
            val jsonObject = JsonObject()
            jsonObject.addProperty("image", "data:image/jpeg;base64,$result")
            callback?.let {
                JsCallbacks.invokeSuccess(it, jsonObject)
            }
        } catch (e: Exception) {
            callback?.let {
                val context = LifecycleContexts.findContext(page!!)
                JsCallbacks.invokeError(it, context.getString(R.string.bzt_image_compression_failure))
            }
        }
    }

    /**
     * All work is delegated to VideoCompressor, which receives the page, parameters and callback
     * and answers the page itself.
     */
    open fun compressVideo(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        VideoCompressor(page, params, callback).start()
    }

    /**
     * Shows a ConfirmDialog and reports the pressed button to the page as "which". An empty
     * message is rejected with a string from another module's resources.
     */
    open fun confirmWithWebView(page: LifecycleOwner?, params: JsonObject?, callback: ((JsonObject) -> Unit)?) {
        var message = ""
        var title = ""
        var cancelable = true
        var buttonLabels: JsonArray? = null
        message = params?.get("message")?.asString ?: ""
        title = params?.get("title")?.asString ?: ""
        // Only "0" makes the dialog non-cancelable; a missing or any other value leaves it
        // cancelable.
        cancelable = !TextUtils.equals("0", params?.get("cancelable")?.asString)
        buttonLabels = params?.getAsJsonArray("buttonLabels")
        if (TextUtils.isEmpty(message)) {
            callback?.let {
                val context = LifecycleContexts.findContext(page!!)
                JsCallbacks.invokeError(it, context.getString(com.quaralia.baidumap.R.string.status_request_error))
            }
            return
        }


        val confirmDialog = ConfirmDialog()
        confirmDialog.setTitle(title)
        confirmDialog.setContent(message)
        confirmDialog.isCancelable = cancelable
        val context = LifecycleContexts.findContext(page!!)
        // Without buttonLabels the labels default to the platform cancel and ok strings, giving
        // the two-button layout.
        val labels = parseJsonArray(buttonLabels, arrayOf<String?>(context.getString(android.R.string.cancel), context.getString(android.R.string.ok)))
        if (labels != null) {
            // One label shows only a positive button that reports which 0. Two or more labels use
            // labels[0] for the negative button (which 0) and labels[1] for the positive one
            // (which 1); further labels are ignored. An empty array applies neither branch.
            if (labels.size == 1) {
                // setPositiveButton
                confirmDialog.setPositiveText(labels[0])
                confirmDialog.setPositiveClickListener(View.OnClickListener {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("which", 0)
                    callback?.let {
                        JsCallbacks.invokeSuccess(it, jsonObject)
                    }
                })
                confirmDialog.setShowCancelButton(false)
            } else if (labels.size > 1) {
                // setPositiveButton
                confirmDialog.setPositiveText(labels[1])
                confirmDialog.setShowCancelButton(true)
                //  setNegativeButton
                confirmDialog.setNegativeText(labels[0])
                confirmDialog.setNegativeClickListener(View.OnClickListener {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("which", 0)
                    callback?.let {
                        JsCallbacks.invokeSuccess(it, jsonObject)
                    }
                })
                confirmDialog.setPositiveClickListener(View.OnClickListener {
                    val jsonObject = JsonObject()
                    jsonObject.addProperty("which", 1)
                    callback?.let {
                        JsCallbacks.invokeSuccess(it, jsonObject)
                    }
                })
            }

            try {
                // Errors while showing, such as no activity being found for page, are caught and
                // printed.
                confirmDialog.show(LifecycleContexts.findActivity(page!!)?.supportFragmentManager!!, "ejs_dialog")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 辅助方法：从 JsonArray 解析字符串数组
     */
    open fun parseJsonArray(array: JsonArray?, default: Array<String?>?): Array<String?>? {
        // Returns default when array is null. Otherwise result switches to a new array before it
        // is filled, so if an element cannot be read as a string the partly filled array is
        // returned, e.g. ["OK", {}] gives ["OK", null], not the default.
        var result = default
        if (array != null) {
            try {
                val labels = arrayOfNulls<String>(array.size())
                result = labels
                for (i in 0 until array.size()) {
                    labels[i] = array.get(i).asString
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }
}
