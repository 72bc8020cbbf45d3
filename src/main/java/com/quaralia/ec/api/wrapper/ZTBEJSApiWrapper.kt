/*
 * Routes 32 string-named operations to the matching members of one lazily created ZTBEJSApi, for a
 * JsBridge registered as "ztbEjsApi" at level 3. injectLifecycleOwner must run before invoke,
 * since every dispatched call passes the injected owner together with the caller's params and
 * firstCallback. provideMethodNames and invoke hold the same 32 names, though in different orders.
 * The three list providers answer each name, known or not, with a new empty set.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep

import com.quaralia.workarea.bzt.ecapi.ZTBEJSApi
import com.google.gson.JsonObject

import java.util.HashMap
import java.util.HashSet

import androidx.lifecycle.LifecycleOwner

import app.bridge.api.JsBridge

/**
 * The androidx Keep annotation marks the class so it is not removed when the code is minified at
 * build time.
 */
@Keep
class ZTBEJSApiWrapper : JsBridge<LifecycleOwner> {

    /**
     * 外部注入
     */
    lateinit var lifecycleOwner: LifecycleOwner

    /**
     * Replaces any earlier owner. Because invoke reads the field at each call, only calls made
     * after this one see the new owner.
     */
    override fun injectLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner
    }

    /**
     * Returns a new list on each call. Every entry has a branch in invoke's when, and both places
     * must use identical spelling. For example, "AlipayFaceIdentify" keeps its capital A in both;
     * if the two lists drift apart, a listed name would reach the empty else.
     */
    override fun provideMethodNames() = arrayListOf(
        "clearWebViewCache",
        "loginOut",
        "startWXPay",
        "commonAppCallBack",
        "skipOpenPage",
        "goBackApp",
        "startAPVerify",
        "AlipayFaceIdentify",
        "reloadHomeView",
        "compressImage",
        "saveEncPIN",
        "getEncPIN",
        "compareEncPIN",
        "ifSaveEncPIN",
        "clearPin",
        "getURLScheme",
        "tencentFaceVerity",
        "setStatusBarFontIconDark",
        "launchWXMiniProgram",
        "mqttReconnect",
        "mqttDisconnect",
        "addCalendarEvent",
        "saveBase64Image",
        "wxMiniProgramsCall",
        "getContactsContract",
        "isHardwareDetected",
        "hasEnrolledFingerprints",
        "setFingerprint",
        "verifyFingerprint",
        "getFingerprintStatus",
        "setFingerprintStatus",
        "loadBZT"
    )
    
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        // Every branch, and else, builds a fresh empty HashSet. The result is therefore an empty
        // set for all 32 names, for unknown names and for null, and a caller may modify it without
        // affecting any other call.
        return when (methodName) {
                "startAPVerify" -> hashSetOf()
                "hasEnrolledFingerprints" -> hashSetOf()
                "AlipayFaceIdentify" -> hashSetOf()
                "verifyFingerprint" -> hashSetOf()
                "clearWebViewCache" -> hashSetOf()
                "isHardwareDetected" -> hashSetOf()
                "startWXPay" -> hashSetOf()
                "compareEncPIN" -> hashSetOf()
                "skipOpenPage" -> hashSetOf()
                "getContactsContract" -> hashSetOf()
                "commonAppCallBack" -> hashSetOf()
                "setFingerprintStatus" -> hashSetOf()
                "mqttReconnect" -> hashSetOf()
                "launchWXMiniProgram" -> hashSetOf()
                "reloadHomeView" -> hashSetOf()
                "getFingerprintStatus" -> hashSetOf()
                "saveBase64Image" -> hashSetOf()
                "tencentFaceVerity" -> hashSetOf()
                "mqttDisconnect" -> hashSetOf()
                "goBackApp" -> hashSetOf()
                "loadBZT" -> hashSetOf()
                "getEncPIN" -> hashSetOf()
                "ifSaveEncPIN" -> hashSetOf()
                "wxMiniProgramsCall" -> hashSetOf()
                "setFingerprint" -> hashSetOf()
                "saveEncPIN" -> hashSetOf()
                "clearPin" -> hashSetOf()
                "setStatusBarFontIconDark" -> hashSetOf()
                "getURLScheme" -> hashSetOf()
                "compressImage" -> hashSetOf()
                "addCalendarEvent" -> hashSetOf()
                "loginOut" -> hashSetOf()
                    else -> hashSetOf()
                }
    }

    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        // Same shape as the white list: each name, null or unknown included, yields its own new
        // empty set.
        return when (methodName) {
                "startAPVerify" -> hashSetOf()
                "hasEnrolledFingerprints" -> hashSetOf()
                "AlipayFaceIdentify" -> hashSetOf()
                "verifyFingerprint" -> hashSetOf()
                "clearWebViewCache" -> hashSetOf()
                "isHardwareDetected" -> hashSetOf()
                "startWXPay" -> hashSetOf()
                "compareEncPIN" -> hashSetOf()
                "skipOpenPage" -> hashSetOf()
                "getContactsContract" -> hashSetOf()
                "commonAppCallBack" -> hashSetOf()
                "setFingerprintStatus" -> hashSetOf()
                "mqttReconnect" -> hashSetOf()
                "launchWXMiniProgram" -> hashSetOf()
                "reloadHomeView" -> hashSetOf()
                "getFingerprintStatus" -> hashSetOf()
                "saveBase64Image" -> hashSetOf()
                "tencentFaceVerity" -> hashSetOf()
                "mqttDisconnect" -> hashSetOf()
                "goBackApp" -> hashSetOf()
                "loadBZT" -> hashSetOf()
                "getEncPIN" -> hashSetOf()
                "ifSaveEncPIN" -> hashSetOf()
                "wxMiniProgramsCall" -> hashSetOf()
                "setFingerprint" -> hashSetOf()
                "saveEncPIN" -> hashSetOf()
                "clearPin" -> hashSetOf()
                "setStatusBarFontIconDark" -> hashSetOf()
                "getURLScheme" -> hashSetOf()
                "compressImage" -> hashSetOf()
                "addCalendarEvent" -> hashSetOf()
                "loginOut" -> hashSetOf()
                    else -> hashSetOf()
                }
    }

    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        // Same shape again. The branch order here and in the two lists above differs from
        // provideMethodNames, which is harmless because a when over string constants does not
        // depend on order.
        return when (methodName) {
                "startAPVerify" -> hashSetOf()
                "hasEnrolledFingerprints" -> hashSetOf()
                "AlipayFaceIdentify" -> hashSetOf()
                "verifyFingerprint" -> hashSetOf()
                "clearWebViewCache" -> hashSetOf()
                "isHardwareDetected" -> hashSetOf()
                "startWXPay" -> hashSetOf()
                "compareEncPIN" -> hashSetOf()
                "skipOpenPage" -> hashSetOf()
                "getContactsContract" -> hashSetOf()
                "commonAppCallBack" -> hashSetOf()
                "setFingerprintStatus" -> hashSetOf()
                "mqttReconnect" -> hashSetOf()
                "launchWXMiniProgram" -> hashSetOf()
                "reloadHomeView" -> hashSetOf()
                "getFingerprintStatus" -> hashSetOf()
                "saveBase64Image" -> hashSetOf()
                "tencentFaceVerity" -> hashSetOf()
                "mqttDisconnect" -> hashSetOf()
                "goBackApp" -> hashSetOf()
                "loadBZT" -> hashSetOf()
                "getEncPIN" -> hashSetOf()
                "ifSaveEncPIN" -> hashSetOf()
                "wxMiniProgramsCall" -> hashSetOf()
                "setFingerprint" -> hashSetOf()
                "saveEncPIN" -> hashSetOf()
                "clearPin" -> hashSetOf()
                "setStatusBarFontIconDark" -> hashSetOf()
                "getURLScheme" -> hashSetOf()
                "compressImage" -> hashSetOf()
                "addCalendarEvent" -> hashSetOf()
                "loginOut" -> hashSetOf()
                    else -> hashSetOf()
                }
    }

    /**
     * Constant level, the same as TBEJSApiWrapper's. The name below differs in spelling and case
     * from that class's "tbejsapi", so the two bridges are told apart by name.
     */
    override fun provideApiLevel() = 3

    override fun provideApiName() = "ztbEjsApi"

    /**
     * Uses Kotlin's default synchronized lazy, so even concurrent first accesses from provideApi
     * and invoke end up with one ZTBEJSApi.
     */
    val api: ZTBEJSApi by lazy { ZTBEJSApi() }

    /**
     * Hands out that same instance, so callers of provideApi and invoke act on one object.
     */
    override fun provideApi() = api

    /**
     * Only method, params and firstCallback take part in dispatch. The api argument and
     * otherCallbacks are not read here.
     */
    override fun invoke(
        api: String?,
        method: String?,
        params: JsonObject?,
        firstCallback: ((JsonObject?) -> Unit)?,
        otherCallbacks: HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // A null or empty name ends the call before lifecycleOwner is read, so this path works
        // even before injection and firstCallback is never called.
        if (method.isNullOrEmpty()) {
            return
        }

        // this.api is needed because the String parameter api shadows the property. Matching is
        // exact and case-sensitive: "loadBZT" calls api.loadBZT(lifecycleOwner, params,
        // firstCallback). By contrast, "loadbzt", or any name not listed, falls to the empty else,
        // so nothing runs and no callback is called.
        when (method) {
                    "clearWebViewCache" -> this.api.clearWebViewCache(lifecycleOwner, params, firstCallback)
                    "loginOut" -> this.api.loginOut(lifecycleOwner, params, firstCallback)
                    "startWXPay" -> this.api.startWXPay(lifecycleOwner, params, firstCallback)
                    "commonAppCallBack" -> this.api.commonAppCallBack(lifecycleOwner, params, firstCallback)
                    "skipOpenPage" -> this.api.skipOpenPage(lifecycleOwner, params, firstCallback)
                    "goBackApp" -> this.api.goBackApp(lifecycleOwner, params, firstCallback)
                    "startAPVerify" -> this.api.startAPVerify(lifecycleOwner, params, firstCallback)
                    "AlipayFaceIdentify" -> this.api.AlipayFaceIdentify(lifecycleOwner, params, firstCallback)
                    "reloadHomeView" -> this.api.reloadHomeView(lifecycleOwner, params, firstCallback)
                    "compressImage" -> this.api.compressImage(lifecycleOwner, params, firstCallback)
                    "saveEncPIN" -> this.api.saveEncPIN(lifecycleOwner, params, firstCallback)
                    "getEncPIN" -> this.api.getEncPIN(lifecycleOwner, params, firstCallback)
                    "compareEncPIN" -> this.api.compareEncPIN(lifecycleOwner, params, firstCallback)
                    "ifSaveEncPIN" -> this.api.ifSaveEncPIN(lifecycleOwner, params, firstCallback)
                    "clearPin" -> this.api.clearPin(lifecycleOwner, params, firstCallback)
                    "getURLScheme" -> this.api.getURLScheme(lifecycleOwner, params, firstCallback)
                    "tencentFaceVerity" -> this.api.tencentFaceVerity(lifecycleOwner, params, firstCallback)
                    "setStatusBarFontIconDark" -> this.api.setStatusBarFontIconDark(lifecycleOwner, params, firstCallback)
                    "launchWXMiniProgram" -> this.api.launchWXMiniProgram(lifecycleOwner, params, firstCallback)
                    "mqttReconnect" -> this.api.mqttReconnect(lifecycleOwner, params, firstCallback)
                    "mqttDisconnect" -> this.api.mqttDisconnect(lifecycleOwner, params, firstCallback)
                    "addCalendarEvent" -> this.api.addCalendarEvent(lifecycleOwner, params, firstCallback)
                    "saveBase64Image" -> this.api.saveBase64Image(lifecycleOwner, params, firstCallback)
                    "wxMiniProgramsCall" -> this.api.wxMiniProgramsCall(lifecycleOwner, params, firstCallback)
                    "getContactsContract" -> this.api.getContactsContract(lifecycleOwner, params, firstCallback)
                    "isHardwareDetected" -> this.api.isHardwareDetected(lifecycleOwner, params, firstCallback)
                    "hasEnrolledFingerprints" -> this.api.hasEnrolledFingerprints(lifecycleOwner, params, firstCallback)
                    "setFingerprint" -> this.api.setFingerprint(lifecycleOwner, params, firstCallback)
                    "verifyFingerprint" -> this.api.verifyFingerprint(lifecycleOwner, params, firstCallback)
                    "getFingerprintStatus" -> this.api.getFingerprintStatus(lifecycleOwner, params, firstCallback)
                    "setFingerprintStatus" -> this.api.setFingerprintStatus(lifecycleOwner, params, firstCallback)
                    "loadBZT" -> this.api.loadBZT(lifecycleOwner, params, firstCallback)
            else -> {
            }
        }
    }
}
