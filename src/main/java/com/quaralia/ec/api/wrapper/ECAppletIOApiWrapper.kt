/*
 * Exposes file operations to a JS bridge under the name "io", checking required string parameters
 * before passing each call to one shared ECAppletIOApi. The host injects the activity through
 * injectLifecycleOwner, reads the method names and the per-method white, black and check lists,
 * and then dispatches through invoke. Validation failures are reported through the callback as a
 * JsResponseBuilder error and do not reach the api.
 */
package com.quaralia.ec.api.wrapper

import androidx.annotation.Keep
import app.host.HostActivity
import app.bridge.api.JsBridge
import app.jsbridge2.JsResponseBuilder
import com.quaralia.ec.api.ECAppletIOApi
import com.google.gson.JsonObject

@Keep
class ECAppletIOApiWrapper : JsBridge<HostActivity> {

    /**
     * Every branch of invoke except getFileSize reads this, so calling those methods before
     * injectLifecycleOwner throws UninitializedPropertyAccessException.
     */
    lateinit var lifecycleOwner: HostActivity

    /**
     * The instance is created on first access and reused afterwards, so every call through invoke
     * goes to the same object.
     */
    val api: ECAppletIOApi by lazy {
        ECAppletIOApi()
    }

    override fun injectLifecycleOwner(owner: HostActivity) {
        this.lifecycleOwner = owner
    }

    override fun provideApi(): ECAppletIOApi {
        return api
    }

    override fun provideApiName(): String {
        return "io"
    }

    override fun provideApiLevel(): Int {
        return 0
    }
    
    /**
     * Each of these eight names has a matching branch in invoke's when.
     */
    override fun provideMethodNames(): ArrayList<String> {
        return arrayListOf<String>().apply {
            add("downloadFile")
            add("selectFile")
            add("openFile")
            add("deleteFile")
            add("renameFile")
            add("copyFile")
            add("getFileSize")
            add("screenShot")
        }
    }

    /**
     * openFile and getFileSize fall to the else branch and get an empty set, as do null and
     * unknown names.
     */
    override fun provideWhiteListByMethodName(methodName:String?): HashSet<String> {
        return when(methodName){
            "selectFile" -> hashSetOf("mp","weex")
            "renameFile" -> hashSetOf("mp","weex")
            "copyFile" -> hashSetOf("mp","weex")
            "screenShot" -> hashSetOf("mp")
            "downloadFile" -> hashSetOf("mp","weex")
            "deleteFile" -> hashSetOf("mp","weex")
            else -> hashSetOf()
        }
    }

    /**
     * Only screenShot has a non-empty set here; its white list holds "mp" and its black list holds
     * "weex".
     */
    override fun provideBlackListByMethodName(methodName:String?): HashSet<String> {
        return when(methodName){
            "screenShot" -> hashSetOf("weex")
            else -> hashSetOf()
        }
    }

    /**
     * Every listed method except openFile and getFileSize maps to "h5", and null or unknown names
     * get an empty set.
     */
    override fun provideCheckListByMethodName(methodName:String?): HashSet<String> {
        return when(methodName){
            "selectFile" -> hashSetOf("h5")
            "renameFile" -> hashSetOf("h5")
            "copyFile" -> hashSetOf("h5")
            "screenShot" -> hashSetOf("h5")
            "downloadFile" -> hashSetOf("h5")
            "deleteFile" -> hashSetOf("h5")
            else -> hashSetOf()
        }
    }

    /**
     * apiName and callbacks are never read, so dispatch depends only on methodName.
     */
    override fun invoke(apiName:String?, methodName:String?, params:JsonObject?, callback:((JsonObject?) -> Unit)?, callbacks:HashMap<String, (JsonObject?) -> Unit>?) {
        // A null name, an empty name or an unmatched name returns without calling callback, so the
        // caller gets no response.
        methodName ?: return
        if(methodName.isEmpty()) return
        // selectFile and screenShot pass params through unchecked, while the other branches
        // validate first.
        when(methodName){
            "selectFile" -> api.selectFile(this.lifecycleOwner, params, callback)
            "renameFile" -> {
                try{
                    // The chain is null when params is null, the key is absent, the value is JSON
                    // null or the string is empty. All of these give the same "required string
                    // param" error. asString can throw on a value such as a JSON object, and the
                    // catch turns that into an error carrying the exception text.
                    params?.get("path")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: path")
                        )
                        // This return leaves invoke itself, because run is inlined, so the api
                        // call after the try is skipped.
                        return
                    }
                    // newName is checked only after path passes, so a request missing both reports
                    // only path.
                    params?.get("newName")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: newName")
                        )
                        return
                    }
                }catch(e:Exception){
                    callback?.invoke(JsResponseBuilder.error("${e}"))
                    return
                }
                // The whole params object is passed on, and the api reads the validated values
                // again itself.
                api.renameFile(this.lifecycleOwner, params, callback)
            }
            "copyFile" -> {
                try{
                    params?.get("path")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: path")
                        )
                        return
                    }
                    // newPath gets the same null, absent, JSON-null and empty checks as path.
                    params?.get("newPath")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: newPath")
                        )
                        return
                    }
                }catch(e:Exception){
                    callback?.invoke(JsResponseBuilder.error("${e}"))
                    return
                }
                api.copyFile(this.lifecycleOwner, params, callback)
            }
            "openFile" -> {
                try{
                    params?.get("path")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: path")
                        )
                        return
                    }
                }catch(e:Exception){
                    callback?.invoke(JsResponseBuilder.error("${e}"))
                    return
                }
                api.openFile(this.lifecycleOwner, params, callback)
            }
            "screenShot" -> api.screenShot(this.lifecycleOwner, params, callback)
            "downloadFile" -> {
                try{
                    // For example, {"url": ""} fails takeIf and gets "required string param: url".
                    params?.get("url")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: url")
                        )
                        return
                    }
                }catch(e:Exception){
                    callback?.invoke(JsResponseBuilder.error("${e}"))
                    return
                }
                api.downloadFile(this.lifecycleOwner, params, callback)
            }
            "getFileSize" -> {
                try{
                    params?.get("path")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: path")
                        )
                        return
                    }
                }catch(e:Exception){
                    callback?.invoke(JsResponseBuilder.error("${e}"))
                    return
                }
                // Unlike the other branches, getFileSize is called without the activity.
                api.getFileSize(params, callback)
            }
            "deleteFile" -> {
                try{
                    params?.get("path")?.takeUnless{ it.isJsonNull }?.asString?.takeIf{ it.isNotEmpty() } ?: run {
                        callback?.invoke(
                                JsResponseBuilder.error("required string param: path")
                        )
                        return
                    }
                }catch(e:Exception){
                    callback?.invoke(JsResponseBuilder.error("${e}"))
                    return
                }
                api.deleteFile(this.lifecycleOwner, params, callback)
            }
        }
    }
}
