/*
 * Exposes 43 named JS bridge calls and forwards each one to the MobileshieldNewApi method of the
 * same name, passing the injected HostActivity, the JSON params and the single callback. The host
 * injects the activity first and then calls invoke. The MobileshieldNewApi instance is created
 * lazily and reused for every call. provideMethodNames lists the same 43 strings as the invoke
 * branches, in the same order, and the blacklist, check list and whitelist providers return an
 * empty set for every name. A new method therefore needs a branch in invoke, an entry in the name
 * list and a branch in each of the three when blocks.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.workarea.bzt.ecapi.MobileshieldNewApi
import com.google.gson.JsonObject
import app.host.HostActivity

/**
 * Routes JS bridge calls of the "mobileShieldNewApi" plugin to [MobileshieldNewApi].
 */
@Keep
class MobileshieldNewApiWrapper : JsBridge<HostActivity> {

    /**
     * Created on first access, either by invoke or by provideApi, and shared by every later call.
     * Kotlin's default lazy is synchronized, so concurrent first accesses still get a single
     * instance.
     */
    val api by lazy { MobileshieldNewApi() }
    /**
     * Passed as the first argument to every forwarded method. It must be set through
     * injectLifecycleOwner before invoke reaches a matching branch, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: HostActivity

    /**
     * A second injection replaces the earlier activity, so later calls go to the new one.
     */
    override fun injectLifecycleOwner(l: HostActivity) {
        lifecycleOwner = l
    }

    /**
     * Returns Unit, so any result reaches the JS side only through callback, as handed to the
     * called MobileshieldNewApi method. Whether and when callback fires is up to that method.
     */
    override fun invoke(
        apiName: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject?) -> Unit)?,
        callbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // Null or empty names stop here, before lifecycleOwner or api is read, so this path never
        // creates the api instance and cannot throw on an uninjected activity. The callback is not
        // called.
        if (methodName.isNullOrEmpty()) return

        // Matching is exact and case-sensitive, so "cnpay" or "signdata" falls into the empty
        // else: nothing runs and no callback fires. Example: methodName "signDataP7" runs only
        // api.signDataP7(lifecycleOwner, params, callback). Every branch has this shape and
        // differs only in the method it calls.
        when (methodName) {
            "getCertOperInstance" -> api.getCertOperInstance(lifecycleOwner, params, callback)
            "getSignatureInstance" -> api.getSignatureInstance(lifecycleOwner, params, callback)
            "getAsymmetricInstance" -> api.getAsymmetricInstance(lifecycleOwner, params, callback)
            "applyUserCert" -> api.applyUserCert(lifecycleOwner, params, callback)
            "applyEnterpriseCert" -> api.applyEnterpriseCert(lifecycleOwner, params, callback)
            "updateEntInfo" -> api.updateEntInfo(lifecycleOwner, params, callback)
            "genUserCSR" -> api.genUserCSR(lifecycleOwner, params, callback)
            "genEnterpriseUserCSR" -> api.genEnterpriseUserCSR(lifecycleOwner, params, callback)
            "saveCert" -> api.saveCert(lifecycleOwner, params, callback)
            "exportUserCert" -> api.exportUserCert(lifecycleOwner, params, callback)
            "exportExChangeUserCert" -> api.exportExChangeUserCert(lifecycleOwner, params, callback)
            "updateCert" -> api.updateCert(lifecycleOwner, params, callback)
            "getCertInfo" -> api.getCertInfo(lifecycleOwner, params, callback)
            "signData" -> api.signData(lifecycleOwner, params, callback)
            "signDataP7" -> api.signDataP7(lifecycleOwner, params, callback)
            "signDataWithHashByte" -> api.signDataWithHashByte(lifecycleOwner, params, callback)
            "pubKeyEncrypt" -> api.pubKeyEncrypt(lifecycleOwner, params, callback)
            "priKeyDecrypt" -> api.priKeyDecrypt(lifecycleOwner, params, callback)
            "priKeyLoopDecrypt" -> api.priKeyLoopDecrypt(lifecycleOwner, params, callback)
            "blooenPriKeyDecrypt" -> api.blooenPriKeyDecrypt(lifecycleOwner, params, callback)
            "item_priKeyDecrypt" -> api.item_priKeyDecrypt(lifecycleOwner, params, callback)
            "item_priKeyLoopDecrypt" -> api.item_priKeyLoopDecrypt(lifecycleOwner, params, callback)
            "item_blooenPriKeyDecrypt" -> api.item_blooenPriKeyDecrypt(lifecycleOwner, params, callback)
            "delayCert" -> api.delayCert(lifecycleOwner, params, callback)
            "setPinCacheStatus" -> api.setPinCacheStatus(lifecycleOwner, params, callback)
            "getPinCacheStatus" -> api.getPinCacheStatus(lifecycleOwner, params, callback)
            "getSerialList" -> api.getSerialList(lifecycleOwner, params, callback)
            "getCertList" -> api.getCertList(lifecycleOwner, params, callback)
            "getCertDetailInfo" -> api.getCertDetailInfo(lifecycleOwner, params, callback)
            "reApplyEnterpriseCert" -> api.reApplyEnterpriseCert(lifecycleOwner, params, callback)
            "reApplyUserCert" -> api.reApplyUserCert(lifecycleOwner, params, callback)
            "modifyPIN" -> api.modifyPIN(lifecycleOwner, params, callback)
            "deleteKey" -> api.deleteKey(lifecycleOwner, params, callback)
            "cleanCache" -> api.cleanCache(lifecycleOwner, params, callback)
            "cleanCacheWithoutAlert" -> api.cleanCacheWithoutAlert(lifecycleOwner, params, callback)
            "saveUpFailed" -> api.saveUpFailed(lifecycleOwner, params, callback)
            "deleteUpFailed" -> api.deleteUpFailed(lifecycleOwner, params, callback)
            "dzyyzzCall" -> api.dzyyzzCall(lifecycleOwner, params, callback)
            "CNPay" -> api.CNPay(lifecycleOwner, params, callback)
            "reloadHomeView" -> api.reloadHomeView(lifecycleOwner, params, callback)
            "compressImage" -> api.compressImage(lifecycleOwner, params, callback)
            "compressVideo" -> api.compressVideo(lifecycleOwner, params, callback)
            "confirmWithWebView" -> api.confirmWithWebView(lifecycleOwner, params, callback)

            else -> {}
        }

    }

    /**
     * Returns the same lazy instance that invoke uses, so calling this also creates it if no call
     * has run yet.
     */
    override fun provideApi(): MobileshieldNewApi {
        return api
    }

    /**
     * Fixed identifier for this wrapper, distinct from "jjEjsApi" in JJEJSApiWrapper. It is a
     * literal and not derived from the class name, so renaming the class leaves it unchanged.
     */
    override fun provideApiName(): String {
        return "mobileShieldNewApi"
    }

    /**
     * Builds a new list on each call with the 43 names in the order of the invoke branches. A name
     * listed here but missing from invoke would hit invoke's empty else. A branch added to invoke
     * but not listed here is absent from this result.
     */
    override fun provideMethodNames(): ArrayList<String> {
        // apply returns the list itself after the adds. Because the ArrayList is fresh on each
        // call, a caller that modifies it does not change later results.
        return arrayListOf<String>().apply {
            add("getCertOperInstance")
            add("getSignatureInstance")
            add("getAsymmetricInstance")
            add("applyUserCert")
            add("applyEnterpriseCert")
            add("updateEntInfo")
            add("genUserCSR")
            add("genEnterpriseUserCSR")
            add("saveCert")
            add("exportUserCert")
            add("exportExChangeUserCert")
            add("updateCert")
            add("getCertInfo")
            add("signData")
            add("signDataP7")
            add("signDataWithHashByte")
            add("pubKeyEncrypt")
            add("priKeyDecrypt")
            add("priKeyLoopDecrypt")
            add("blooenPriKeyDecrypt")
            add("item_priKeyDecrypt")
            add("item_priKeyLoopDecrypt")
            add("item_blooenPriKeyDecrypt")
            add("delayCert")
            add("setPinCacheStatus")
            add("getPinCacheStatus")
            add("getSerialList")
            add("getCertList")
            add("getCertDetailInfo")
            add("reApplyEnterpriseCert")
            add("reApplyUserCert")
            add("modifyPIN")
            add("deleteKey")
            add("cleanCache")
            add("cleanCacheWithoutAlert")
            add("saveUpFailed")
            add("deleteUpFailed")
            add("dzyyzzCall")
            add("CNPay")
            add("reloadHomeView")
            add("compressImage")
            add("compressVideo")
            add("confirmWithWebView")
        }
    }

    /**
     * Every branch, including else, returns a new empty HashSet. The result is therefore the same
     * for all 43 names and for null or unknown ones. To give one method its own entries, change
     * only that branch.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getCertOperInstance" -> hashSetOf()
            "getSignatureInstance" -> hashSetOf()
            "getAsymmetricInstance" -> hashSetOf()
            "applyUserCert" -> hashSetOf()
            "applyEnterpriseCert" -> hashSetOf()
            "updateEntInfo" -> hashSetOf()
            "genUserCSR" -> hashSetOf()
            "genEnterpriseUserCSR" -> hashSetOf()
            "saveCert" -> hashSetOf()
            "exportUserCert" -> hashSetOf()
            "exportExChangeUserCert" -> hashSetOf()
            "updateCert" -> hashSetOf()
            "getCertInfo" -> hashSetOf()
            "signData" -> hashSetOf()
            "signDataP7" -> hashSetOf()
            "signDataWithHashByte" -> hashSetOf()
            "pubKeyEncrypt" -> hashSetOf()
            "priKeyDecrypt" -> hashSetOf()
            "priKeyLoopDecrypt" -> hashSetOf()
            "blooenPriKeyDecrypt" -> hashSetOf()
            "item_priKeyDecrypt" -> hashSetOf()
            "item_priKeyLoopDecrypt" -> hashSetOf()
            "item_blooenPriKeyDecrypt" -> hashSetOf()
            "delayCert" -> hashSetOf()
            "setPinCacheStatus" -> hashSetOf()
            "getPinCacheStatus" -> hashSetOf()
            "getSerialList" -> hashSetOf()
            "getCertList" -> hashSetOf()
            "getCertDetailInfo" -> hashSetOf()
            "reApplyEnterpriseCert" -> hashSetOf()
            "reApplyUserCert" -> hashSetOf()
            "modifyPIN" -> hashSetOf()
            "deleteKey" -> hashSetOf()
            "cleanCache" -> hashSetOf()
            "cleanCacheWithoutAlert" -> hashSetOf()
            "saveUpFailed" -> hashSetOf()
            "deleteUpFailed" -> hashSetOf()
            "dzyyzzCall" -> hashSetOf()
            "CNPay" -> hashSetOf()
            "reloadHomeView" -> hashSetOf()
            "compressImage" -> hashSetOf()
            "compressVideo" -> hashSetOf()
            "confirmWithWebView" -> hashSetOf()

            else -> hashSetOf()
        }
    }

    /**
     * Same pattern as the blacklist: a freshly allocated empty set for every input, so one
     * caller's edits never reach another's.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getCertOperInstance" -> hashSetOf()
            "getSignatureInstance" -> hashSetOf()
            "getAsymmetricInstance" -> hashSetOf()
            "applyUserCert" -> hashSetOf()
            "applyEnterpriseCert" -> hashSetOf()
            "updateEntInfo" -> hashSetOf()
            "genUserCSR" -> hashSetOf()
            "genEnterpriseUserCSR" -> hashSetOf()
            "saveCert" -> hashSetOf()
            "exportUserCert" -> hashSetOf()
            "exportExChangeUserCert" -> hashSetOf()
            "updateCert" -> hashSetOf()
            "getCertInfo" -> hashSetOf()
            "signData" -> hashSetOf()
            "signDataP7" -> hashSetOf()
            "signDataWithHashByte" -> hashSetOf()
            "pubKeyEncrypt" -> hashSetOf()
            "priKeyDecrypt" -> hashSetOf()
            "priKeyLoopDecrypt" -> hashSetOf()
            "blooenPriKeyDecrypt" -> hashSetOf()
            "item_priKeyDecrypt" -> hashSetOf()
            "item_priKeyLoopDecrypt" -> hashSetOf()
            "item_blooenPriKeyDecrypt" -> hashSetOf()
            "delayCert" -> hashSetOf()
            "setPinCacheStatus" -> hashSetOf()
            "getPinCacheStatus" -> hashSetOf()
            "getSerialList" -> hashSetOf()
            "getCertList" -> hashSetOf()
            "getCertDetailInfo" -> hashSetOf()
            "reApplyEnterpriseCert" -> hashSetOf()
            "reApplyUserCert" -> hashSetOf()
            "modifyPIN" -> hashSetOf()
            "deleteKey" -> hashSetOf()
            "cleanCache" -> hashSetOf()
            "cleanCacheWithoutAlert" -> hashSetOf()
            "saveUpFailed" -> hashSetOf()
            "deleteUpFailed" -> hashSetOf()
            "dzyyzzCall" -> hashSetOf()
            "CNPay" -> hashSetOf()
            "reloadHomeView" -> hashSetOf()
            "compressImage" -> hashSetOf()
            "compressVideo" -> hashSetOf()
            "confirmWithWebView" -> hashSetOf()

            else -> hashSetOf()
        }
    }

    /**
     * Also empty for every name. The three providers share one branch layout, so a method added to
     * invoke should get a matching branch in each of them to keep them aligned.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        return when (methodName) {
            "getCertOperInstance" -> hashSetOf()
            "getSignatureInstance" -> hashSetOf()
            "getAsymmetricInstance" -> hashSetOf()
            "applyUserCert" -> hashSetOf()
            "applyEnterpriseCert" -> hashSetOf()
            "updateEntInfo" -> hashSetOf()
            "genUserCSR" -> hashSetOf()
            "genEnterpriseUserCSR" -> hashSetOf()
            "saveCert" -> hashSetOf()
            "exportUserCert" -> hashSetOf()
            "exportExChangeUserCert" -> hashSetOf()
            "updateCert" -> hashSetOf()
            "getCertInfo" -> hashSetOf()
            "signData" -> hashSetOf()
            "signDataP7" -> hashSetOf()
            "signDataWithHashByte" -> hashSetOf()
            "pubKeyEncrypt" -> hashSetOf()
            "priKeyDecrypt" -> hashSetOf()
            "priKeyLoopDecrypt" -> hashSetOf()
            "blooenPriKeyDecrypt" -> hashSetOf()
            "item_priKeyDecrypt" -> hashSetOf()
            "item_priKeyLoopDecrypt" -> hashSetOf()
            "item_blooenPriKeyDecrypt" -> hashSetOf()
            "delayCert" -> hashSetOf()
            "setPinCacheStatus" -> hashSetOf()
            "getPinCacheStatus" -> hashSetOf()
            "getSerialList" -> hashSetOf()
            "getCertList" -> hashSetOf()
            "getCertDetailInfo" -> hashSetOf()
            "reApplyEnterpriseCert" -> hashSetOf()
            "reApplyUserCert" -> hashSetOf()
            "modifyPIN" -> hashSetOf()
            "deleteKey" -> hashSetOf()
            "cleanCache" -> hashSetOf()
            "cleanCacheWithoutAlert" -> hashSetOf()
            "saveUpFailed" -> hashSetOf()
            "deleteUpFailed" -> hashSetOf()
            "dzyyzzCall" -> hashSetOf()
            "CNPay" -> hashSetOf()
            "reloadHomeView" -> hashSetOf()
            "compressImage" -> hashSetOf()
            "compressVideo" -> hashSetOf()
            "confirmWithWebView" -> hashSetOf()

            else -> hashSetOf()
        }
    }

    /**
     * Constant 3, the same value JJEJSApiWrapper returns. Nothing in this class reads it.
     */
    override fun provideApiLevel(): Int {
        return 3
    }

}
