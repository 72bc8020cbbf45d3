/*
 * Answers web-page bridge requests with platform, security, plugin and version details. Each
 * handler builds a JsonObject and hands it to the optional callback through invokeSuccess. Most
 * values come from an ICommonInfoProvider, looked up once through ServiceLocator when the object
 * is created. platform and securityType fall back to a string resource or "0" only when reading
 * the provider throws. All handlers but getEjsVersion take a LifecycleOwner, nullable arguments
 * and a nullable callback, and a null callback means no reply is sent.
 */
package com.quaralia.ec.business.businessapi

import androidx.lifecycle.LifecycleOwner
import app.jsbridge2.invokeEmptyResult
import app.jsbridge2.invokeError
import app.jsbridge2.invokeSuccess
import app.common.AppContext
import app.common.device.DeviceInfo
import service.locator.ServiceLocator
import log.core.Logger2
import com.quaralia.core.util.reflect.ReflectUtil
import com.quaralia.core.util.reflect.ResManager
import com.quaralia.ec.api.ECAppletRuntimeApi
import com.quaralia.platform.service.providers.ICommonInfoProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

open class ECBusinessRuntimeApi : ECAppletRuntimeApi() {

    //获取平台服务
    private val commonInfoProvider: ICommonInfoProvider? =
        ServiceLocator.findService(ICommonInfoProvider::class.java)

    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    open fun pluginIsEnable(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            // The key is read as lowercase "pluginname", while getPluginVersion reads
            // "pluginName". JSON keys are case-sensitive, so callers must match each spelling.
            val pluginname: String? = args?.get("pluginname")?.asString
            // The flag is sent as the string "1" or "0", not a boolean. A null provider, or any
            // answer other than true, gives "0".
            jsonObject.addProperty(
                "enable", if (commonInfoProvider?.pluginEnable(pluginname) == true)
                    "1"
                else "0"
            )
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun platform(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            try {
                // Both keys carry the same value. A null provider stores a null value here rather
                // than the fallback, because only an exception reaches the catch block.
                jsonObject.addProperty("platform", commonInfoProvider?.platformType)
                jsonObject.addProperty("type", commonInfoProvider?.platformType)
            } catch (e: Exception) {
                e.printStackTrace()
                // A resource id of 0 is taken as no such resource and gives "0". Otherwise the app
                // string with that id is used.
                val resId = ResManager.getStringInt("platform")
                val fallback = if (resId == 0) "0" else {
                    AppContext.application.getString(resId)
                }
                // The fallback is written under both keys so the reply has the same shape as on
                // success.
                jsonObject.addProperty("type", fallback)
                jsonObject.addProperty("platform", fallback)
            }
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun securityType(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            try {
                jsonObject.addProperty("type", commonInfoProvider?.securityType)
            } catch (e: Exception) {
                e.printStackTrace()
                // Same fallback rule as platform, using the resource named "security_type".
                val resId = ResManager.getStringInt("security_type")
                val fallback = if (resId == 0) "0" else {
                    AppContext.application.getString(resId)
                }
                jsonObject.addProperty("type", fallback)
            }
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun checkUpdate(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        // The reply is always an error, whatever the arguments.
        invokerCallback?.invokeError("no longer supported")
    }

    open fun getAppKey(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            jsonObject.addProperty("appKey", commonInfoProvider?.appKey)
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun getPlatformUrl(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            jsonObject.addProperty("platformUrl", commonInfoProvider?.platformRestUrl)
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun getPluginVersion(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        // Stays "" when the name is missing or empty, or when the reflected field is null, so the
        // reply still carries a "version" key.
        var version = ""
        val pluginName = args?.get("pluginName")?.asString
        // The class name is built from the argument; for example, "pay" reads
        // com.quaralia.pay.BuildConfig.VERSION_NAME.
        if (!pluginName.isNullOrEmpty()) {
            //通过反射读取插件 BuildConfig 中的 VERSION_NAME
            version =
                ReflectUtil.getField("com.quaralia.$pluginName.BuildConfig", "VERSION_NAME") as String? ?: ""
        }
        // The reflective lookup above runs even when there is no callback to receive its result.
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            jsonObject.addProperty("version", version)
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun getAppVersion(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            // Reports the host application's version name, not a plugin's.
            jsonObject.addProperty("version", DeviceInfo.getVersionName(AppContext.application))
            callback.invokeSuccess(jsonObject)
        }
    }

    open fun log(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        // Always replies with an error.
        invokerCallback?.invokeError("no longer supported")
    }

    open fun logPanel(
        lifecycleOwner: LifecycleOwner,
        args: JsonObject?,
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        // Writes the page's "text" at debug level under the tag ECH5Log, formatted by Logger2,
        // then sends an empty success result.
        Timber.tag("ECH5Log").d(Logger2.format(args?.get("text")?.asString))
        invokerCallback?.invokeEmptyResult()
    }

    open fun getEjsVersion(
        invokerCallback: ((JsonObject) -> Unit)?
    ) {
        invokerCallback?.let { callback ->
            val jsonObject = JsonObject()
            // The version is a fixed literal and is not read from any build or runtime source.
            jsonObject.addProperty("version", "4.2.3")
            callback.invokeSuccess(jsonObject)
        }
    }

}
