/*
 * Maps JavaScript bridge requests onto a lazily created BztEjsApi by exact method name, forwarding
 * the injected LifecycleOwner, the JSON params and the single callback to the chosen method.
 * injectLifecycleOwner has to run before a recognised name is dispatched, since each branch reads
 * the lateinit owner. Nine names are dispatched, and the same nine come back from
 * provideMethodNames. The black, check and white list providers each build an empty HashSet for
 * whatever name is asked about. provideApi exposes the very object invoke calls, so anything that
 * object keeps is shared by both routes.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.bridge.api.JsBridge
import com.quaralia.workarea.bzt.ecapi.BztEjsApi
import com.google.gson.JsonObject
import androidx.lifecycle.LifecycleOwner

/**
 * Keep stops shrinking tools from removing or renaming this class, so it stays reachable under
 * this name.
 */
@Keep
class BztEjsApiWrapper : JsBridge<LifecycleOwner> {
    /**
     * Built once, on the first read from invoke or provideApi, under Kotlin's default synchronised
     * lazy mode; every later read returns that same object.
     */
    val api by lazy {
        BztEjsApi()
    }
    
    /**
     * Stays uninitialised until injectLifecycleOwner runs; a dispatch branch that reads it earlier
     * throws UninitializedPropertyAccessException instead of reaching the api.
     */
    lateinit var lifecycleOwner : LifecycleOwner
    
    /**
     * Forwards the request and returns Unit at once; whether and when JavaScript hears back
     * depends entirely on the api method calling the possibly null callback.
     */
    override fun invoke(
        apiName : String?,
        methodName : String?,
        params : JsonObject?,
        callback : ((JsonObject?) -> Unit)?,
        callbacks : HashMap<String, (JsonObject?) -> Unit>?
    ) {
        // An absent or empty name ends the call here, with no api creation and no callback.
        if (methodName.isNullOrEmpty()){
            return
        }
        // Names must match character for character: "goscan" reaches no branch, and an unmatched
        // name is ignored without any reply through callback.
        when (methodName) {
            "goScan" -> {
                // The first matched branch to run also triggers construction of api.
                api.goScan(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "logout" -> {
                api.logout(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "saveImage" -> {
                api.saveImage(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "shareWeixin" -> {
                api.shareWeixin(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "checkCertPermissions" -> {
                api.checkCertPermissions(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "deleteCertBackUpFile" -> {
                api.deleteCertBackUpFile(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "imgToBase64" -> {
                api.imgToBase64(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "uploadLog" -> {
                api.uploadLog(lifecycleOwner, params, callback)
                                                                                                                                                                }
            "ZJFaceVerity" -> {
                // This name, and the api method it calls, begin with capital letters, unlike the
                // other eight, so the JavaScript side must send it with that exact case.
                api.ZJFaceVerity(lifecycleOwner, params, callback)
                                                                                                                                                                }
                                                                }
    }
    
    /**
     * Each branch of this when is empty, so nothing is ever added; the caller receives a newly
     * allocated empty set for a listed name, an unknown name or null.
     */
    override fun provideBlackListByMethodName(methodName: String?): HashSet<String> {
        val blackList = HashSet<String>()
        when (methodName) {
            "goScan" -> {
                                                                                                                            }
            "logout" -> {
                                                                                                                            }
            "saveImage" -> {
                                                                                                                            }
            "shareWeixin" -> {
                                                                                                                            }
            "checkCertPermissions" -> {
                                                                                                                            }
            "deleteCertBackUpFile" -> {
                                                                                                                            }
            "imgToBase64" -> {
                                                                                                                            }
            "uploadLog" -> {
                                                                                                                            }
            "ZJFaceVerity" -> {
                                                                                                                            }
                                            }
        return blackList
    }
    
    /**
     * Follows the same pattern: a fresh, empty check list for every methodName.
     */
    override fun provideCheckListByMethodName(methodName: String?): HashSet<String> {
        val checkList = HashSet<String>()
        when (methodName) {
            "goScan" -> {
                                                                                                                            }
            "logout" -> {
                                                                                                                            }
            "saveImage" -> {
                                                                                                                            }
            "shareWeixin" -> {
                                                                                                                            }
            "checkCertPermissions" -> {
                                                                                                                            }
            "deleteCertBackUpFile" -> {
                                                                                                                            }
            "imgToBase64" -> {
                                                                                                                            }
            "uploadLog" -> {
                                                                                                                            }
            "ZJFaceVerity" -> {
                                                                                                                            }
                                            }
        return checkList
    }
    
    /**
     * Also yields a fresh, empty white list regardless of methodName.
     */
    override fun provideWhiteListByMethodName(methodName: String?): HashSet<String> {
        val whiteList = HashSet<String>()
        when (methodName) {
            "goScan" -> {
                                                                                                                            }
            "logout" -> {
                                                                                                                            }
            "saveImage" -> {
                                                                                                                            }
            "shareWeixin" -> {
                                                                                                                            }
            "checkCertPermissions" -> {
                                                                                                                            }
            "deleteCertBackUpFile" -> {
                                                                                                                            }
            "imgToBase64" -> {
                                                                                                                            }
            "uploadLog" -> {
                                                                                                                            }
            "ZJFaceVerity" -> {
                                                                                                                            }
                                            }
        return whiteList
    }
    
    /**
     * Stores the owner used by all later dispatches; calling it again swaps in the new owner.
     */
    override fun injectLifecycleOwner(l: LifecycleOwner) {
        lifecycleOwner = l
    }
    
    /**
     * Hands out the same lazy instance that invoke uses, creating it on first request.
     */
    override fun provideApi(): BztEjsApi {
        return api
    }
    
    /**
     * Returned verbatim, with this capitalisation.
     */
    override fun provideApiName(): String {
        return "BztEjsApi";
    }
    
    /**
     * Always 3 here, independent of the method being called.
     */
    override fun provideApiLevel(): Int {
         return 3
    }
    
    /**
     * Returns a new list each time with the nine names invoke handles, in its own order. Keeping
     * this list and the when branches in invoke in step is manual.
     */
    override fun provideMethodNames(): ArrayList<String> {
        val methodNames = ArrayList<String>()
                methodNames.add("ZJFaceVerity")
        		methodNames.add("imgToBase64")
        		methodNames.add("logout")
        		methodNames.add("saveImage")
        		methodNames.add("shareWeixin")
        		methodNames.add("uploadLog")
        		methodNames.add("deleteCertBackUpFile")
        		methodNames.add("goScan")
        		methodNames.add("checkCertPermissions")
                                return methodNames
    }
}
